package com.cisco.aesop.voiceview.framework.msgsettings;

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
 * Implements the MsgSettings phone layer
 */
public class MsgSettingsPhoneLayer extends VVPhoneLayerBase
{
    // This is the static factory method
    public static MsgSettingsPhoneLayer createPhoneLayer(int phoneType,
                                                         VVMessageResources voiceviewMessages)
    {
        // This is the only way to get an instance, since the constructor is private.
        return new MsgSettingsPhoneLayer(phoneType, voiceviewMessages);
    }

    // Constructor - private by design
    private MsgSettingsPhoneLayer(int phoneType, VVMessageResources messages)
    {
        super(phoneType, messages);
    }

    /**
     * Draws the message settings menu page
     *
     * @param form ActionForm object with state
     * @param request   HTTP servlet request
     * @param response  HTTP servlet response
     * @return page object with XML to send to phone
     */
    @Override
    public CiscoIPPhoneObject drawPage (ActionForm form, HttpServletRequest request,
                                        HttpServletResponse response)
    {

        // Create beans
        CiscoIPPhoneMenu            pageMenu = new CiscoIPPhoneMenu();
        CiscoIPPhoneMenuItem    	pageMenuItem;
        ArrayList                   pageMenuItems = new ArrayList();
        CiscoIPPhoneSoftKey        	pageSoftkey;
        ArrayList                   pageSoftkeys = new ArrayList();

        //------------- Title

        pageMenu.setTitle(messages.getMessage("options.msgsettings"));

        //------------- Prompt
        pageMenu.setPrompt("");

        //------------- Menu items
        pageMenuItem = new CiscoIPPhoneMenuItem();

        pageMenuItem.setName(messages.getMessage("msgsettings.notifs"));
        // RECONFIGURE makes NotifDeviceListAction recheck the enabled flags and reload the
        // devices, so entering from here always shows current data.
        pageMenuItem.setUrl("/msgsettings/NotifDeviceList.do"
                            +"?submitType=RECONFIGURE");

        pageMenuItems.add(pageMenuItem);        // Add menu item to menu items

        // The menu has a single item.
        pageMenu.setMenuItems(pageMenuItems);

        // Soft key items

        // Select

        pageSoftkey = new CiscoIPPhoneSoftKey();

        pageSoftkey.setName(messages.getMessage("softkey.select"));
        // This is a built-in phone action that opens the highlighted item's URL.
        pageSoftkey.setUrl("SoftKey:Select");
        pageSoftkey.setPosition(1);
        // Positions 1 and 3 are used, and position 2 stays empty.
        pageSoftkeys.add (pageSoftkey);

        // Back

        pageSoftkey = new CiscoIPPhoneSoftKey();

        pageSoftkey.setName(messages.getMessage("softkey.back"));
        // Back leaves message settings for the options menu.
        pageSoftkey.setUrl("/options/options.do");
        pageSoftkey.setPosition(3);
        pageSoftkeys.add (pageSoftkey);

        pageMenu.setSoftkeys(pageSoftkeys);

        return pageMenu;
    }
}
