/*
 * Draws the voicemail list page as an icon file menu. drawPageNormalList registers six numbered
 * envelope icons and then hands the menu to the inherited drawPageNormalListHelper, which fills in
 * the rest.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneIconFileMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneIconItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.voiceview.framework.VVMessageResources;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * This class draws the list page on a 7971 and 7970 phone.
 */
public class ListVM797xPhoneLayer extends ListVMPhoneLayer
{

    /**
     * Constructor
     * @param phoneType
     * @param messages
     */
    protected ListVM797xPhoneLayer(int phoneType, VVMessageResources messages){
        // This constructor is protected, so instances are created from this package or subclasses
        // rather than by arbitrary callers.
        super(phoneType, messages);
    }

    /* (non-javadoc)
     * @see com.cisco.aesop.voiceview.framework.voicemail.ListVMPhoneLayer#drawPageNormalList(com.cisco.aesop.voiceview.framework.voicemail.VoiceMailForm, javax.servlet.http.HttpServletRequest)
     */
    @Override
    public CiscoIPPhoneObject drawPageNormalList(VoiceMailForm inForm,
            HttpServletRequest req) {
        CiscoIPPhoneIconFileMenu menu = new CiscoIPPhoneIconFileMenu();
        ArrayList iconItemList = new ArrayList();

        /* Ids of icons*/
        iconItemList.add(new CiscoIPPhoneIconItem(0, "/icons/envelopeNew.png"));
        // Each icon item pairs an index with a PNG path, and menu entries refer to the icon by
        // that index. The helper must use the same numbers 0 to 5, or entries will show the wrong
        // envelope.
        iconItemList.add(new CiscoIPPhoneIconItem(1, "/icons/envelopeNewUrgent.png"));
        iconItemList.add(new CiscoIPPhoneIconItem(2, "/icons/envelopeNewPrivate.png"));
        iconItemList.add(new CiscoIPPhoneIconItem(3, "/icons/envelopeNewUrgentPrivate.png"));
        iconItemList.add(new CiscoIPPhoneIconItem(4, "/icons/envelopeSaved.png"));
        iconItemList.add(new CiscoIPPhoneIconItem(5, "/icons/envelopeDeleted.png"));
        // The icons are attached before the helper runs, so the menu it returns already carries
        // them.
        menu.setIconItems(iconItemList);
        return drawPageNormalListHelper(inForm, menu);
    }

}
