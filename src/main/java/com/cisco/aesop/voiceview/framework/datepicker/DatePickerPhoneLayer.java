/*
 * Renders a date and time picker as Cisco IP phone objects: drawPage reads the page type stored in
 * the form and builds a month, day-of-month, hour or minute menu. Each menu item links to
 * /datepicker/DatePicker.do with a submitType naming the step and a uniqueId carrying the picked
 * value, so whatever handles that request moves the form to its next page. Every picker page uses
 * the same softkey slots: Select in position 1, Back to the previous step in position 2 where one
 * exists, and Cancel to the form's cancel URL in position 3. All visible text except the form's
 * title and feedback comes from the message resources held by the base class.
 */
package com.cisco.aesop.voiceview.framework.datepicker;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenuItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.voicemail.VoiceMailUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/**
 * Instances come only from createPhoneLayer because the constructor is private. The class declares
 * no fields of its own, so each draw call builds fresh menu and softkey objects.
 */
public class DatePickerPhoneLayer extends VVPhoneLayerBase
{
   // Public constants
   // Day selection page
   public static final int PAGE_MONTH = 0;
   /**
    * drawPage compares the form's page type with PAGE_MONTH through PAGE_MINUTE. Their values run
    * in picking order: month 0, day 1, hour 2, minute 3.
    */
   public static final int PAGE_DATE = 1;
   public static final int PAGE_HOUR = 2;
   public static final int PAGE_MINUTE = 3;
   
   // Feedback page
   public static final int FEEDBACK = 9;


   // Public factory method to create the phone layer
   
   public static DatePickerPhoneLayer createPhoneLayer(int phoneType,
                                                      VVMessageResources messages)
   {
      return new DatePickerPhoneLayer(phoneType, messages);
   }


   // Private constructor
   
   private DatePickerPhoneLayer(int phoneType, VVMessageResources messages)
   {
      super(phoneType, messages);
   }
   
   public CiscoIPPhoneObject drawPage(
      ActionForm            form,
      HttpServletRequest    request,
      HttpServletResponse   response)
   {
      // The cast requires the form to be a DatePickerForm. Any other ActionForm throws
      // ClassCastException here.
      DatePickerForm myForm = (DatePickerForm)form;
      CiscoIPPhoneObject retCiscoIPPhoneObject = null;

      // Any other page type, FEEDBACK included, falls to the default branch, and drawPage then
      // returns null.
      switch(myForm.getPageType())
      {
         case PAGE_MONTH :
            retCiscoIPPhoneObject = drawPageMonth(myForm, request);
            break;

         case PAGE_DATE :
            retCiscoIPPhoneObject = drawPageDate(myForm, request);
            break;
         
         case PAGE_HOUR :
            retCiscoIPPhoneObject = drawPageHour(myForm, request);
            break;

         case PAGE_MINUTE :
            retCiscoIPPhoneObject = drawPageMinute(myForm, request);
            break;
            
         default :
            break;
      }

      return retCiscoIPPhoneObject;
   }

   
   /**
    * Builds a text screen showing the form's feedback message. Its single OK softkey requests the
    * form's feedback OK URL. The title and prompt use the searchresults message keys.
    */
   private CiscoIPPhoneObject drawPageFeedback(
      DatePickerForm        form,
      HttpServletRequest    request)
   {
      CiscoIPPhoneText    retCiscoIPPhoneText = new CiscoIPPhoneText();
      CiscoIPPhoneSoftKey ciscoIPPhoneSoftKey = null;
      ArrayList           softkeys = null;

      softkeys = new ArrayList();

      retCiscoIPPhoneText.setTitle(messages.getMessage("searchresults.title"));
      retCiscoIPPhoneText.setPrompt(messages.getMessage("searchresults.prompt"));
      retCiscoIPPhoneText.setText(form.getFeedback());

      ciscoIPPhoneSoftKey = new CiscoIPPhoneSoftKey();
      ciscoIPPhoneSoftKey.setName(messages.getMessage("softkey.ok"));
      ciscoIPPhoneSoftKey.setUrl(form.getFeedbackOkUrl());
      ciscoIPPhoneSoftKey.setPosition(1);
      softkeys.add(ciscoIPPhoneSoftKey);

      retCiscoIPPhoneText.setSoftkeys(softkeys);

      return retCiscoIPPhoneText;
   }


   /**
    * Lists all twelve months, read from message keys month.1 through month.12. Because this is the
    * first step there is no Back key, so softkey position 2 stays empty and Cancel keeps position
    * 3.
    */
   private CiscoIPPhoneObject drawPageMonth(
      DatePickerForm        form,
      HttpServletRequest    request)
   {
      CiscoIPPhoneMenu      retCiscoIPPhoneMenu = new CiscoIPPhoneMenu();
      CiscoIPPhoneMenuItem  ciscoIPPhoneMenuItem = null;
      CiscoIPPhoneSoftKey   ciscoIPPhoneSoftKey = null;

      ArrayList             menuItems = new ArrayList();
      ArrayList             softkeys = new ArrayList();
      
      retCiscoIPPhoneMenu.setTitle(form.getTitle());
      retCiscoIPPhoneMenu.setPrompt(messages.getMessage("datepick.choosemonth"));

      // build month list
      for (int i = 1; i <= 12; i++)
      {
         ciscoIPPhoneMenuItem = new CiscoIPPhoneMenuItem();
         ciscoIPPhoneMenuItem.setName(messages.getMessage("month." + i));
         // Month numbers are 1-based (1 is the first month), unlike Calendar.MONTH, which counts
         // from 0. The parameter separator is written as the XML entity &amp;, not a bare
         // ampersand.
         ciscoIPPhoneMenuItem.setUrl("/datepicker/DatePicker.do?submitType=SELECTMONTH&amp;uniqueId=" + i);
         menuItems.add(ciscoIPPhoneMenuItem);
      }
      
      retCiscoIPPhoneMenu.setMenuItems(menuItems);

      // build softkeys
      // Select
      ciscoIPPhoneSoftKey = new CiscoIPPhoneSoftKey();
      ciscoIPPhoneSoftKey.setName(messages.getMessage("softkey.select"));
      // SoftKey:Select is the phone's built-in action that opens the highlighted menu item, so the
      // item's own DatePicker.do URL is the one requested.
      ciscoIPPhoneSoftKey.setUrl("SoftKey:Select");
      ciscoIPPhoneSoftKey.setPosition(1);
      softkeys.add(ciscoIPPhoneSoftKey);

      // Cancel
      ciscoIPPhoneSoftKey = new CiscoIPPhoneSoftKey();
      ciscoIPPhoneSoftKey.setName(messages.getMessage("softkey.cancel"));
      ciscoIPPhoneSoftKey.setUrl(form.getCancelUrl());
      ciscoIPPhoneSoftKey.setPosition(3);
      softkeys.add(ciscoIPPhoneSoftKey);

      retCiscoIPPhoneMenu.setSoftkeys(softkeys);
      
      return retCiscoIPPhoneMenu;
   }
   
   private CiscoIPPhoneObject drawPageDate(
      DatePickerForm        form,
      HttpServletRequest    request)
   {
      CiscoIPPhoneMenu      retCiscoIPPhoneMenu = new CiscoIPPhoneMenu();
      CiscoIPPhoneMenuItem  ciscoIPPhoneMenuItem = null;
      CiscoIPPhoneSoftKey   ciscoIPPhoneSoftKey = null;

      ArrayList             menuItems = new ArrayList();
      ArrayList             softkeys = new ArrayList();
      
      retCiscoIPPhoneMenu.setTitle(form.getTitle());
      retCiscoIPPhoneMenu.setPrompt(messages.getMessage("datepick.choosedate"));

      // build date list
      int maxDate = form.getReferenceTime().getActualMaximum(Calendar.DATE);
      // The day count comes from getActualMaximum on the form's reference calendar, so the list
      // follows that calendar's month and year. A February reference in a leap year gives 29
      // items, otherwise 28, and April gives 30.
      for (int i = 1; i <= maxDate; i++)
      {
         ciscoIPPhoneMenuItem = new CiscoIPPhoneMenuItem();
         // The datepick.spacing message wraps each label. It is given the day number here and is
         // reused for the hour and minute labels.
         ciscoIPPhoneMenuItem.setName(messages.getMessage("datepick.spacing", ""+i));
         ciscoIPPhoneMenuItem.setUrl("/datepicker/DatePicker.do?submitType=SELECTDATE&amp;uniqueId=" + i);
         menuItems.add(ciscoIPPhoneMenuItem);
      }
      
      retCiscoIPPhoneMenu.setMenuItems(menuItems);

      // build softkeys
      // Select
      ciscoIPPhoneSoftKey = new CiscoIPPhoneSoftKey();
      ciscoIPPhoneSoftKey.setName(messages.getMessage("softkey.select"));
      ciscoIPPhoneSoftKey.setUrl("SoftKey:Select");
      ciscoIPPhoneSoftKey.setPosition(1);
      softkeys.add(ciscoIPPhoneSoftKey);

      // Back
      ciscoIPPhoneSoftKey = new CiscoIPPhoneSoftKey();
      ciscoIPPhoneSoftKey.setName(messages.getMessage("softkey.back"));
      // Back returns to the month list and sends no uniqueId, so nothing is selected on the way.
      ciscoIPPhoneSoftKey.setUrl("/datepicker/DatePicker.do?submitType=GOTOMONTH");
      ciscoIPPhoneSoftKey.setPosition(2);
      softkeys.add(ciscoIPPhoneSoftKey);

      // Cancel
      ciscoIPPhoneSoftKey = new CiscoIPPhoneSoftKey();
      ciscoIPPhoneSoftKey.setName(messages.getMessage("softkey.cancel"));
      ciscoIPPhoneSoftKey.setUrl(form.getCancelUrl());
      ciscoIPPhoneSoftKey.setPosition(3);
      softkeys.add(ciscoIPPhoneSoftKey);

      retCiscoIPPhoneMenu.setSoftkeys(softkeys);
      
      return retCiscoIPPhoneMenu;
   }
   
   private CiscoIPPhoneObject drawPageHour(
      DatePickerForm        form,
      HttpServletRequest    request)
   {
      CiscoIPPhoneMenu      retCiscoIPPhoneMenu = new CiscoIPPhoneMenu();
      CiscoIPPhoneMenuItem  ciscoIPPhoneMenuItem = null;
      CiscoIPPhoneSoftKey   ciscoIPPhoneSoftKey = null;

      ArrayList             menuItems = new ArrayList();
      ArrayList             softkeys = new ArrayList();

      // Hour labels are formatted by the DateFormat that VoiceMailUtil returns for the message
      // locale. The labels therefore follow the phone user's language, not a fixed pattern.
      DateFormat dateFormat = VoiceMailUtil.getDateFormatObject(
                                      messages.getLocale(),
                                      true);

      // The calendar starts at the current time with its minute cleared. The loop then changes
      // only the hour, so every label shows a whole hour.
      Calendar myCal = Calendar.getInstance();
      myCal.set(Calendar.MINUTE, 0);

      retCiscoIPPhoneMenu.setTitle(form.getTitle());
      retCiscoIPPhoneMenu.setPrompt(messages.getMessage("datepick.choosehour"));

      // build hour list
      for (int i = 0; i < 24; i++ )
      {
         // start with hour 1 and end with hour 0
         int hour = (i + 1) % 24;
         // (i + 1) % 24 rotates the list: i = 0 gives hour 1, i = 22 gives hour 23, and i = 23
         // gives hour 0, so midnight comes last. The uniqueId is this 0–23 hour, not the item's
         // position in the list.
         myCal.set(Calendar.HOUR_OF_DAY, hour);
         
         ciscoIPPhoneMenuItem = new CiscoIPPhoneMenuItem();
         ciscoIPPhoneMenuItem.setName(messages.getMessage("datepick.spacing", dateFormat.format(myCal.getTime())));
         ciscoIPPhoneMenuItem.setUrl("/datepicker/DatePicker.do?submitType=SELECTHOUR&amp;uniqueId=" + hour);
         menuItems.add(ciscoIPPhoneMenuItem);
      }
      
      retCiscoIPPhoneMenu.setMenuItems(menuItems);

      // build softkeys
      // Select
      ciscoIPPhoneSoftKey = new CiscoIPPhoneSoftKey();
      ciscoIPPhoneSoftKey.setName(messages.getMessage("softkey.select"));
      ciscoIPPhoneSoftKey.setUrl("SoftKey:Select");
      ciscoIPPhoneSoftKey.setPosition(1);
      softkeys.add(ciscoIPPhoneSoftKey);

      // Back, only when a date can be chosen
      if (form.getChooseDate())
      {
         // When the form offers no date step, this key is skipped. Slot 2 stays empty and Cancel
         // still sits at position 3.
         ciscoIPPhoneSoftKey = new CiscoIPPhoneSoftKey();
         ciscoIPPhoneSoftKey.setName(messages.getMessage("softkey.back"));
         ciscoIPPhoneSoftKey.setUrl("/datepicker/DatePicker.do?submitType=GOTODATE");
         ciscoIPPhoneSoftKey.setPosition(2);
         softkeys.add(ciscoIPPhoneSoftKey);
      }
      
      // Cancel
      ciscoIPPhoneSoftKey = new CiscoIPPhoneSoftKey();
      ciscoIPPhoneSoftKey.setName(messages.getMessage("softkey.cancel"));
      ciscoIPPhoneSoftKey.setUrl(form.getCancelUrl());
      ciscoIPPhoneSoftKey.setPosition(3);
      softkeys.add(ciscoIPPhoneSoftKey);

      retCiscoIPPhoneMenu.setSoftkeys(softkeys);
      
      return retCiscoIPPhoneMenu;
   }
   
   /**
    * Lists sixty minute values, using the same rotation as the hour page. The Back key is always
    * present here because the hour page always comes before the minute page.
    */
   private CiscoIPPhoneObject drawPageMinute(
      DatePickerForm        form,
      HttpServletRequest    request)
   {
      CiscoIPPhoneMenu      retCiscoIPPhoneMenu = new CiscoIPPhoneMenu();
      CiscoIPPhoneMenuItem  ciscoIPPhoneMenuItem = null;
      CiscoIPPhoneSoftKey   ciscoIPPhoneSoftKey = null;

      ArrayList             menuItems = new ArrayList();
      ArrayList             softkeys = new ArrayList();

      retCiscoIPPhoneMenu.setTitle(form.getTitle());
      retCiscoIPPhoneMenu.setPrompt(messages.getMessage("datepick.chooseminute"));

      // build minute list
      for (int i = 0; i < 60; i++)
      {
         ciscoIPPhoneMenuItem = new CiscoIPPhoneMenuItem();
         // The label and the uniqueId use the same value, (i + 1) % 60. The first item is minute 1
         // and the last is minute 0, so the selected value always matches the number shown.
         ciscoIPPhoneMenuItem.setName(messages.getMessage("datepick.spacing", ""+((i+1) % 60)));
         ciscoIPPhoneMenuItem.setUrl("/datepicker/DatePicker.do?submitType=SELECTMINUTE&amp;uniqueId=" + ((i+1) % 60));
         menuItems.add(ciscoIPPhoneMenuItem);
      }
      
      retCiscoIPPhoneMenu.setMenuItems(menuItems);

      // build softkeys
      // Select
      ciscoIPPhoneSoftKey = new CiscoIPPhoneSoftKey();
      ciscoIPPhoneSoftKey.setName(messages.getMessage("softkey.select"));
      ciscoIPPhoneSoftKey.setUrl("SoftKey:Select");
      ciscoIPPhoneSoftKey.setPosition(1);
      softkeys.add(ciscoIPPhoneSoftKey);

      // Back
      ciscoIPPhoneSoftKey = new CiscoIPPhoneSoftKey();
      ciscoIPPhoneSoftKey.setName(messages.getMessage("softkey.back"));
      // Back returns to the hour page. That page rebuilds its list from the current time each
      // time, so no earlier hour choice is shown as selected.
      ciscoIPPhoneSoftKey.setUrl("/datepicker/DatePicker.do?submitType=GOTOHOUR");
      ciscoIPPhoneSoftKey.setPosition(2);
      softkeys.add(ciscoIPPhoneSoftKey);

      // Cancel
      ciscoIPPhoneSoftKey = new CiscoIPPhoneSoftKey();
      ciscoIPPhoneSoftKey.setName(messages.getMessage("softkey.cancel"));
      ciscoIPPhoneSoftKey.setUrl(form.getCancelUrl());
      ciscoIPPhoneSoftKey.setPosition(3);
      softkeys.add(ciscoIPPhoneSoftKey);

      retCiscoIPPhoneMenu.setSoftkeys(softkeys);
      
      return retCiscoIPPhoneMenu;
   }

}
