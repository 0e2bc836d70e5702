package com.cisco.aesop.gui.entity.users;

import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopEntityUtils;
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
 * Creates a remote user from a UserProfileForm. Every authorized request forwards to "profile",
 * whether it succeeds or fails.
 */
public class AddRemoteUserAction extends Action
{
    private static String PAGE    = "Configure > Remote Users > Add";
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
        // The session must hold SessionProperties under this key, or the authorization check below
        // throws.
        SessionProperties props = (SessionProperties)request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
	    UserProfileForm uf = (UserProfileForm)form;

	    // Read before the reset below, because the reset clears the form field. It must not be
	    // null, since equals is called on it.
	    String submitType = uf.getSubmitType();
        
        //** check authorization
        if(!props.getCueAAAInterface().isAuthorized("user.remote"))
        {
            // The error is written straight to the response, so a null forward tells Struts not to
            // forward.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED,"Not Authorized");
            return null;
        }
        
	    // Cleared before dispatch; the branches below act on the local copy.
	    uf.setSubmitType("");		// Reset the form's intent flag

        // Any submit type other than ADD or RECONFIGURE just redisplays the profile page.
        if(submitType.equals("ADD"))
        {
            performAddUser(uf, props, request);
        }
        else if(submitType.equals("RECONFIGURE"))
        {
            doFormInitialization(uf, request);
        }
        return mapping.findForward("profile");
    }

    /**
     * Initialize the ActionForm bean.
     *
     * @param uf      The ActionForm for this request (if any)
     * @param request The HTTP request we are processing
     */
    private void doFormInitialization(UserProfileForm uf, HttpServletRequest request)
    {
        // reset the form
        uf.resetForm();
    }

    /**
     * Use the data in the ActionForm to add a new remote user.
     *
     * @param uf      The ActionForm for this request (if any)
     * @param props   The session properties
     * @param request The HTTP request we are processing
     */
    private void performAddUser(UserProfileForm uf,
                                        SessionProperties props,
                                        HttpServletRequest request)
    {
        request.getSession();
        MessageResources resources = getResources();
        String feedback = "";
        RemoteUser user;
        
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
            // A lookup exception and a missing match are treated the same. The method returns
            // before anything is created or audited.
            if(loc == null)
            {
                feedback = resources.getMessage("profile.remote.users.loc.id.illegal");
                request.setAttribute("feedback", feedback);
                return;
            }
            // The resolved id overwrites the form's id, so both the attributes and the audit line
            // carry it.
            uf.setLocationID(loc.getId());
        }
        
        attrs.put("givenName",uf.getFirstName());
        attrs.put("surName",uf.getLastName());
        attrs.put("displayName",uf.getDisplayName());
        attrs.put("primaryExtension",uf.getCustomPE());
        attrs.put("locationId",uf.getLocationID());
        
        Trace.log_str(Trace.user_ref, 2, T_SAVE, "Going to DB");
        try 
        {
            user = (RemoteUser)UserHelper.create(uf.getUserId(), 2, attrs);	// Add to the DB as a remote user
            
            // The audit entry is written only after create returns without an exception.
            GUIAccounting.auditConfig(props.getCueAAAInterface(),
                PAGE + ": Add: " + uf.getUserId() + 
                ": First Name: " + uf.getFirstName() + 
                ": Last Name: " + uf.getLastName() +
                ": Display Name: " + uf.getDisplayName() +
                ": Extension: " + uf.getCustomPE() +
                ": Location: " + uf.getLocationID());

            // Make the main window refresh its user listing
            request.setAttribute("refreshmainwindow", "true");
        } 
        catch (AesopEntityException e) 
        {
            int errorCode = e.getErrorCode();
            
            // The failure audit records only the page and user id, not the field values.
            GUIAccounting.auditConfigFail(props.getCueAAAInterface(),
                PAGE + ": Add: " + uf.getUserId(),
                e.getMessage());
            
            // Add failed; alert the user.
            Trace.log_str(Trace.user_ref, 2, T_SAVE, "Error: " + errorCode + " " + e.getMessage());
            // Known error codes map to message keys; unknown ones show the raw exception text.
            // Code 226 shows the exception's own message, and 234 inserts the location id.
            // Feedback starts empty, so += is plain assignment here.
            if (errorCode == AesopError.USER_UID_EXISTS_ERROR) 
                feedback += resources.getMessage("profile.remote.users.id.duplicate");
            else if (errorCode == AesopError.USER_MAXLIMIT_REACHED_ERROR) 
                feedback += resources.getMessage("profile.remote.users.max",
                                                 "" + AesopEntityUtils.getMaxRemoteUsers());
            else if (errorCode == AesopError.USER_LOCATION_ID_DOES_NOT_EXIST_ERROR) 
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

            // Show the error on the screen when we return
            request.setAttribute("feedback", feedback);
        }
    }

} // AddRemoteUserAction {}
