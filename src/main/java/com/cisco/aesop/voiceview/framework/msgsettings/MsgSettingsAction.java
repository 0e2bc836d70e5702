/*
 * Handles the message settings menu request by returning a new MsgSettingsPhoneLayer built for the
 * session's phone type and message resources. Nothing is read from the form or request, so every
 * call yields the same top-level menu. Its single item opens the notification device list with
 * RECONFIGURE.
 */
package com.cisco.aesop.voiceview.framework.msgsettings;

import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVConfigurationAction;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Action for the message settings menu
 */
public class MsgSettingsAction extends VVConfigurationAction
{
    /**
     * The mapping, form, request and response are ignored here; all screen content comes from the
     * returned layer.
     */
    @Override
    public VVPhoneLayerBase doPerformConfiguration(ActionMapping   mapping, 
                                                   ActionForm      form,
                                                   HttpServletRequest request,
                                                   HttpServletResponse response,
                                                   SessionProperties sessionProperties)
                                                    throws IOException,
                                                           ServletException,
                                                           VVRedirectingTrap
    {
        // Create the phone layer and return it
        return MsgSettingsPhoneLayer.createPhoneLayer(sessionProperties.getPhoneType(),
                                                      sessionProperties.getResources());
    }
}
