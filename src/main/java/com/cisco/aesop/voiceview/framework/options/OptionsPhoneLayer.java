/*
 * Builds the top-level options menu for a phone, returning a menu object rather than writing to
 * the response. The layer is created through a static factory and reads its labels from the
 * inherited message resources. drawPage uses two values from the options form, the mailbox type
 * and the announcement-only flag, to choose the title and which entries appear. Each entry's URL
 * points at the action behind it, so the phone follows that URL when the user selects the entry.
 */
package com.cisco.aesop.voiceview.framework.options;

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

public class OptionsPhoneLayer extends VVPhoneLayerBase
{


/**
 * The constructor is private, so this factory is the only way to get an instance; it passes the
 * phone type and resources unchanged to the base class.
 */
public static OptionsPhoneLayer createPhoneLayer(int phoneType, VVMessageResources resources)
{
    return new OptionsPhoneLayer(phoneType, resources);
}

private OptionsPhoneLayer (int phoneType, VVMessageResources resources)
{
    super(phoneType, resources);
}

/**
 * Assembles the title, the menu items in display order and the softkeys; request and response are
 * not read. An announcement-only mailbox gets two entries (greetings, settings); any other mailbox
 * gets three.
 */
public CiscoIPPhoneObject drawPage(ActionForm form, HttpServletRequest request,
    HttpServletResponse response)
{
    OptionsForm aForm = (OptionsForm) form;
    CiscoIPPhoneMenu aMenu = new CiscoIPPhoneMenu();
    ArrayList menuItems = new ArrayList();
    ArrayList softkeys = new ArrayList();
    ArrayList iconTable = null;
    
    // mailbox type 0 is a user mailbox, anything else a group mailbox
    if (aForm.getMailboxType() == 0)
        aMenu.setTitle(messages.getMessage("home.options"));
    else
        aMenu.setTitle(messages.getMessage("home.gdm.options"));  
    
    aMenu.setPrompt("");    
    
    CiscoIPPhoneMenuItem aMenuItem = new CiscoIPPhoneMenuItem();
    aMenuItem.setName(messages.getMessage("options.greetings"));
    aMenuItem.setUrl("/options/chooseGreeting.do");
    menuItems.add(aMenuItem);

    // The message-settings entry sits between greetings and settings only when the mailbox is not
    // announcement-only.
    if (!aForm.getAnnouncementOnlyFlag())
    {
        aMenuItem = new CiscoIPPhoneMenuItem();
        aMenuItem.setName(messages.getMessage("options.msgsettings"));
        aMenuItem.setUrl("/msgsettings/MsgSettings.do");
        menuItems.add(aMenuItem);
    }   // if
    
    aMenuItem = new CiscoIPPhoneMenuItem();
    aMenuItem.setName(messages.getMessage("options.settings"));
    aMenuItem.setUrl("/options/settings.do");
    menuItems.add(aMenuItem);
        
    aMenu.setMenuItems(menuItems);
    // Select uses the phone's built-in select action on the highlighted item, while Back at
    // position 3 requests the voicemail home page; position 2 is left empty.
    CiscoIPPhoneSoftKey aSoftKey = new CiscoIPPhoneSoftKey();
    aSoftKey.setName(messages.getMessage("softkey.select"));
    aSoftKey.setUrl("SoftKey:Select");
    aSoftKey.setPosition(1);
    softkeys.add(aSoftKey);
        
    aSoftKey = new CiscoIPPhoneSoftKey();
    aSoftKey.setName(messages.getMessage("softkey.back"));
    aSoftKey.setUrl("/voicemail/home.do");
    aSoftKey.setPosition(3);
    softkeys.add(aSoftKey);
    
    aMenu.setSoftkeys(softkeys);

    return aMenu;
}   // drawPage


}   // OptionsPhoneLayer
