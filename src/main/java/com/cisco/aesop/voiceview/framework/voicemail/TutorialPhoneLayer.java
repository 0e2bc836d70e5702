/*
 * Builds the phone screens for the voicemail tutorial and returns them as phone XML objects. A
 * caller picks the screen with setDecisionFlag, then calls drawPage, which dispatches on that
 * stored flag and casts the Struts form to TutorialForm. Each draw method fills a text or menu
 * object: the title, body and key labels come from the inherited messages resources, and the
 * softkeys carry fixed URLs. Those URLs either return to tutorial.do with a submitType that moves
 * the tutorial on, or enter the name, greeting or password option actions with a tutorial-specific
 * submitType. The flag persists on the instance, so repeated drawPage calls draw the same screen
 * until it is set again.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenuItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voiceview.core.VoiceMailGreeting;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/**
 * This is the drawing class for the Tutorial section of VoiceView Express.
 *
 *
 */
public class TutorialPhoneLayer
   extends VVPhoneLayerBase
{
   /**
    * createPhoneLayer is the factory method for creating objects of this class.
    */
   public static TutorialPhoneLayer createPhoneLayer(int phoneType, VVMessageResources messages)
   {
      // The constructor is private, so this factory is the only way to get an instance; the new
      // layer starts on TUTORIAL_INTRO because of the field initializer.
      return(new TutorialPhoneLayer(phoneType, messages));
   }

   /**
    * The constructor for this class.
    */
   private TutorialPhoneLayer(int phoneType, VVMessageResources messages)
   {
      super(phoneType, messages);
   }

   /**
    * Accepted values of decisionFlag. The switch in drawPage lists GREETING_RECORD_INTRO (4)
    * before PIN_INTRO (3), so the case order does not follow the numeric order.
    */
   public static final int TUTORIAL_INTRO      = 0;
   public static final int SPOKEN_NAME_INTRO   = 1;
   public static final int GREETING_INTRO      = 2;
   public static final int PIN_INTRO           = 3;
   public static final int GREETING_RECORD_INTRO  = 4;

   /**
    * There is no range check here; a value other than 0 through 4 makes drawPage return null
    * instead of a page.
    */
   public void setDecisionFlag(int flag)
   {
      decisionFlag = flag;
   }

   /**
    * drawPage is a basic triaging method for the drawing methods below to display 
    * the phone layer.
    */
   public CiscoIPPhoneObject drawPage(ActionForm form,
                                      HttpServletRequest request,
                                      HttpServletResponse response)
   {
      CiscoIPPhoneObject outputPage = null;
      // Unknown flags fall to the default branch, which leaves outputPage null. The form is cast
      // only inside a matching case, so a non-TutorialForm form fails with ClassCastException only
      // when a real page is drawn.
      switch(decisionFlag) {
         case TUTORIAL_INTRO : 
            outputPage = drawPageTutorialIntro((TutorialForm)form, request, response);
            break;

         case SPOKEN_NAME_INTRO : 
            outputPage = drawPageSpokenNameIntro((TutorialForm)form, request, response);
            break;

         case GREETING_INTRO : 
            outputPage = drawPageGreetingIntro((TutorialForm)form, request, response);
            break;

         case GREETING_RECORD_INTRO : 
            outputPage = drawPageGreetingRecordIntro((TutorialForm)form, request, response);
            break;

         case PIN_INTRO : 
            outputPage = drawPagePINIntro((TutorialForm)form, request, response);
            break;

         default :
            break;
      }
      return(outputPage);
   }

   /** 
    * Draws the Tutorial Intro page to the phone
    */
   public CiscoIPPhoneObject drawPageTutorialIntro(
                      TutorialForm form,
                      HttpServletRequest request,
                      HttpServletResponse response)
   {
      CiscoIPPhoneText output = new CiscoIPPhoneText();
      CiscoIPPhoneSoftKey softKey = null;
      ArrayList softKeys = new ArrayList();

      output.setTitle(messages.getMessage("tut.title"));
      output.setPrompt("");
      output.setText(messages.getMessage("tut.msg1"));

      softKey = new CiscoIPPhoneSoftKey();
      softKey.setName(messages.getMessage("softkey.ok"));
      // The only key is OK at position 1. The tutorial action receives TUTORIALINTRONEXT and
      // decides which screen comes next.
      softKey.setUrl("/voicemail/tutorial.do?submitType=TUTORIALINTRONEXT");
      softKey.setPosition(1);
      softKeys.add(softKey);

      output.setSoftkeys(softKeys);
      return(output);
   }

   /** 
    * Draws the Spoken Name Intro page to the phone
    */
   public CiscoIPPhoneObject drawPageSpokenNameIntro(
                      TutorialForm form,
                      HttpServletRequest request,
                      HttpServletResponse response)
   {
      CiscoIPPhoneText output = new CiscoIPPhoneText();
      CiscoIPPhoneSoftKey softKey = null;
      ArrayList softKeys = new ArrayList();

      output.setTitle(messages.getMessage("tut.title"));
      output.setPrompt("");
      output.setText(messages.getMessage("tut.msg2"));

      softKey = new CiscoIPPhoneSoftKey();
      softKey.setName(messages.getMessage("softkey.listen"));
      // Listen and Record hand control to the change-name action, with a submitType that marks the
      // request as coming from the tutorial; Next at position 3 returns to the tutorial with
      // SPOKENNAMESKIP.
      softKey.setUrl("/options/changeName.do?submitType=LISTENFROMTUTORIAL");
      softKey.setPosition(1);
      softKeys.add(softKey);

      softKey = new CiscoIPPhoneSoftKey();
      softKey.setName(messages.getMessage("softkey.record"));
      softKey.setUrl("/options/changeName.do?submitType=RECORDFROMTUTORIAL");
      softKey.setPosition(2);
      softKeys.add(softKey);

      softKey = new CiscoIPPhoneSoftKey();
      softKey.setName(messages.getMessage("softkey.next"));
      softKey.setUrl("/voicemail/tutorial.do?submitType=SPOKENNAMESKIP");
      softKey.setPosition(3);
      softKeys.add(softKey);

      output.setSoftkeys(softKeys);
      return(output);
   }

   /** 
    * Draws the Greeting Intro page to the phone
    */
   public CiscoIPPhoneObject drawPageGreetingIntro(
                      TutorialForm form,
                      HttpServletRequest request,
                      HttpServletResponse response)
   {
      CiscoIPPhoneText output = new CiscoIPPhoneText();
      CiscoIPPhoneSoftKey softKey = null;
      ArrayList softKeys = new ArrayList();

      output.setTitle(messages.getMessage("tut.title"));
      // The announcement-only flag changes only the body text; the three softkeys are the same in
      // both cases. Unlike the other text pages, this page sets no prompt.
      if (!form.getAnnouncementOnlyFlag()) {
        output.setText(messages.getMessage("tut.msg3"));
      } else {
        output.setText(messages.getMessage("tut.aommsg"));
      }

      softKey = new CiscoIPPhoneSoftKey();
      softKey.setName(messages.getMessage("softkey.listen"));
      softKey.setUrl("/options/greetings.do?submitType=PLAYFROMTUTORIAL");
      softKey.setPosition(1);
      softKeys.add(softKey);

      softKey = new CiscoIPPhoneSoftKey();
      softKey.setName(messages.getMessage("softkey.record"));
      softKey.setUrl("/options/greetings.do?submitType=RECORDFROMTUTORIAL");
      softKey.setPosition(2);
      softKeys.add(softKey);

      softKey = new CiscoIPPhoneSoftKey();
      softKey.setName(messages.getMessage("softkey.next"));
      softKey.setUrl("/voicemail/tutorial.do?submitType=GREETINGSKIP");
      softKey.setPosition(3);
      softKeys.add(softKey);

      output.setSoftkeys(softKeys);
      return(output);
   }

   /** 
    * Draws the Recording_type page
    */
   public CiscoIPPhoneObject drawPageGreetingRecordIntro(
                      TutorialForm form,
                      HttpServletRequest request,
                      HttpServletResponse response)
   {
      CiscoIPPhoneMenu output = new CiscoIPPhoneMenu();
      CiscoIPPhoneSoftKey softKey = null;
      CiscoIPPhoneMenuItem menuItem = null;
      ArrayList softKeys = new ArrayList();
      ArrayList menuItems = new ArrayList();

      output.setTitle(messages.getMessage("tut.title") );

      // Each label is fetched once and used twice: as the plain item name, or as the first
      // argument of the status message when that option is the current one.
      String SYSTEM = messages.getMessage("options.system");
      String CUSTOM = messages.getMessage("options.custom");;
      String NONE = messages.getMessage("options.none");;

      // The form must carry a non-null greeting, because getRecordingType is called on it three
      // times below.
      VoiceMailGreeting greeting = form.getGreeting();

      // Recording types: 2 = system, 1 = custom, 0 = none
      menuItem = new CiscoIPPhoneMenuItem();
      // Only the item matching the current type gets the status wording. For example, with
      // recording type 1 the custom item becomes greeting.rectype.on.status filled with CUSTOM and
      // notifs.on, and the system and none items keep their plain labels. A type outside 0 to 2
      // marks no item.
      if (greeting.getRecordingType() == 2)
          menuItem.setName(messages.getMessage("greeting.rectype.on.status", SYSTEM, 
               messages.getMessage("notifs.on")));
      else
          menuItem.setName(SYSTEM);
      // The item URL holds only a recordingType query parameter, not a page path. The chosen value
      // is sent along with the Change softkey request, not fetched as a page of its own.
      menuItem.setUrl("QueryStringParam:recordingType=2");
      menuItems.add(menuItem);

      menuItem = new CiscoIPPhoneMenuItem() ;
      if (greeting.getRecordingType() == 1)
          menuItem.setName(messages.getMessage("greeting.rectype.on.status", CUSTOM, messages.getMessage("notifs.on")));
      else
          menuItem.setName(CUSTOM);
      menuItem.setUrl("QueryStringParam:recordingType=1");
      menuItems.add(menuItem);

      menuItem = new CiscoIPPhoneMenuItem();
      if (greeting.getRecordingType() == 0)
          menuItem.setName(messages.getMessage("greeting.rectype.on.status", NONE, messages.getMessage("notifs.on")));
      else
          menuItem.setName(NONE);
      menuItem.setUrl("QueryStringParam:recordingType=0");
      menuItems.add(menuItem);

      // Menu order is fixed as system, custom, none, whatever the current selection is.
      output.setMenuItems(menuItems);

      softKey = new CiscoIPPhoneSoftKey();
      softKey.setName(messages.getMessage("softkey.change"));
      // Change at position 1 posts the highlighted recordingType back to the tutorial action.
      // Listen reuses the same greetings play URL as the greeting intro page.
      softKey.setUrl("/voicemail/tutorial.do?submitType=RECORDINGTYPEROMTUTORIAL");
      softKey.setPosition(1);
      softKeys.add(softKey);

      softKey = new CiscoIPPhoneSoftKey();
      softKey.setName(messages.getMessage("softkey.listen"));
      softKey.setUrl("/options/greetings.do?submitType=PLAYFROMTUTORIAL");
      softKey.setPosition(2);
      softKeys.add(softKey);
      
      softKey = new CiscoIPPhoneSoftKey();
      softKey.setName(messages.getMessage("softkey.next"));
      softKey.setUrl("/voicemail/tutorial.do?submitType=RECORDINGSKIP");
      softKey.setPosition(3);
      softKeys.add(softKey);

      output.setSoftkeys(softKeys);
      return(output);

   }

   /**
    * Draws the PIN intro page.
    */
   public CiscoIPPhoneObject drawPagePINIntro(
                      TutorialForm form,
                      HttpServletRequest request,
                      HttpServletResponse response)
   {                
      CiscoIPPhoneText output = new CiscoIPPhoneText();
      CiscoIPPhoneSoftKey softKey = null;
      ArrayList softKeys = new ArrayList();

      output.setTitle(messages.getMessage("tut.title"));
      output.setPrompt("");
      // The minimum PIN length is turned into a string to fill the message's placeholder; a
      // minimum of 4 becomes "4".
      output.setText(messages.getMessage("tut.msg4",
        "" + form.getMinPinLength()));

      softKey = new CiscoIPPhoneSoftKey();
      softKey.setName(messages.getMessage("softkey.change"));
      softKey.setUrl("/options/changePassword.do?submitType=FROMTUTORIAL");
      softKey.setPosition(1);
      softKeys.add(softKey);

      if (!form.isPasswordExpired()) {
         // Only display the Next softkey if we are not changing an expired password.
         // Expired passwords cannot be skipped.
         softKey = new CiscoIPPhoneSoftKey();
         softKey.setName(messages.getMessage("softkey.next"));
         softKey.setUrl("/voicemail/tutorial.do?submitType=PINSKIP");
         // Next takes position 3 and leaves position 2 empty, matching the Next key position on
         // the other tutorial pages.
         softKey.setPosition(3);
         softKeys.add(softKey);
      }

      output.setSoftkeys(softKeys);
      return(output);
   }

   // The instance variable indicating what to display.
   private int decisionFlag = TUTORIAL_INTRO;
}
