/*
 * Builds the greeting menu from the OptionsForm's greeting list, reading positions 0–4 and 10–12,
 * so the list needs at least 13 entries. Each item gets its label from the keys array at the same
 * position, plus an active marker when the greeting is on. Each item also carries a greetType
 * query parameter equal to its position plus 10. With the Cisco menu object, the selected item's
 * parameter goes along with the SELECT or ACTIVATE request to greetings.do, while BACK returns to
 * options.
 */
package com.cisco.aesop.voiceview.framework.options;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenuItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.voiceview.core.VoiceMailGreeting;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

public class ChooseGreetingPhoneLayer extends VVPhoneLayerBase {

    public static ChooseGreetingPhoneLayer createPhoneLayer(int phoneType, VVMessageResources messages) {
        return new ChooseGreetingPhoneLayer(phoneType, messages) ;
    }

    private ChooseGreetingPhoneLayer(int phoneType, VVMessageResources messages) {
        super(phoneType, messages);
    }

    public CiscoIPPhoneObject drawPage(ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        CiscoIPPhoneMenu page = new CiscoIPPhoneMenu();
        ArrayList menuItems = new ArrayList();
        ArrayList softkeys  = new ArrayList() ;
        CiscoIPPhoneMenuItem menuItem;
        CiscoIPPhoneSoftKey softkey ;
        
        // The cast assumes the action always passes an OptionsForm; the greetings come from that
        // form.
        OptionsForm o_form = (OptionsForm) form ;
        ArrayList vgretings = o_form.getAllGreetings() ;
        VoiceMailGreeting vgt = null ;
        o_form.getCurrentGreeting() ;
        int type = -1 ;
        // Message keys indexed by greeting list position
        String[] keys = {
            "greeting.standard",
            "greeting.alternate",
            "greeting.meeting",
            "greeting.vacation",
            "greeting.extvacation",
            null,
            null,
            null,
            null,
            null,
            "greeting.busy",
            "greeting.closed",
            "greeting.internal",};

        page.setTitle(messages.getMessage("options.greetings"));
        // Resets the form's page type before the menu is drawn.
        o_form.setPageType(-1) ;

        // Reads the first five greetings; keys 0–4 give their labels.
        for (int i = 0; i <= 4; i++) {
            vgt = (VoiceMailGreeting) vgretings.get(i) ;
            menuItem = new CiscoIPPhoneMenuItem();
            type = vgt.getType() ;
            
            // An entry counts as active either when its type is 10 or when its enable-till time is
            // zero or more. For example, a greeting whose type is 10 is always labeled active.
            if(type == 10 || vgt.getEnableTillTime()  >= 0) {
                menuItem.setName(messages.getMessage("greeting.rectype.on.status",
                        messages.getMessage(keys[i]),
                        messages.getMessage("greeting.active")));
            }
            else {
                menuItem.setName(messages.getMessage(keys[i]));
            }
            
            // The parameter is the position plus 10, so i=3 (vacation) sends greetType=13.
            menuItem.setUrl("QueryStringParam:greetType=" + (i + 10));
            menuItems.add(menuItem);
        }

        // Positions 5–9 are skipped, which is why keys holds nulls there; positions 10–12 map to
        // greetType 20–22.
        for (int i = 10; i <= 12; i++) {
            vgt = (VoiceMailGreeting) vgretings.get(i) ;
            menuItem = new CiscoIPPhoneMenuItem();
            // In this range only the enable-till time decides the active marker, not the type.
            if (vgt.getEnableTillTime()  >= 0 ) {
                menuItem.setName(messages.getMessage("greeting.rectype.on.status", 
                        messages.getMessage(keys[i]), 
                        messages.getMessage("greeting.active")));
            }

            else menuItem.setName(messages.getMessage(keys[i]));

            menuItem.setUrl("QueryStringParam:greetType=" + (i + 10));
            menuItems.add(menuItem);
        }

        page.setMenuItems(menuItems);
        // SELECT
        softkey = new CiscoIPPhoneSoftKey();
        softkey.setName(messages.getMessage("softkey.select"));
        // Uses the greetType of the highlighted item to choose which greeting to act on.
        softkey.setUrl("/options/greetings.do?submitType=SELECT");
        softkey.setPosition(1);
        softkeys.add(softkey);
        // ACTIVATE

        softkey = new CiscoIPPhoneSoftKey() ;
        softkey.setName(messages.getMessage("options.activate"));
        softkey.setUrl("/options/greetings.do?submitType=ACTIVATE") ;
        softkey.setPosition(2);
        softkeys.add(softkey) ;
        
        // BACK
        softkey = new CiscoIPPhoneSoftKey();
        softkey.setName(messages.getMessage("softkey.back"));
        softkey.setUrl("/options/options.do");
        softkey.setPosition(3);
        softkeys.add(softkey);
        page.setSoftkeys(softkeys);

        return page;
    }

}
