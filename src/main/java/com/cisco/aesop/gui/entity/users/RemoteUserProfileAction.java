package com.cisco.aesop.gui.entity.users;

import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.gui.entity.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.vmgui.framework.sa.UserProfileForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Edits an existing remote user. RECONFIGURE loads the user into the form; SAVE writes the form
 * back through the entity stored on the form.
 */
public class RemoteUserProfileAction extends Action
{
    private static String PAGE    = "Configure > Remote Users > Edit";
    private static int T_READ = 1;
    private static int T_SAVE = 2;

    /**
     * Called by the Struts framework.  This function determines which type
     * of initialization to perform, or whether the user initiated an
     * operation.
     *
     * @param mapping  The ActionMapping used to select this instance
     * @param form     The ActionForm for this request (if any)
     * @param request  The HTTP request we are processing
     * @param response The HTTP response
     *
     * @exception IOException if an input/output error occurs
     * @exception ServletException if a servlet exception occurs
     */
    public ActionForward perform(ActionMapping         mapping,
                                 ActionForm            form,
                                 HttpServletRequest    request,
                                 HttpServletResponse   response) throws IOException, ServletException
    {
        SessionProperties props = (SessionProperties)request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
	    UserProfileForm uf = (UserProfileForm)form;

	    String submitType = uf.getSubmitType();
        
        //** check authorization
        if(!props.getCueAAAInterface().isAuthorized("user.remote"))
        {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED,"Not Authorized");
            return null;
        }

	    uf.setSubmitType("");		// Reset the form's intent flag

	    // SAVE relies on an earlier RECONFIGURE having stored a RemoteUser on the form.
	    if(submitType.equals("SAVE"))
	    {
	    	performSave(uf, props, request);
	    }
	    else if(submitType.equals("RECONFIGURE"))
	    {
            try
            {
                // The audit entry is written before the load, so an attempt on a missing user is
                // still recorded.
                GUIAccounting.auditExec(props.getCueAAAInterface(),
                    PAGE + ": User: " + uf.getUserId());

                doFormInitialization(uf, request);		
            }
            catch (AesopEntityException e)
            {
                // Initialization failed, return to the main display
                // and reset the display
                Trace.log_str(Trace.user_ref, 2, T_READ, e.getMessage());
                // When the load fails, the page is told to refresh the main window and report the
                // missing id. It forwards to "missingObject" instead of "profile".
                request.setAttribute("refreshmainwindow", "true");
                request.setAttribute("missinguser", "true");
                request.setAttribute("uniqueid", uf.getUserId());
                return mapping.findForward("missingObject");
            }
        }

        return mapping.findForward("profile");
    }

    /**
     * Initialize the ActionForm bean.
     *
     * @param uf      The ActionForm for this request (if any)
     * @param request The HTTP request we are processing
     */
    private void doFormInitialization(UserProfileForm uf, HttpServletRequest request) throws AesopEntityException
    {
        RemoteUser user;

        Trace.log_str(Trace.user_ref, 2, T_READ, "Initializing form");

        // Find the remote user entity in the database
        ArrayList users = UserHelper.getUsers(2,
                                        uf.getUserId(),
                                        0, 
                                        4);
                    
        // An empty result is raised as an exception so that perform routes it to the
        // missing-object page.
        if(users.size() == 0)
            throw new AesopEntityException(0, "Remote user " + uf.getUserId() + " does not exist");
            
        // Only the first match is used.
        user = (RemoteUser)users.get(0);
        Trace.log_str(Trace.user_ref, 2, T_READ, "DB read successful");

        //** Build the the form values from the entity.
        uf.setFirstName(user.getGivenName());
        uf.setLastName(user.getSurName());
        uf.setDisplayName(user.getDisplayName());
        uf.setCustomPE(user.getPrimaryExtension());
        uf.setLocationID(user.getLocationId());
        
        //get the abbreviation for the location
        String abbr = "";
        // If the location lookup fails, the abbreviation stays empty and the form still loads.
        try
        {
            AesopRemoteLocation loc = AesopLocationHelper.getLocationById(user.getLocationId());
            abbr = loc.getAbbreviation();
        }
        catch(AesopEntityException e)
        {
            Trace.log_str(Trace.user_ref, 2, T_SAVE, "AesopEntityException: " + e.getMessage());
        }    
                    

        uf.setLocationAbbr(abbr);
        // Type 0 makes a later save resolve the location by id unless the user switches to
        // abbreviation.
        uf.setLocationType(0); //location specified by id

        // Keep a handle to the entity on the form.  This will allow stuff like delete to be called
        uf.setAesopEntity(user);
    }

    /**
     * Use the data in the ActionForm to update the database.
     *
     * @param uf      The ActionForm for this request (if any)
     * @param props   The session properties
     * @param request The HTTP request we are processing
     */
    private void performSave(UserProfileForm uf,
                                    SessionProperties props,
                                    HttpServletRequest request)
    {
        request.getSession();
        MessageResources resources = getResources();
        boolean refreshmain = false;
        String feedback = "";
        // The entity stored by doFormInitialization; the change check and setAttributes below both
        // use it.
        RemoteUser user = (RemoteUser)uf.getAesopEntity();

        HashMap attrs = new HashMap(10);
       
        // Locations
        if(uf.getLocationType() == 1) //specified by abbreviation, must find the id
        {
            AesopRemoteLocation loc = null;
            try
            {
                loc = AesopLocationHelper.getLocationByAbbreviation(uf.getLocationAbbr());
            }
            catch(AesopEntityException e)
            {
                Trace.log_str(Trace.user_ref, 2, T_SAVE, "AesopEntityException: " + e.getMessage());
            }
            // As in the add action, a lookup exception and a missing match both return before any
            // change or audit.
            if(loc == null)
            {
                feedback = resources.getMessage("profile.remote.users.loc.id.illegal");
                request.setAttribute("feedback", feedback);
                return;
            }
            uf.setLocationID(loc.getId());
        }
        else //specified by ID, must find the abbreviation to display it
        {
            //get the abbreviation
            String abbr = "";
            // On the id path the lookup only refreshes the shown abbreviation. A failure leaves it
            // empty, and the save still goes ahead with the id.
            try
            {
                AesopRemoteLocation loc = AesopLocationHelper.getLocationById(uf.getLocationID());
                abbr = loc.getAbbreviation();
            }
            catch(AesopEntityException e)
            {
                Trace.log_str(Trace.user_ref, 2, T_SAVE, "AesopEntityException: " + e.getMessage());
            }    
            uf.setLocationAbbr(abbr);
        }
        
        attrs.put("givenName",uf.getFirstName());
        attrs.put("surName",uf.getLastName());
        attrs.put("displayName",uf.getDisplayName());
        attrs.put("primaryExtension",uf.getCustomPE());
        attrs.put("locationId",uf.getLocationID());

        //see if we need to refresh the main window
        if(!uf.getDisplayName().equals(user.getDisplayName()) ||
           !uf.getCustomPE().equals(user.getPrimaryExtension()) ||
           !uf.getLocationID().equals(user.getLocationId()))
        {
            // Only display name, extension and location trigger a refresh; name-only edits do not.
            // The form values must not be null, since equals is called on them.
            refreshmain = true;
        }

        // The change check above reads the entity's current values, so it must stay ahead of
        // setAttributes.
        Trace.log_str(Trace.user_ref, 2, T_SAVE, "Going to DB");
        try 
        {
            // Make the changes, and save to the DB
            user.setAttributes(attrs);
            
            // Record the change in the audit log
            GUIAccounting.auditConfig(props.getCueAAAInterface(),
                PAGE + ": Save: " + uf.getUserId() + 
                ": First Name: " + uf.getFirstName() + 
                ": Last Name: " + uf.getLastName() +
                ": Display Name: " + uf.getDisplayName() +
                ": Extension: " + uf.getCustomPE() +
                ": Location: " + uf.getLocationID());

            // The success message replaces any earlier feedback.
            feedback = resources.getMessage("operation.save.success");
            
            // Make the main window refresh its user listing
            if(refreshmain)
            {
                Trace.log_str(Trace.user_ref, 2, T_SAVE, "Refreshing main window");
                request.setAttribute("refreshmainwindow", "true");
            }

            Trace.log_str(Trace.user_ref, 2, T_SAVE, "Save successful");
        } 
        catch (AesopEntityException e) 
        {
            int errorCode = e.getErrorCode();
            
            // The failure audit records only the page and user id.
            GUIAccounting.auditConfigFail(props.getCueAAAInterface(),
                PAGE + ": Save: " + uf.getUserId(),
                e.getMessage());

            // User save failure
            Trace.log_str(Trace.user_ref, 2, T_SAVE, "Error: " + errorCode + " " + e.getMessage());
            // The same code-to-message mapping as in the add action, without the two codes that
            // only apply to creation.
            if (errorCode == AesopError.USER_LOCATION_ID_DOES_NOT_EXIST_ERROR) 
                feedback += resources.getMessage("profile.remote.users.loc.id.illegal");
            else if (errorCode == AesopError.USER_PRIMARY_EXTN_EXISTS_ERROR) 
                feedback += resources.getMessage("profile.remote.users.pri.extn.dup");
            else if (errorCode == AesopError.USER_INVALID_EXTN_LENGTH_ERROR) 
                feedback += e.getMessage();
            else if (errorCode == AesopError.USER_LOCATION_ID_LOCAL) 
                feedback += resources.getMessage("profile.remote.users.loc.id.local");
            else if (errorCode == AesopError.USER_LOCATION_ID_NOT_ENABLED) 
                feedback += resources.getMessage("profile.remote.users.loc.disabled", uf.getLocationID());
            else 
                feedback += "AesopEntityException: " + e.getMessage();
            
        }
        
        // Have a message or warning to display on the screen we return?
        request.setAttribute("feedback", feedback);
    }

} // RemoteUserProfileAction {}
