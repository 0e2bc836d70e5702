/*
 * Builds the phone menu for the Settings page from the options form. It always offers the
 * change-recorded-name entry and adds the change-password entry only when the form's showPINOption
 * flag is set. SettingsAction sets that flag from the mailbox type before returning this layer.
 * Select and Back softkeys complete the screen, and Back returns to the options page.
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

public class SettingsPhoneLayer extends VVPhoneLayerBase
{


/**
 * The only way to create an instance, since the constructor is private.
 */
public static SettingsPhoneLayer createPhoneLayer(int phoneType, VVMessageResources resources)
{
    return new SettingsPhoneLayer(phoneType, resources);
}

private SettingsPhoneLayer (int phoneType, VVMessageResources resources)
{
    super(phoneType, resources);
}

public CiscoIPPhoneObject drawPage(ActionForm form, HttpServletRequest request,
    HttpServletResponse response)
{
    OptionsForm aForm = (OptionsForm) form;
    CiscoIPPhoneMenu aMenu = new CiscoIPPhoneMenu();
    ArrayList menuItems = new ArrayList();
    ArrayList softkeys = new ArrayList();
    ArrayList iconTable = null;
    
    aMenu.setTitle(messages.getMessage("options.settings"));
    aMenu.setPrompt("");    
       
    CiscoIPPhoneMenuItem aMenuItem = new CiscoIPPhoneMenuItem();
    aMenuItem.setName(messages.getMessage("options.chrecname"));
    aMenuItem.setUrl("/options/changeName.do");
    menuItems.add(aMenuItem);

    // showPINOption is set by SettingsAction, which sets it to true only for mailbox type 0. Any
    // other mailbox sees a one-item menu holding only the name entry. The password URL carries
    // submitType=REGULAR for the action that handles it.
    if (aForm.getShowPINOption())
    {
        aMenuItem = new CiscoIPPhoneMenuItem();
        aMenuItem.setName(messages.getMessage("options.chpassword"));
        aMenuItem.setUrl("/options/changePassword.do?submitType=REGULAR");
        menuItems.add(aMenuItem);
    }   // if

    aMenu.setMenuItems(menuItems);

    CiscoIPPhoneSoftKey aSoftKey = new CiscoIPPhoneSoftKey();
    aSoftKey.setName(messages.getMessage("softkey.select"));
    aSoftKey.setUrl("SoftKey:Select");
    aSoftKey.setPosition(1);
    softkeys.add(aSoftKey);
        
    // Back leads to /options/options.do, one level up, not to the voicemail home page used by the
    // options menu.
    aSoftKey = new CiscoIPPhoneSoftKey();
    aSoftKey.setName(messages.getMessage("softkey.back"));
    aSoftKey.setUrl("/options/options.do");
    aSoftKey.setPosition(3);
    softkeys.add(aSoftKey);
    
    aMenu.setSoftkeys(softkeys);

    return aMenu;
}   // drawPage


}   // SettingsPhoneLayer
