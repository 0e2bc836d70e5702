package com.cisco.aesop.voiceview.framework.options;

import com.cisco.aesop.voiceview.core.VoiceMailGreeting;

import java.util.ArrayList;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Holds state for the options and greeting pages. When it is fetched through OptionsAction.getForm
 * it lives in the session, so values set on one request remain for the next.
 */
public class OptionsForm extends ActionForm
{
    /**
     * Starts as an empty string rather than null.
     */
    private String submitType = "";
    private String zeroOutNumber;                   /** number to go to when user hits zero */
    private String feedback;
	private int pageType;
	private ArrayList allGreetings;
	private VoiceMailGreeting vgreeting;
	private int currentGreeting;
	private int greetingType;
	/**
	 * Greeting code read by GreetingActionPhoneLayer, either 10 to 14 or 20 to 22. The value minus
	 * 10 also indexes allGreetings and the title table.
	 */
	private int greetType;
	/**
	 * 0 is none, 1 is custom and 2 is system, as listed on the recording type chooser.
	 */
	private int recordingType;
	private boolean greetingStatus;
	private long enableTime;
	/**
	 * Null is shown on the date review page as an immediate start.
	 */
	private Calendar sendTime;
	private boolean showPINOption;
	private String feedbackUrl;
	private boolean tutorialMode;        /** Used to display tutorial pages */
	/**
	 * The recording page reads entries 0 and 1 as message arguments, so at least two are needed.
	 */
	private String[] recordingLength;
    private int mailboxType;             /** type of mailbox in use */
    private boolean announcementOnlyFlag; /** Is this mailbox announcement only? */
    
	/**
	 * Only zeroOutNumber is cleared here. Every other field, including greeting, sendTime and
	 * feedbackUrl, keeps its value across resets.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		this.zeroOutNumber = "";
	}

    public String getSubmitType()
    {
        return submitType;
    }

    public void setSubmitType(String submitType)
    {
        this.submitType = submitType;
    }

    public String getZeroOutNumber()
    {
        return this.zeroOutNumber;
    }

    public void setZeroOutNumber(String zeroOutNumber)
    {
        this.zeroOutNumber = zeroOutNumber;
    }

   /**
    * @return Returns the feedback.
    */
   public String getFeedback()
   {
       return this.feedback;
   }

   /**
    * @param feedback The feedback to set.
    */
   public void setFeedback(String feedback)
   {
       this.feedback = feedback;
   }

	/**
	 * @return Returns the pageType.
	 */
	public int getPageType()
	{
		return pageType;
	}

	/**
	 * @param pageType The pageType to set.
	 */
	public void setPageType(int pageType)
	{
		this.pageType = pageType;
	}
	
	/**
	 * @return Returns the list of all the present greetings.
	 */
	public ArrayList getAllGreetings() {
	    return allGreetings;
	}

	/**
	* @param allGreetings The list of all the present greetings to set.
	*/
	public void setAllGreetings(ArrayList allGreetings) {
	    this.allGreetings = allGreetings;
	}
	
	/**
	 * @return Returns the currentGreeting.
	 */
	public int getCurrentGreeting() {
	    return currentGreeting;
	}

	/**
	* @param currentGreeting The currentGreeting to set.
	*/
	public void setCurrentGreeting (int currentGreeting) {
	    this.currentGreeting = currentGreeting;
	}
	
	/**
	 * @return Returns the greetingType.
	 */
	public int getGreetingType() {
	    return greetingType;
	}

	/**
	* @param greetingType The greetingType to set.
	*/
	public void setGreetingType (int greetingType) {
	    this.greetingType = greetingType;
	}
	
	/**
	 * @return Returns the greetType.
	 */
	public int getGreetType() {
	    return greetType;
	}

	/**
	* @param greetType The greetType to set.
	*/
	public void setGreetType (int greetType) {
	    this.greetType = greetType;
	}
	
	/**
	 * @return Returns the recording type.
	 */
	public int getRecordingType() {
	    return recordingType;
	}

	/**
	* @param recType The recording type to set.
	*/
	public void setRecordingType (int recType) {
	    this.recordingType = recType;
	}

	/**
	 * @return Returns the greeting status.
	 */
	public boolean getGreetingStatus() {
		return greetingStatus;
	}
	/**
	 * @param greetingStatus the greeting status to set.
	 */
	public void setGreetingStatus(boolean greetingStatus) {
		this.greetingStatus = greetingStatus;
	}
	
	/**
	 * @return Returns the greeting enable time.
	 */
	public long getGreetingEnableTime() {
		// The bean property is greetingEnableTime, though the field is named enableTime.
		return enableTime;
	}
	/**
	 * @param enableTime the greeting enable time to set.
	 */
	public void setGreetingEnableTime(long enableTime) {
		this.enableTime = enableTime;
	}
	
	/**
	 * @return Returns the greeting.
	 */
	public VoiceMailGreeting getGreeting() {
		return vgreeting;
	}
	/**
	 * @param vgreeting the greeting to set.
	 */
	public void setGreeting(VoiceMailGreeting vgreeting) {
		this.vgreeting = vgreeting;
	}
	
	/**
	 * @return Returns the sendTime.
	 */
	public Calendar getSendTime() {
	    return sendTime;
	}

	/**
	* @param sendTime The sendTime to set.
	*/
	public void setSendTime (Calendar sendTime) {
		this.sendTime = sendTime;
	}
	
	/**
	 * @return Returns the showPINOption.
	 */
	public boolean getShowPINOption() {
	    return showPINOption;
	}

	/**
	* @param showPINOption The showPINOption to set.
	*/
	public void setShowPINOption (boolean showPINOption) {
		this.showPINOption = showPINOption;
	}
	
	/**
	 * @return Returns the feedbackUrl.
	 */
	public String getFeedbackUrl() {
	    return feedbackUrl;
	}

	/**
	* @param feedbackUrl The feedbackUrl to set.
	*/
	public void setFeedbackUrl (String feedbackUrl) {
	    this.feedbackUrl = feedbackUrl;
	}
	
    /** @return tutorialMode
     */
    public boolean isTutorialMode()
    {
        return this.tutorialMode;
    }

    /** @param tutorialMode set tutorialMode.
     */
    public void setTutorialMode(boolean tutorialMode)
    {
        this.tutorialMode = tutorialMode;
    }

   /** @return recordingLength
    */
   public String[]  getRecordingLength()
   {
       // Returns the stored array itself, so changes a caller makes to its entries are seen by the
       // form.
       return this.recordingLength;
   }

   /** @param recordingLength set recordingLength.
    */
   public void setRecordingLength(String[] recordingLength)
   {
       this.recordingLength = recordingLength;
   }
   
   /**
    * @return the mailboxType
    */
   public int getMailboxType() {
       return mailboxType;
   }

   /**
    * @param mailboxType the mailboxType to set
    */
   public void setMailboxType(int mailboxType) {
       this.mailboxType = mailboxType;
   }

    /** @return announcementOnlyFlag */
    public boolean getAnnouncementOnlyFlag()
    {
        return this.announcementOnlyFlag;
    }

   
    /** @param announcementOnlyFlag set announcementOnlyFlag.   */
    public void setAnnouncementOnlyFlag(boolean announcementOnlyFlag)
    {
        this.announcementOnlyFlag = announcementOnlyFlag;
    }
}
