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
 * Action class for displaying the current notif schedule.
 */
public class NotifViewDayAction extends VVConfigurationAction
{
    /**
     * Perform configuration on the server.
     * 
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @param sessionProps SessionProperties
     * @return the phone layer that draws the schedule page
     * @exception IOException if an input/output error occurs
     * @exception ServletException if a servlet exception occurs
     * @exception VVRedirectingTrap
     */
    public VVPhoneLayerBase doPerformConfiguration(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response, 
        SessionProperties sessionProps
    )
        throws IOException, ServletException, VVRedirectingTrap
    {
        // The layer is built before any form handling, so it is returned whatever the submit type
        // is.
        VVPhoneLayerBase layer = NotifViewDayPhoneLayer.createPhoneLayer(    
                     sessionProps.getPhoneType(), sessionProps.getResources() );

        NotifForm notifForm = (NotifForm)form;
        String submitType = notifForm.getSubmitType();
        // The submit type is cleared right after reading, so a later pass over this same form
        // instance does not act on it again.
        notifForm.setSubmitType( null );

        // Only RECONFIGURE, sent by the schedule menu's view entry, resets the form. It sets day
        // 0, which is Sunday. Other submit types draw the form as it stands.
        if ( "RECONFIGURE".equals( submitType ) )
            populateForm( notifForm ); // Need to populate it

        return layer;
    } // end doPerformConfiguration()


    //  Populate the form
    private void populateForm( NotifForm form )
    {
        //  start at the first day of the week
        form.setDay( 0 );

    } // end populateForm()
} // end class NotifViewDayAction
