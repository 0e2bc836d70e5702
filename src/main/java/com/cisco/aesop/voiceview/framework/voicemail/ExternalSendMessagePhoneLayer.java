/*
 * Builds the phone screens for the external send-message flow from a SendMessageForm. The form's
 * page type selects a text feedback screen, the recording master menu, or a playback screen. Each
 * screen is titled "home.sendmessages", and its items and softkeys point back to
 * /external/sendMessage.do with the submitType that ExternalSendMessageAction dispatches on, or to
 * the recorder, or to the form's return URL. Instances come only from createPhoneLayer, because
 * the constructor is private.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenuItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voiceview.core.VVUtil;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/**
 * The phone layer for the external send message feature.
 */
public class ExternalSendMessagePhoneLayer extends VVPhoneLayerBase
{
    /** Page types. */
    public static final int FEEDBACK                = 1;
    /**
     * These values are stored in the form's page type and switched on by drawPage, so a new value
     * also needs a case there.
     */
    public static final int MASTER_MENU             = 2;
    public static final int PLAY_RECORDING          = 3;


    /**
     * Construct a phone layer object.
     */
    public static ExternalSendMessagePhoneLayer createPhoneLayer(int phoneType, VVMessageResources messages)
    {
        // The factory just calls the private constructor; the phone type and messages go to
        // VVPhoneLayerBase.
        return new ExternalSendMessagePhoneLayer(phoneType, messages);
    }


    /**
     * Constructor - Private to force use of factory method.
     */
    private ExternalSendMessagePhoneLayer(int phoneType, VVMessageResources messages)
    {
        super(phoneType, messages);
    }


    /**
     * Construct the object (Cisco menu's, images, tables, etc.) needed
     * to display the current screen.
     */
    @Override
    public CiscoIPPhoneObject drawPage(ActionForm form,
                                       HttpServletRequest request, HttpServletResponse response)
    {
        SendMessageForm smf;
        CiscoIPPhoneObject cipo;

        smf = (SendMessageForm)form;
        cipo = null;

        // A page type outside the three constants matches no case, so null is returned.
        switch (smf.getPageType())
        {
            case FEEDBACK:
                cipo = drawPageFeedback(smf);
                break;

            case MASTER_MENU:
                cipo = drawPageMasterMenu(smf);
                break;

            case PLAY_RECORDING:
                cipo = drawPagePlayRecording(smf);
                break;
        }
        return cipo;
    }


    /**
     * Display a message to the user.
     */
    private CiscoIPPhoneObject drawPageFeedback(SendMessageForm smf)
    {
        CiscoIPPhoneText feedback;
        CiscoIPPhoneSoftKey softkey;
        ArrayList softkeyList;

        feedback  = new CiscoIPPhoneText ();
        softkey   = null;
        softkeyList = new ArrayList();

        feedback.setTitle(messages.getMessage("home.sendmessages"));
        feedback.setPrompt("");
        // The text is whatever the action put in the feedback field, such as a send result or an
        // error message.
        feedback.setText(smf.getFeedback());

        // Ok

        softkey = new CiscoIPPhoneSoftKey();
        softkey.setName(messages.getMessage("softkey.ok"));
        // OK leaves the flow through the caller's return URL, which the action has already
        // prefixed with "Absolute:".
        softkey.setUrl(smf.getReturnURL());
        softkey.setPosition(1);
        softkeyList.add(softkey);

        feedback.setSoftkeys(softkeyList);

        return feedback;
    }


    /**
     * Display a master menu. This menu allows the user to choose
     * from a variety of modes.
     */
    private CiscoIPPhoneObject drawPageMasterMenu(SendMessageForm smf)
    {
        CiscoIPPhoneMenu         menu;
        CiscoIPPhoneMenuItem     menuItem;
        ArrayList                menuItemList;
        CiscoIPPhoneSoftKey      softkey;
        ArrayList                softkeyList;
        String[]                 recordingLength;

        menu = new CiscoIPPhoneMenu();
        menuItemList = new ArrayList();
        softkeyList = new ArrayList();
        menuItem = null;
        softkey = null;

        // The recording length in seconds is split into the two parts that the "sendmenu.prompt"
        // text takes.
        recordingLength = VVUtil.breakSeconds(smf.getRecordingLength());

        // Recording done menu:

        menu.setTitle(messages.getMessage("home.sendmessages"));
        menu.setPrompt(messages.getMessage("sendmenu.prompt", recordingLength[0], recordingLength[1]));

        menuItem = new CiscoIPPhoneMenuItem();
        menuItem.setName(messages.getMessage("sendmenu.hear"));
        // Each item's URL carries the submitType that doPerform dispatches on.
        menuItem.setUrl("/external/sendMessage.do?submitType=PLAYRECORDING");
        menuItemList.add(menuItem);

        menuItem = new CiscoIPPhoneMenuItem();
        menuItem.setName(messages.getMessage("sendmenu.recordagain"));
        // Re-record goes to the voicemail recorder rather than back to this action.
        menuItem.setUrl("/voicemail/recordvm.do?submitType=RERECORD");
        menuItemList.add(menuItem);

        menuItem = new CiscoIPPhoneMenuItem();
        // The label offers the opposite of the current flag, so after a toggle it reads as unmark
        // until toggled again. The private item below works the same way.
        if ( smf.isUrgent() )
        {
          menuItem.setName(messages.getMessage("sendmenu.unmarkurgent"));
        }
        else
        {
          menuItem.setName(messages.getMessage("sendmenu.markurgent"));
        }
        menuItem.setUrl("/external/sendMessage.do?submitType=TOGGLEURGENT");
        menuItemList.add(menuItem);

        menuItem = new CiscoIPPhoneMenuItem();
        if ( smf.isPryvate() )
        {
          menuItem.setName(messages.getMessage("sendmenu.unmarkprivate"));
        }
        else
        {
          menuItem.setName(messages.getMessage("sendmenu.markprivate"));
        }
        menuItem.setUrl("/external/sendMessage.do?submitType=TOGGLEPRIVATE");
        menuItemList.add(menuItem);

        menu.setMenuItems(menuItemList);

        softkey = new CiscoIPPhoneSoftKey();
        softkey.setName(messages.getMessage("softkey.select"));
        // Select activates the highlighted menu item, which then requests that item's URL.
        softkey.setUrl("SoftKey:Select");
        softkey.setPosition(1);
        softkeyList.add(softkey);

        softkey = new CiscoIPPhoneSoftKey();
        softkey.setName(messages.getMessage("softkey.send"));
        // Send posts SENDMESSAGE, which always ends on the feedback page.
        softkey.setUrl("/external/sendMessage.do?submitType=SENDMESSAGE");
        softkey.setPosition(2);
        softkeyList.add(softkey);

        softkey = new CiscoIPPhoneSoftKey();
        softkey.setName(messages.getMessage("softkey.cancel"));
        // Cancel returns to the caller without sending.
        softkey.setUrl(smf.getReturnURL());
        softkey.setPosition(3);
        softkeyList.add(softkey);

        menu.setSoftkeys(softkeyList);

        return menu;
    }


    /**
     * Display the screen used while playing back the recording.
     */
    private CiscoIPPhoneObject drawPagePlayRecording(SendMessageForm smf)
    {
        CiscoIPPhoneText playRecording;
        CiscoIPPhoneSoftKey softkey;
        ArrayList softkeyList;

        playRecording = new CiscoIPPhoneText();
        softkey = null;
        softkeyList = new ArrayList();

        playRecording.setTitle(messages.getMessage("home.sendmessages"));
        playRecording.setPrompt("");
        playRecording.setText(messages.getMessage("playvm.playing"));

        // End

        softkey = new CiscoIPPhoneSoftKey();
        softkey.setName(messages.getMessage("softkey.end"));
        // End posts DONE, the same submitType the transmitter's completion URL uses. Ending by
        // hand and finishing playback therefore both stop the transmitter and return to the master
        // menu.
        softkey.setUrl("/external/sendMessage.do?submitType=DONE");
        softkey.setPosition(4);
        softkeyList.add(softkey);

        playRecording.setSoftkeys(softkeyList);

        return playRecording;
    }
}
