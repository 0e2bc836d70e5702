/*
 * Builds the Cisco IP phone home menu from a HomeForm and returns it as the page object. drawPage
 * sets a title from the mailbox type, name and number, then adds menu items and two softkeys.
 * Which items appear depends on the form's announcement-only flag, GDM flag, broadcast flag and
 * mailbox type. Instances come only from the static factory.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenuItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/**
 * Implements the main (home) menu.  This is the menu that displays when
 * a user is already logged in and wishes to access his options.
 */
public class HomePhoneLayer extends VVPhoneLayerBase
{

    /**
     * Method createPhoneLayer.
     * @param phoneType
     * @param messages
     * @return HomePhoneLayer
     */
    public static HomePhoneLayer createPhoneLayer(int phoneType, VVMessageResources messages) {
        // The constructor is private, so this factory is the only way to get an instance.
        return new HomePhoneLayer(phoneType, messages);
    }

    private HomePhoneLayer(int phoneType, VVMessageResources messages){
        super(phoneType, messages);
    }

    /* (non-Javadoc)
     * @see com.cisco.aesop.voiceview.framework.VVPhoneLayerBase#drawPage(org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public CiscoIPPhoneObject drawPage(ActionForm inForm, HttpServletRequest req,
        HttpServletResponse resp) {
        // The cast throws ClassCastException if the action passes any form other than HomeForm.
        HomeForm form = (HomeForm)inForm;
        CiscoIPPhoneMenu menu = new CiscoIPPhoneMenu();
        ArrayList menuItemList = new ArrayList();
        ArrayList softKeyItemList = new ArrayList();
        CiscoIPPhoneMenuItem menuItem = null;
        CiscoIPPhoneSoftKey softKeyItem = null;

        //set title and prompt
        menu.setTitle(VoiceMailUtil.getHomePageTitle(form.getMailboxType(),
                form.getMailboxName(), form.getMailboxNumber(), messages));
        //get announcementOnlyFlag to see if it should print the info
        if(!form.getAnnouncementOnlyFlag()){ 
        	// When announcementOnlyFlag is true, this block is skipped: there is no usage prompt
        	// and no read or send items, so the menu starts with Options.
        	menu.setPrompt(messages.getMessage("home.mailboxusage",
                form.getMailboxUsageString()));
        
        menuItem = new CiscoIPPhoneMenuItem();
            // The three counts are turned into strings and passed in this order: urgent new, new,
            // saved. For example, 1 urgent, 3 new and 7 saved give "1", "3", "7" as the message
            // arguments.
            menuItem.setName(messages.getMessage("home.readmessages",
                ""+form.getTotalNewUrgentMsgs(), ""+form.getTotalNewMsgs(),
                ""+form.getTotalSavedMsgs()));
            menuItem.setUrl("/voicemail/vmList.do?submitType=RECONFIGURE");
            menuItemList.add(menuItem);
            menuItem = new CiscoIPPhoneMenuItem();
            menuItem.setName(messages.getMessage("home.sendmessages"));
            menuItem.setUrl("/voicemail/sendNewMessage.do");
            menuItemList.add(menuItem);
        }
        
        // Always add the Options Menu.
        menuItem = new CiscoIPPhoneMenuItem();
        // Only type 0 gets the normal Options label; any other value gets the GDM label.
        if (form.getMailboxType() == 0) {
            // Normal MB case.
            menuItem.setName(messages.getMessage("home.options"));
        }
        else {
            // Guest MB case.
            menuItem.setName(messages.getMessage("home.gdm.options"));
        }

        menuItem.setUrl("/options/options.do");
        menuItemList.add(menuItem);

        // Items are added in display order: read, send, options, GDM list, then broadcast.
        // Reordering these blocks reorders the phone menu.
        if (form.getHasGdms()) {
            menuItem = new CiscoIPPhoneMenuItem();
            menuItem.setName(messages.getMessage("home.gdm"));
            menuItem.setUrl("/voicemail/gdmList.do");
            menuItemList.add(menuItem);
        }

        //add the Broadcast Menu if needed.
        if (form.getShowBroadcastMenu()) {
            menuItem = new CiscoIPPhoneMenuItem();
            menuItem.setName(messages.getMessage("home.send.broadcast"));
            menuItem.setUrl("/broadcast/SendBroadcast.do?submitType=RECONFIGURE");
            menuItemList.add(menuItem);
        }


        // This is set only after every conditional item has been appended, so the menu gets the
        // full list.
        menu.setMenuItems(menuItemList);
        //setup soft keys
        softKeyItem = new CiscoIPPhoneSoftKey();
        softKeyItem.setName(messages.getMessage("softkey.select"));
        // "SoftKey:Select" is the phone's built-in action, which opens the URL of the highlighted
        // menu item instead of calling a server page.
        softKeyItem.setUrl("SoftKey:Select");
        // Softkeys use positions 1 and 3; position 2 is left empty.
        softKeyItem.setPosition(1);
        softKeyItemList.add(softKeyItem);
        softKeyItem = new CiscoIPPhoneSoftKey();
        // Type 0 gets Logout. Any other type gets Back, which goes to home.do with GDMLOGOUT
        // instead of ending the session.
        if(form.getMailboxType() == 0)
        {
                softKeyItem.setName(messages.getMessage("softkey.logout"));
                softKeyItem.setUrl("/common/logout.do");
        }
        else
        {
                softKeyItem.setName(messages.getMessage("softkey.back"));
                softKeyItem.setUrl("/voicemail/home.do?submitType=GDMLOGOUT");
        }
        softKeyItem.setPosition(3);
        softKeyItemList.add(softKeyItem);
        menu.setSoftkeys(softKeyItemList);
        return menu;
    }

}
