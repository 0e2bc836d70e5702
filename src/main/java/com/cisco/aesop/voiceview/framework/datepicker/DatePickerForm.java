package com.cisco.aesop.voiceview.framework.datepicker;

import com.cisco.aesop.voicemail.VMSysdbTimeZone;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * The form holding the state of the date picker screens.
 * 
 */

public class DatePickerForm extends ActionForm
{
  /**
   * Fields marked reset are cleared by resetForm. Fields marked entered are set by the caller
   * after clientReset.
   */
  private String submitType                    = "";                ; // reset for every invocation
  private String cancelUrl; // entered on every invocation
  private String okPageName; // entered on every invocation
  private int    pageType;                                         // reset for every
  // invocation
  private String feedback                      = "";                ; // reset for every invocation
  private String feedbackOkUrl                 = "";                // reset for every invocation
  private String title; // entered on every invocation
  private String uniqueId                      = "";                ; // reset for every invocation
  private Calendar referenceTime; // entered on
  // every
  // invocation [out]
  private Calendar requestTime; // entered on every invocation [in]
  private boolean  chooseDate;

  public DatePickerForm()
  {
    super();
    // Only per-screen state is initialised here. The times, URLs and title stay null until
    // clientReset.
    resetForm();
  }

  /**
   * 
   * Left empty so that the form keeps its state between requests.
   */
  public void reset(ActionMapping mapping, HttpServletRequest request)
  {
  }

  /**
   * Leaves title, cancelUrl, okPageName, chooseDate and both times untouched, so RECONFIGURE keeps
   * the caller's setup.
   */
  protected void resetForm()
  {
    this.submitType = "";
    this.pageType = 0;
    this.feedback = "";
    this.feedbackOkUrl = "";
    this.uniqueId = "";
  }

  /**
   * Called by the client before showing the picker. It sets the caller fields to empty and both
   * times to now.
   */
  public void clientReset()
  {
    this.title = "";
    this.cancelUrl = "";
    this.okPageName = "";

    // The default starts the picker on the month page; false starts on the hour page.
    this.chooseDate = true;
    // "Now" is taken in the time zone from the system database, not the JVM default.
    Calendar cal = Calendar.getInstance(VMSysdbTimeZone.getTimeZone());
    this.requestTime = (Calendar) cal.clone();
    // Separate clones, so choosing a month, date, hour or minute changes only referenceTime.
    // requestTime keeps the original moment for the year rollover check.
    this.referenceTime = (Calendar) requestTime.clone();
  }

  public String getSubmitType()
  {
    return this.submitType;
  }

  public void setSubmitType(String str)
  {
    this.submitType = str;
  }

  public String getCancelUrl()
  {
    return cancelUrl;
  }

  public void setCancelUrl(String s)
  {
    cancelUrl = s;
  }

  public String getOkPageName()
  {
    return okPageName;
  }

  public void setOkPageName(String s)
  {
    okPageName = s;
  }

  public int getPageType()
  {
    return pageType;
  }

  public void setPageType(int i)
  {
    pageType = i;
  }

  public String getFeedback()
  {
    return feedback;
  }

  public void setFeedback(String s)
  {
    feedback = s;
  }

  public String getFeedbackOkUrl()
  {
    return feedbackOkUrl;
  }

  public void setFeedbackOkUrl(String s)
  {
    feedbackOkUrl = s;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String s)
  {
    title = s;
  }

  public String getUniqueId()
  {
    return uniqueId;
  }

  public void setUniqueId(String s)
  {
    uniqueId = s;
  }

  public Calendar getReferenceTime()
  {
    return referenceTime;
  }

  public void setReferenceTime(Calendar c)
  {
    referenceTime = c;
  }

  public Calendar getRequestTime()
  {
    return requestTime;
  }

  public void setRequestTime(Calendar c)
  {
    requestTime = c;
  }

  public boolean getChooseDate()
  {
    return chooseDate;
  }

  public void setChooseDate(boolean b)
  {
    chooseDate = b;
  }

}
