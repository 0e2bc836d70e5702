package com.cisco.aesop.voiceview.framework.voicemail;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * ActionForm for sending a message.  Every function of the page will result
 * in a submit of the form, where the submitType field will hold the name of
 * the function.
 */
public class SendMessageForm extends ActionForm {

    // Submit type
    private String submitType = "";

    // The URL to return to
    private String returnURL;

    // The current designated recipient is listed in the fields target and
    // targetType, and the entire list of designated recipients is held in
    // targetList.
    private String target;
    /**
     * The type of the current recipient held in target.
     */
    private String targetType;
    /**
     * Null until set; holds every designated recipient, while target and targetType hold only the
     * current one.
     */
    private ArrayList targetList;

    // The known page types of this page
    private int pageType;

    // The length of the recording
    private long recordingLength;

    // Boolean for toggling urgency
    private boolean urgent;

    // Boolean for toggling private
    private boolean pryvate;

     // For displaying messages in search status area
     private String feedback;

    public SendMessageForm()
    {
        super();
    }

    /**
     * Starts as "", not null, so a form that was never submitted returns an empty function name.
     */
    public String getSubmitType()
    {
        return submitType;
    }

    public void setSubmitType(String submitType)
    {
        this.submitType = submitType;
    }

    public String getReturnURL()
    {
        return returnURL;
    }

    public void setReturnURL(String returnURL)
    {
        this.returnURL = returnURL;
    }

    public String getTarget()
    {
        return target;
    }

    public void setTarget(String target)
    {
        this.target = target;
    }

    public String getTargetType()
    {
        return targetType;
    }

    public void setTargetType(String targetType)
    {
        this.targetType = targetType;
    }

    public ArrayList getTargetList()
    {
        return targetList;
    }

    public void setTargetList(ArrayList targetList)
    {
        this.targetList = targetList;
    }

    public int getPageType()
    {
        return pageType;
    }

    public void setPageType(int pageType)
    {
        this.pageType = pageType;
    }

    /**
     * Kept as a long here, while the stage 3 action stores whole seconds cast to int.
     */
    public long getRecordingLength()
    {
        return recordingLength;
    }

    public void setRecordingLength(long recordingLength)
    {
        this.recordingLength = recordingLength;
    }

    public boolean isUrgent()
    {
        return urgent;
    }

    public void setUrgent(boolean urgent)
    {
        this.urgent = urgent;
    }

    public boolean isPryvate()
    {
        return pryvate;
    }

    public void setPryvate(boolean pryvate)
    {
        this.pryvate = pryvate;
    }

    public String getFeedback()
    {
        return feedback;
    }

    /**
     * Text shown in the search status area.
     */
    public void setFeedback(String s)
    {
        feedback = s;
    }

}
