/*
 * Struts form bean that carries tutorial state between TutorialAction requests. It holds the
 * submit type that picks the step, the pageType that picks the phone screen, and the values those
 * screens show: PIN rules, password status, recording type, greeting and the announcement-only
 * flag. Because reset does nothing, fields a request does not supply keep their earlier values.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.voiceview.core.VoiceMailGreeting;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Holds form data for the TutorialAction.
 */

public class TutorialForm extends ActionForm 
{
    /**
     * Starts as an empty string. TutorialAction sets it to null after reading it, and neither
     * value matches any step.
     */
    private String submitType = "";

    /**
     * These page types have different screen 
     * on the phone
     */
    private int pageType;
    private int greetingType;
    private boolean passwordExpired;
    private int minPinLength;
    private int recordingType;
    /**
     * Stays null until populateFormHelper or setGreeting fills it. performRecordTypeChange reads
     * it back through getGreeting.
     */
    private VoiceMailGreeting vgreeting;
	private boolean announcementOnlyFlag;

    public TutorialForm()
    {
    
    }


	/**
	 * Left empty, so Struts clears nothing before populating the form and the fields persist
	 * between requests.
	 */
	public void reset(ActionMapping map, HttpServletRequest request) 
	{
	}

    /**
     * @return Returns the submitType.
     */
    public String getSubmitType() 
	{
        return submitType;
    }
    
    /**
     * @param submitType The submitType to set.
     */
    public void setSubmitType(String submitType) 
	{
        this.submitType = submitType;
    }

    public int getPageType() 
	{
		return pageType;
	}

	public void setPageType(int pageType) 
	{
		this.pageType = pageType;
	}

	public int getGreetingType() 
	{
		return greetingType;
	}

	public void setGreetingType(int greetingType) 
	{
		this.greetingType = greetingType;
	}

	public boolean isPasswordExpired() 
	{
		return passwordExpired;
	}

	public void setPasswordExpired(boolean passwordExpired) 
	{
		this.passwordExpired = passwordExpired;
	}

	public int getMinPinLength() 
	{
		return minPinLength;
	}

	public void setMinPinLength(int minPinLength) 
	{
		this.minPinLength = minPinLength;
	}
	public int getRecordingType(){
		return recordingType;
	}
	public void setRecordingType(int record){
		recordingType=record;
	}
	public VoiceMailGreeting getGreeting(){
		return vgreeting;
	}
	public void setGreeting(VoiceMailGreeting g){
		vgreeting=g;
	}
	public boolean getAnnouncementOnlyFlag(){
		return announcementOnlyFlag;
	}
	public void setAnnouncementOnlyFlag(boolean flag){
		announcementOnlyFlag=flag;
	}
}
