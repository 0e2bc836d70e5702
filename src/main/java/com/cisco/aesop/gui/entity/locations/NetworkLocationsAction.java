/*
 * Handles every request of the network locations page, using the form's one-shot jump value to
 * pick an action: open a blank or loaded location profile, add, save, delete checked rows, or set
 * the local location id. Add and save share the location profile page and both copy the form's
 * AVMLocation into a twelve-key attribute map for the location helper. Save writes through the
 * entity that the earlier modify request stored in the form, so a modify must come before a save.
 * Delete and the local-id change fall through to a reload of the table, which is skipped only when
 * GUI_TABLE_PROPERTY is "true".
 */
package com.cisco.aesop.gui.entity.locations;

import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.gui.entity.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Displays all of the configured locations in a table format.
 * Locations may be added, modified and deleted.
 * Also able to specify which locally-configured location 
 * id the system uses.
 */
public class NetworkLocationsAction extends Action {
    
    /**
     * Page label that starts every audit record written by this action, followed by the operation
     * and the location id.
     */
    private static String PAGE = "Configure > Network Locations";

    /**
     * Returns null after sending a 401 when the user lacks "network.location" authorization, so no
     * forward runs in that case.
     */
    public ActionForward perform(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
    throws IOException, ServletException
    {

        SessionProperties prop = (SessionProperties)
                request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        MessageResources resources = getResources();
        String jsMode = request.getParameter("GUI_TABLE_PROPERTY");
        NetworkLocationsForm myForm = (NetworkLocationsForm) form;
        // Appending "" turns a null jump value into the text "null", which matches no branch and
        // leads straight to the table reload.
        String jumpTo = myForm.getJumpTo() + "";

        // Clears the jump value so a later request on the same form does not repeat the action.
        myForm.setJumpTo(null);

        if (!prop.getCueAAAInterface().isAuthorized("network.location")) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED,
                               "Not Authorized");
            return null;
        }

        // Starts a new location with a reset form and an AVMLocation holding its field defaults,
        // such as extension lengths 2 to 15.
        if (jumpTo.equalsIgnoreCase("addPopup")) {
            myForm.resetForm();
            myForm.setLocation(new AVMLocation());
            return mapping.findForward("locationProfile");
        } else if (jumpTo.equalsIgnoreCase("modify")) {
            // Keeps both the helper entity and its AVMLocation copy in the form: the copy feeds
            // the profile fields and the entity is what performSave writes to.
            try {
                myForm.resetForm();
                AesopRemoteLocation aesopLoc =
                    AesopLocationHelper.getLocationById(myForm.getLocationId());
                myForm.setLocationEntity(aesopLoc);
                myForm.setLocation(new AVMLocation(aesopLoc));
                GUIAccounting.auditExec(prop.getCueAAAInterface(),
                         PAGE+": Edit: "+myForm.getLocationId());
            } catch (AesopEntityException aee) {
                GUIAccounting.auditExecFail(prop.getCueAAAInterface(),
                         PAGE+": Edit: "+myForm.getLocationId(),
                         aee.getMessage());
                request.setAttribute("feedback", aee.getMessage());
                request.setAttribute("refreshmainwindow", "true");
                // On a failed lookup the profile still opens, but with a blank location and the
                // error shown as feedback.
                myForm.setLocation(new AVMLocation());
            }
            // Set on both the success and failure paths so the profile page opens in modify mode.
            request.setAttribute("modifyLocation", "true");
            return mapping.findForward("locationProfile");
        } else if (jumpTo.equalsIgnoreCase("delete")) {
            // No return here: after deleting, control falls through to the table reload so removed
            // rows vanish.
            performDelete(myForm, prop, request);
        } else if (jumpTo.equalsIgnoreCase("SAVE_LOCAL_LOCATION_ID")) {
            try {
                // Also falls through to the reload, so the local location dropdown shows the
                // stored value.
                AesopLocationHelper.setLocalLocation(myForm.getLocalLocationId());
                request.setAttribute("feedback", resources.getMessage("operation.save.success"));
                request.setAttribute("refreshmainwindow", "true");
                GUIAccounting.auditConfig(prop.getCueAAAInterface(),
                		PAGE+": Set Local: "+myForm.getLocalLocationId());
            } catch (AesopEntityException aee) { 
                GUIAccounting.auditConfigFail(prop.getCueAAAInterface(),
                		PAGE+": Set Local: "+myForm.getLocalLocationId(),
						aee.getMessage());
                request.setAttribute("feedback", "Error: "+aee.getMessage());
            }
        } else if (jumpTo.equalsIgnoreCase("add")) {
            // Add and save both return to the profile page so feedback or a confirmation prompt
            // can be shown there.
            performAdd(myForm, prop, request);
            return mapping.findForward("locationProfile");
        } else if (jumpTo.equalsIgnoreCase("save")) {
            performSave(myForm, prop, request);
            return mapping.findForward("locationProfile");
        }
        
        // Load list from database unless GUI_TABLE_PROPERTY is "true"
        if (jsMode == null || !jsMode.equalsIgnoreCase("true")) {
            GUIAccounting.auditExec(prop.getCueAAAInterface(), PAGE);
            initForm(myForm, request);
        }

        return mapping.findForward("networkLocations");
    }    
    
    /*
     *  Fill the form with the configured locations and the local location id.
     */
    private void initForm(NetworkLocationsForm form, HttpServletRequest request) {
        // Locations table
        try {
            // The checkbox selection is cleared before each reload so a past delete selection is
            // not reused.
            form.setLocationsCheck(new String[0]);
            // If loading fails only the stack trace is printed and the form keeps whatever
            // location list it held before.
            form.setAllLocations( AesopLocationHelper.getAllConfigLocations() );
        } catch(AesopEntityException ane) {
            // Unimportant
            ane.printStackTrace();
        }
        
        // Local location id dropdown
        try {
            // With no local location configured the dropdown gets an empty string instead of an
            // error.
            form.setLocalLocationId(AesopLocationHelper.getLocalLocationId());
        } catch (AesopEntityException ane) {
            //-- just in case there isn't one
            form.setLocalLocationId("");    
        }
    }
  
    /**
     * Runs in two passes when conflicts exist: the first sets a confirmation prompt and returns,
     * and the second, with confirmShow true, skips the check and creates.
     */
    private void performAdd(NetworkLocationsForm form, SessionProperties prop, HttpServletRequest request)
    {
        MessageResources resources = getResources();

        String locId = form.getLocation().getId();

        // Should we do the conflict check?
        if (!form.getConfirmShow()) {
            // Not overriding so check for a conflict....
            try {
                // A null or empty result means no conflict; an exception here is only traced, and
                // the add goes ahead.
                ArrayList idList = AesopLocationHelper.getConflictingLocations(locId);
                if (idList != null) {
                    int i;
                    int length = idList.size();
                    // The capacity of six characters per id is only an initial size; the buffer
                    // grows if ids are longer.
                    StringBuffer ids = new StringBuffer(length * 6);
                    // Joins ids with ", " between them, so ["A", "B"] gives "A, B".
                    for (i = 0; i < length; i++) {
                        // Prepend one or more entries with a comma separator
                        ids.append( ((i == 0)? "":", ") + idList.get(i) );
                    }
            
                    if (length > 0) {
                        // The joined ids fill the placeholder in the conflict message shown to the
                        // user.
                        String msg = resources.getMessage("network.locations.conflict.msg", ids);
                        form.setConfirmShow(true);
                        form.setConfirmPrompt(msg);
                        form.setConfirmResult(false);
                        // Nothing is written here; the method returns and waits for the user to
                        // confirm.
                        form.setConfirmParameterValue("ADD"); // So we know if the user confirmed adding the location
                        return;
                        
                    } 
                }
    
            } catch(AesopEntityException ane) {
                // Unimportant
                Trace.log_str(Trace.location_ref, 1, 0, "AesopEntityException: " + ane.getMessage());   
            }
            Trace.log_str(Trace.location_ref, 1, 0, "No conflicts detected");
        }

        // Make the call (either the user confirmed or no conflict was detected)
        Trace.log_str(Trace.location_ref, 1, 0, "Calling entitymanager API");
        
        // Reset so the next add starts with a fresh conflict check.
        form.setConfirmShow(false);
          
        AVMLocation newLoc = form.getLocation();
        // Maps form fields to the helper's attribute keys; the name goes under "description" and
        // the calling prefix under "callNumOptDigits".
        HashMap<String, Object> writeMap = new HashMap<String, Object>( 12 );
        
        writeMap.put("abbreviation", newLoc.getAbbreviation());                          // string
        writeMap.put("description", newLoc.getName());                             // string
        writeMap.put("domain", newLoc.getDomainName());                               // string
        writeMap.put("phonePrefix", newLoc.getPhonePrefix());                            // string
        writeMap.put("vpimBroadcastId", newLoc.getBroadcastVpimId());                          // string
        writeMap.put("callNumOptDigits", newLoc.getCallingPrefix());                   // string
        writeMap.put("minExtnDigits", new Integer(newLoc.getMinExtLength()));         // Integer
        writeMap.put("maxExtnDigits", new Integer( newLoc.getMaxExtLength()));         // Integer
        writeMap.put("outboundEncoding", new Integer( newLoc.getVmEncoding()));           // Integer
        // Only the value 1 becomes true; any other integer, such as 0 or 2, is stored as false.
        writeMap.put("sendSpokenName", new Boolean(newLoc.getSendSpokenName()==1));      // Boolean
        writeMap.put("sendVCard",  new Boolean(newLoc.getSendvCardInfo()==1));         // Boolean
        writeMap.put("isEnabled", new Boolean(newLoc.getEnabled()==1));               // Boolean

        try {

            // Check for any cached (entries)
            AesopRemoteLocation cachedLoc = null;
            // An exception from this lookup leaves cachedLoc null, so no delete runs and create is
            // tried directly.
            try { 
            	cachedLoc = AesopLocationHelper.getLocationById(locId, 4096);
            }
            catch (AesopEntityException e) {
                Trace.log_str(Trace.location_ref, 1, 0, "cached location found with location id " + locId);
            }
            // An existing entry with this id is deleted before the create, so the create does not
            // meet it.
            if (cachedLoc != null) {
                // Cached entry found
                AesopLocationHelper.delete(locId);
            }

            // Call create.
           AesopLocationHelper.create(locId, writeMap);

            // Location created
            request.setAttribute("refreshmainwindow", "true");
            // Closing the popup and refreshing the main window are set only on success or on error
            // code 33.
            request.setAttribute("closewindow", "true");
            GUIAccounting.auditConfig(prop.getCueAAAInterface(),
                       PAGE+": Add location: "+locId
                                    +": Name: "+newLoc.getName()
                                    +": Abbreviation: "+newLoc.getAbbreviation()
                                    +": Domain Name: "+newLoc.getDomainName()
                                    +": Phone Prefix: "+newLoc.getPhonePrefix()
                                    +": VPIM Broadcast ID: "+newLoc.getBroadcastVpimId()
                                    +": Calling Rule Prefix: "+newLoc.getCallingPrefix()
                                    +": Min Extension Length: "+newLoc.getMinExtLength()
                                    +": Max Extension Length: "+newLoc.getMaxExtLength()
                                    +": Voice Mail Encoding: "+newLoc.getVmEncoding()
                                    +": Send Spoken Name: "+newLoc.getSendSpokenName()
                                    +": Send vCard: "+newLoc.getSendvCardInfo()
                                    +": Enabled: "+newLoc.getEnabled());

            Trace.log_str(Trace.location_ref, 1, 0, "Add successful");
                  
        } catch(AesopEntityException aee) {
            GUIAccounting.auditConfigFail(prop.getCueAAAInterface(),
                    PAGE+": Add: "+locId,
                    aee.getMessage());
            Trace.log_str(Trace.location_ref, 1, 0, "AesopEntityException: "+aee.getMessage());
            // Code 32 gets a localized duplicate-id message; code 33 also refreshes and closes the
            // popup; any other code shows the raw exception text.
            if(aee.getErrorCode() == 32) {
                request.setAttribute("feedback", resources.getMessage("network.locations.id.duplicate"));
            } else if(aee.getErrorCode() == 33) {
                request.setAttribute("refreshmainwindow", "true");
                request.setAttribute("feedback", aee.getMessage());
                request.setAttribute("closewindow", "true");                
            } else {
                request.setAttribute("feedback", aee.getMessage());
            }
                   
        } catch(BadSyntaxException bse) {
            GUIAccounting.auditConfigFail(prop.getCueAAAInterface(),
                    PAGE+": Add: "+locId,
                    bse.getMessage());
            Trace.log_str(Trace.location_ref, 1, 0, "BadSyntaxException: "+bse.getMessage());
            request.setAttribute("feedback",bse.getMessage());
        }  
        
    }
      
    /**
     * Writes the same attribute map as performAdd, but through the entity stored by the earlier
     * modify request instead of creating a new one.
     */
    private void performSave(NetworkLocationsForm form,
                             SessionProperties prop,
                             HttpServletRequest request)
    {
        MessageResources resources = getResources();
        
        AVMLocation newLoc = form.getLocation();
        HashMap<String, Object> writeMap = new HashMap<String, Object>( 12 );

        writeMap.put("abbreviation", newLoc.getAbbreviation());                          // string
        writeMap.put("description", newLoc.getName());                             // string
        writeMap.put("domain", newLoc.getDomainName());                               // string
        writeMap.put("phonePrefix", newLoc.getPhonePrefix());                            // string
        writeMap.put("vpimBroadcastId", newLoc.getBroadcastVpimId());                          // string
        writeMap.put("callNumOptDigits", newLoc.getCallingPrefix());                   // string
        writeMap.put("minExtnDigits", new Integer(newLoc.getMinExtLength()));         // Integer
        writeMap.put("maxExtnDigits", new Integer( newLoc.getMaxExtLength()));         // Integer
        writeMap.put("outboundEncoding", new Integer( newLoc.getVmEncoding()));           // Integer
        writeMap.put("sendSpokenName", new Boolean(newLoc.getSendSpokenName()==1));      // Boolean
        writeMap.put("sendVCard",  new Boolean(newLoc.getSendvCardInfo()==1));         // Boolean
        writeMap.put("isEnabled", new Boolean(newLoc.getEnabled()==1));               // Boolean

        try {
            // Uses the form's stored entity; a save without a prior modify has no entity from this
            // action to write to.
            form.getLocationEntity().setAttributes(writeMap);
            GUIAccounting.auditConfig(prop.getCueAAAInterface(),
                    PAGE+": Add location: "+newLoc.getId()
                                 +": Name: "+newLoc.getName()
                                 +": Abbreviation: "+newLoc.getAbbreviation()
                                 +": Domain Name: "+newLoc.getDomainName()
                                 +": Phone Prefix: "+newLoc.getPhonePrefix()
                                 +": VPIM Broadcast ID: "+newLoc.getBroadcastVpimId()
                                 +": Calling Rule Prefix: "+newLoc.getCallingPrefix()
                                 +": Min Extension Length: "+newLoc.getMinExtLength()
                                 +": Max Extension Length: "+newLoc.getMaxExtLength()
                                 +": Voice Mail Encoding: "+newLoc.getVmEncoding()
                                 +": Send Spoken Name: "+newLoc.getSendSpokenName()
                                 +": Send vCard: "+newLoc.getSendvCardInfo()
                                 +": Enabled: "+newLoc.getEnabled());
            request.setAttribute("feedback", resources.getMessage("operation.save.success"));
            request.setAttribute("refreshmainwindow", "true");
           
        } catch(AesopEntityException aee) {
            GUIAccounting.auditConfigFail(prop.getCueAAAInterface(),
                    PAGE+": Save: "+newLoc.getId(),
                    aee.getMessage());
            
            // On code 33 the main window is refreshed as well as showing the message; other codes
            // only show feedback.
            if(aee.getErrorCode() == 33) {
                request.setAttribute("refreshmainwindow", "true");
            }            
            request.setAttribute("feedback",aee.getMessage());
        } 

        // Keeps the profile page in modify mode whether or not the save worked.
        request.setAttribute("modifyLocation", "true");
    }
 
    /**
     * Deletes each listed location whose id was checked and collects one error line per failure
     * for a single feedback message.
     */
    private void performDelete(NetworkLocationsForm form,
            SessionProperties prop,
            HttpServletRequest request)
    {
        request.getSession();
        MessageResources resources = getResources();
        String errorMsg = "";
        
        // The set collapses duplicate checked ids, so each location is deleted at most once.
        HashSet<String> checkedLoc =
            new HashSet<String>(form.getLocationsCheck().length);
        for (int i = 0; i < form.getLocationsCheck().length; i++) {
            checkedLoc.add(form.getLocationsCheck()[i]);
        }

        AesopRemoteLocation loc = null;
        ArrayList allLocs = form.getAllLocations();
        for (int i = 0; i < allLocs.size(); i++) {
            // Stops early once every checked id has been matched, so the rest of the list is not
            // scanned.
            if (checkedLoc.isEmpty()) {
                break;
            }
            loc = (AesopRemoteLocation) allLocs.get(i);
            if (checkedLoc.contains(loc.getId())) {
                // The id is removed before the delete, so a failed delete is not retried for a
                // later entry.
                checkedLoc.remove(loc.getId());
                try {
                    loc.delete();
                    GUIAccounting.auditConfig(prop.getCueAAAInterface(),
                            PAGE+": Delete: "+loc.getId());
                    // Removing the row shifts the next entry into index i; the decrement makes the
                    // loop visit it. For example, with [A, B, C] and B checked, B is removed at
                    // i=1 and C is then at index 1.
                    allLocs.remove(i);
                    i--;
                } catch (AesopEntityException e) {
                    GUIAccounting.auditConfigFail(prop.getCueAAAInterface(),
                            PAGE+": Delete: "+loc.getId(),
                            e.getMessage());
                    Trace.log_str(Trace.location_ref, 4, 0, "Error: " + e.getErrorCode() + " "+ e.getMessage());
                    // A failed location stays in the list; "\\n" in the Java source puts a
                    // backslash and an n in the text, not a line break.
                    errorMsg = errorMsg + loc.getId() + ": " + e.getMessage() + "\\n";
                }
            }
        }
        
        // Feedback is set only when at least one delete failed; full success leaves no message.
        if (errorMsg.length() != 0 ) {
            request.setAttribute("feedback", resources.getMessage("error.del.failed") + "\\n\\n" + errorMsg);
        }
        
    }/* end performDelete */ 
}
