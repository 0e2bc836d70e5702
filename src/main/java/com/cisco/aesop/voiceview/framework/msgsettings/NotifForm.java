/*
 * Holds the Struts form state shared by the notification settings pages: the device list, which
 * device was picked, which screen to draw next and the values gathered across the schedule-editing
 * steps. Actions write pageType and the feedback fields, and phone layers read them to draw. The
 * schedule flow also reads back pageType, startslot, endslot, day and devSchedule as left by
 * earlier requests. reset clears only the three text inputs, so every other field keeps its value
 * while the same form instance serves successive requests.
 */
package com.cisco.aesop.voiceview.framework.msgsettings;

import com.cisco.aesop.voicemail.vmconfig.VMDevice;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class NotifForm extends ActionForm
{
  //---------------------------------------------------------------
  // DATA 
  //---------------------------------------------------------------


  public static final int PAGETYPE_LISTDEVICES   = 0;
  public static final int PAGETYPE_LISTFEEDBACK  = 9;
  
  public static final int PAGETYPE_DEVICEMENU    = 0;
  public static final int PAGETYPE_SELECTTRIGGER = 1;
  public static final int PAGETYPE_EDITADDRESS   = 2;
  public static final int PAGETYPE_EDITEXTRADIGITS = 3;
  public static final int PAGETYPE_EDITEMAILTEXT = 4;
  public static final int PAGETYPE_FEEDBACK      = 9;
    
  /**
   * Schedule editor steps; NotifScheduleAction moves through start hour, start minute, end hour
   * and end minute in that order and finishes on PAGETYPE2_STATUS.
   */
  public static final int PAGETYPE2_SCHEDULEMENU = 0;
  public static final int PAGETYPE2_ENABLEMENU   = 1;
  public static final int PAGETYPE2_SELECTDAY    = 2;
  public static final int PAGETYPE2_SELECTSTARTHOUR = 3;
  public static final int PAGETYPE2_SELECTSTARTMINUTE = 4;
  public static final int PAGETYPE2_SELECTENDHOUR = 5;
  public static final int PAGETYPE2_SELECTENDMINUTE = 6;
  public static final int PAGETYPE2_STATUS  = 7;
  
  /**
   * Starts as an empty string, not null; NotifScheduleAction sets it to null once it has read it.
   */
  private String submitType = "";
  /**
   * Indexed by sequenceNumber to find the selected device.
   */
  private VMDevice[]  devices ;
  private int    sequenceNumber;
  private int    pageType;

  private String newAddress;
  private String  feedbackText;
  private String feedbackOkURL;
  private String feedbackTitle;
 
  /**
   * 0 to 6 picks one weekday entry of devSchedule; 7 means all seven.
   */
  private int day;
  /**
   * 1 marks the chosen slots active; any other value marks them inactive.
   */
  private int enable;


  private String daypickPrompt;
  private String daypickBackURL;
  private int hour;
  /**
   * startslot and endslot are slot numbers built as hour * 2 plus minute, e.g. hour 9 and minute 1
   * give 19; saving accepts 0 to 48, and an end of 0 is widened to 48.
   */
  private int startslot;
  private int endslot;
  private int minute;
  private String newEmailText;
  private String newExtraDigits;

  /**
   * One schedule string per weekday, indexes 0 to 6; saving requires all seven entries and at
   * least 48 characters in each day it changes.
   */
  private String [] devSchedule;

  //---------------------------------------------------------------
  // OTHER METHODS 
  //---------------------------------------------------------------
  public void reset(ActionMapping mapping, HttpServletRequest request)
  {
    newAddress = "";
    newEmailText = "";
    newExtraDigits = "";
  }


  //---------------------------------------------------------------
  // PUBLIC METHODS (ACCESSORS)
  //---------------------------------------------------------------
  public String getSubmitType()
  {
    return submitType;
  }

  public void setSubmitType(String value)
  {
    submitType = value;
  }

  public VMDevice[] getDevices()
  {
    return devices;
  }

  public void setDevices(VMDevice[] device)
  {
    this.devices = device;
  }

  public int getSequenceNumber()
  {
    return sequenceNumber;
  }

  public void setSequenceNumber(int value)
  {
    sequenceNumber = value;
  }

  public int getPageType()
  {
    return pageType;
  }

  public void setPageType(int value)
  {
    pageType = value;
  }


  public String getNewAddress()
  {
    return newAddress;
  }

  public void setNewAddress(String value)
  {
    newAddress = value;
  }


  public String getFeedbackText()
  {
    return feedbackText;
  }

  public void setFeedbackText(String value)
  {
    feedbackText = value;
  }


   public String getFeedbackOkURL()
  {
    return feedbackOkURL;
  }

  public void setFeedbackOkURL(String value)
  {
    feedbackOkURL = value;
  }


  public String getFeedbackTitle()
  {
    return feedbackTitle;
  }

  public void setFeedbackTitle(String value)
  {
    feedbackTitle = value;
  }


  public int getDay()
  {
    return day;
  }


  public void setDay(int value)
  {
    day = value;
  }


  public int getEnable()
  {
    return enable;
  }


  public void setEnable(int value)
  {
    enable = value;
  }

  public String getDaypickPrompt()
  {
    return daypickPrompt;
  }


  public void setDaypickPrompt(String value)
  {
    daypickPrompt = value;
  }

  public String getDaypickBackURL()
  {
    return daypickBackURL;
  }


  public void setDaypickBackURL(String value)
  {
    daypickBackURL = value;
  }


  public int getHour()
  {
    return hour;
  }


  public void setHour(int value)
  {
    hour = value;
  }


  public int getStartslot()
  {
    return startslot;
  }


  public void setStartslot(int value)
  {
    startslot = value;
  }


  public int getEndslot()
  {
    return endslot;
  }


  public void setEndslot(int value)
  {
    endslot = value;
  }


  public int getMinute()
  {
    return minute;
  }


  public void setMinute(int value)
  {
    minute = value;
  }


  public String getNewEmailText()
  {
    return newEmailText;
  }


  public void setNewEmailText(String value)
  {
    newEmailText = value;
  }


 

  public String getNewExtraDigits()
  {
    return newExtraDigits;
  }


  public void setNewExtraDigits(String value)
  {
    newExtraDigits = value;
  }

  public String[] getDevSchedule()
  {
    return devSchedule;
  }

  public void setDevSchedule(String[] schedule)
  {
    this.devSchedule = schedule;
  }


}
