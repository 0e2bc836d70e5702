package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/**
 * This is the VoiceView controller component for the page displayed if the user's mailbox is
 * full or almost full.
 */
public class MailboxFullPhoneLayer extends VVPhoneLayerBase
{
    /**
     * Creates an instance of this phone layer
     */
    public static MailboxFullPhoneLayer createPhoneLayer (int layer, VVMessageResources resources)
        {
        return new MailboxFullPhoneLayer (layer,resources);
        }

    /**
     * Constructor for this phone layer class
     *
     * @param layer this can be any of the phone page types defined by constants
     */
    private MailboxFullPhoneLayer (int layer, VVMessageResources resources)
        {
        super (layer,resources);
        }

    /**
     * Displays a page to the user indicating that the mailbox is almost or completely full.
     * The display the form contains information about the mailbox (name, extension, and usage
     * percentage) as well as whether the mailbox is almost or totally full.
     *
     * @param form Form bean containing the action being implemented
     * @param request The HTTP Request we are processing
     * @param response The HTTP response we are creating
     *
     * @return The phone page to display to the user
     */
    public CiscoIPPhoneObject drawPage (ActionForm form, HttpServletRequest request,
                                                HttpServletResponse response)
        {
        SessionProperties props = (SessionProperties)
            request.getSession().getAttribute ("com.cisco.aesop.voiceview.framework.SessionProperties");
        CiscoIPPhoneText textObj = new CiscoIPPhoneText ();
        ArrayList softkeys = new ArrayList();
        CiscoIPPhoneSoftKey softkey;

        //cast the requesting form bean to a home form bean, which will have all the global counts
        HomeForm homeForm = (HomeForm) form;
        // The casts need a HomeForm and a SessionProperties in the session under this exact name.
        // If the attribute is absent, props is null and getUrlHome below fails.
        double mailBoxUsage = homeForm.getMailboxUsage();
        // The message cap counts new, saved and deleted messages together. For example, 100 + 40 +
        // 11 = 151 is over the cap.
        int nLocalMsgs = (homeForm.getTotalNewMsgs() + homeForm.getTotalSavedMsgs() +
            homeForm.getTotalDeletedMsgs());

        String formatString = "";

        //set the title, prompt, text, and softkeys
        textObj.setTitle (VoiceMailUtil.getHomePageTitle (homeForm.getMailboxType(),
                homeForm.getMailboxName(), homeForm.getMailboxNumber(), messages));
        textObj.setPrompt (messages.getMessage ("home.mailboxusage",
            homeForm.getMailboxUsageString()));

        // Usage is a fraction: 1.0 or more reads as full, and 0.9 to below 1.0 reads as almost
        // full. For example, 0.95 gives the almost-full text. Below 0.9 no usage line is added.
        if (mailBoxUsage >= 1.0)
            formatString = messages.getMessage ("home.full") + "\n";
        else if (mailBoxUsage >= 0.9)
            formatString = messages.getMessage ("home.almostfull") + "\n";

        // The limit is strictly more than 150, so exactly 150 messages shows no warning. The same
        // 150 is passed as the message argument.
        if (nLocalMsgs > 150)
            formatString += messages.getMessage ("home.max.messages", "150");

        // The text can be empty when usage is below 0.9 and the count is 150 or less.
        textObj.setText (formatString);

        //ok softkey returning to the home page
        softkey = new CiscoIPPhoneSoftKey ();
        softkey.setName (messages.getMessage ("softkey.ok"));
        // OK always returns to the home URL held in the session properties.
        softkey.setUrl (props.getUrlHome());
        softkey.setPosition (1);
        softkeys.add (softkey);
        textObj.setSoftkeys (softkeys);

        return textObj;
        }

}
