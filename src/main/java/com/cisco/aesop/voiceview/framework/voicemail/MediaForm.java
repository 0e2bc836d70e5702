/*
 * Struts form bean that carries the state of one media page from request to request: the submit
 * type, the voicemail message and its sequence number, record limits in seconds, a message count,
 * flow type, pause state and fax options. Its properties are plain get/set pairs that Struts fills
 * from request parameters of the same names, and the form itself does no checking or derivation.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.voiceview.core.VoiceMailMessage;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class MediaForm extends ActionForm
{
    /**
     * resetForm has an empty body, so a new form starts with the field initializers: submitType
     * "", isPaused false, numbers 0, booleans false and the other references null.
     */
    public MediaForm() 
    {
        super();
        resetForm();
    }    

    /**
     * Struts calls reset before copying request parameters in. This body is empty, so no field is
     * cleared here, and a parameter missing from a request leaves the value already held by this
     * instance.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) 
    {
    }
    
    public void resetForm()
    {
    }
    public String getSubmitType()
    {  return submitType; }
    public void setSubmitType(String submitType)
    {  this.submitType = submitType; }


    public VoiceMailMessage getMessage()
    {  return (message); }

    public void setMessage(VoiceMailMessage message)
      {  this.message = message;  }
    
    public int getSequenceNumber()
    {  return sequenceNumber; }
    public void setSequenceNumber(int sequenceNumber)
    {  this.sequenceNumber = sequenceNumber; }

    public String getOkPageName()
    {  return okPageName; }

    public void setOkPageName(String okPageName)
    {  this.okPageName = okPageName; }

    public String getCancelUrl()
    {  return cancelUrl; }

    public void setCancelUrl(String cancelUrl)
    {  this.cancelUrl = cancelUrl; }

    public String getScreenText()
    {  return screenText; }

    public void setScreenText(String screenText)
    {  this.screenText = screenText; }

    public String getScreenTitle()
    {  return screenTitle; }

    public void setScreenTitle(String title)
    {  this.screenTitle = title; }

    public int getMaxRecordSecs()
    {  return maxRecordSecs; }

    public void setMaxRecordSecs(int secs)
    {  this.maxRecordSecs = secs; }

    public int getMaxMails()
    {  return maxMails;  }

    public void setMaxMails(int max)
    {  this.maxMails = max;  }

    /**
     * A boolean getter named with "get" still counts as a JavaBeans read method, so the property
     * name is listenedFully.
     */
    public boolean getListenedFully()
    {  return listenedFully;  }

    public void setListenedFully(boolean flag)
    {  this.listenedFully = flag;  }

    public int getMinRecordSecs()
    {  return minRecordSecs;  }

    public void setMinRecordSecs(int secs)
    {  this.minRecordSecs = secs;  }

    public String getFlowType()
    {  return flowType;  }

    public void setFlowType(String type)
    {  this.flowType = type;  }

    /**
     * The bean property here is named isPaused, taken from getIsPaused and setIsPaused, not
     * paused.
     */
    public boolean getIsPaused()
    {  return isPaused;  }

    public void setIsPaused(boolean paused)
    {  this.isPaused = paused;  }

    public String getFaxNumber()
    {  return faxNumber;  }

    public void setFaxNumber(String number)
    {  faxNumber = number;  }

    public boolean getShowSystemFaxOption()
    {  return showSystemFaxOption;  }
    
    public void setShowSystemFaxOption(boolean showSystemFaxOption)
    {  this.showSystemFaxOption = showSystemFaxOption;  }

    /**
     * Starting at "" rather than null lets callers call equals on getSubmitType before any submit
     * type has been posted.
     */
    private String submitType = "";
    private VoiceMailMessage message;
    private int sequenceNumber;
    private String okPageName;
    private String cancelUrl;
    private String screenText;
    private String screenTitle;
    private int maxRecordSecs;
    private int maxMails;
    private boolean listenedFully;
    private int minRecordSecs;
    private String flowType;
    private boolean isPaused = false;
    private String faxNumber;
    private boolean showSystemFaxOption;

}
