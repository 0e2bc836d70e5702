/*
 * Drives the phone-screen location search, keeping its state in a LocationSearchForm. doPerform
 * reads the form's submitType and then clears it. It either changes the page or search type and
 * redraws, or hands off to number search, name search, remote directory lookup or add-user. The
 * search helpers store entities in the form and set pageType 1 to show results. When there is
 * nothing to show, they call setFeedbackMaterials, which switches to pageType 2 with a message and
 * an OK link back into this action. performAddUser appends the chosen result to the form's
 * selected list and ends by throwing VVRedirectingTrap to the form's ok page.
 */
package com.cisco.aesop.voiceview.framework.broadcast;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.voiceview.core.LocationUtils;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVActionBase;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;
import com.cisco.aesop.voiceview.framework.common.VVGatewayDirLookup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class LocationSearchAction extends VVActionBase {

    /**
     * Session attirbutes.
       "LocationSearchForm" of class LocationSearchForm
     */

    @Override
    public VVPhoneLayerBase doPerform(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response, SessionProperties sessionProperties) throws IOException, ServletException, VVRedirectingTrap {
		// The cast requires the mapping to bind this action to a LocationSearchForm.
		LocationSearchForm form = (LocationSearchForm)actionForm;
		
    	// A layer is built for each request from the phone type and resources. Every path either
    	// returns it or throws.
    	LocationSearchPhoneLayer phoneLayer = LocationSearchPhoneLayer.createPhoneLayer(sessionProperties.getPhoneType(), sessionProperties.getResources());
		
    	//--------- Process submit type ----------
    	// page types: 0 = search, 1 = results, 2 = feedback
    	String submitType = form.getSubmitType();
    	// After the clear, a later request that sets no submitType matches none of the branches
    	// below and just redraws the current page.
    	form.setSubmitType(null);
    	
    	// RECONFIGURE drops the results and input and returns to the search page. NUMBER and NAME
    	// only change the search type and leave the page as it is.
    	if ("RECONFIGURE".equals(submitType)){
    		form.resetSearchResults();
    		form.setPageType(0);
    	}
    	else if ("NUMBER".equals(submitType)){
    		form.setSearchType(LocationSearchForm.SEARCH_NUMBER);
    	}
    	else if ("NAME".equals(submitType)){
    		form.setSearchType(LocationSearchForm.SEARCH_NAME);
    	}
    	else if ("BACK".equals(submitType)){
    		form.setPageType(0);
    	}
    	else if ("SEARCHNUMBER".equals(submitType)){
    		return performSearchNumber(form, phoneLayer, sessionProperties, form.getExtension());
    	}
    	else if ("SEARCHNAME".equals(submitType)){
    		return performSearchName(form, phoneLayer, sessionProperties, form.getSpelling());
    	}
    	else if ("SEARCHRESULTS".equals(submitType)){
    		// this is a navigation request only
    		form.setPageType(1);
    	}
    	else if ("ADDUSER".equals(submitType)){
    		return performAddUser(mapping, form, request, response, phoneLayer, sessionProperties);
    	}
        else if ("GLOBAL".equals(submitType)) {
            // The flag is set before the lookup and is not cleared in this class.
            form.setStateOfDoingRemoteLookup(true);
            return performRemoteLookup(form, request, phoneLayer, sessionProperties);
        }
    	return phoneLayer;
    }

    
    /**
     * Creates the form on first use under the session attribute "LocationSearchForm", so later
     * calls with the same session get the same instance.
     */
    public static LocationSearchForm getForm(HttpSession session){
    	// retrieve the LocationSearchForm object for this session
		LocationSearchForm form = (LocationSearchForm) session.getAttribute("LocationSearchForm");
        if (form == null) {
        	form = new LocationSearchForm();
            session.setAttribute("LocationSearchForm", form);
        }
        return form;
    }
    
    /**
     * The OK link always returns with BACK, which shows page 0. The message key depends on whether
     * there were too many results or none.
     */
    private void setFeedbackMaterials(SessionProperties sessionProperties, LocationSearchForm form, boolean bTooMany) {
        VVMessageResources resources = sessionProperties.getResources();

        form.setPageType(2);
        form.setFeedbackOkUrl("/broadcast/LocationSearch.do?submitType=BACK");
        form.setFeedbackReasonTooMany(bTooMany);

        if (bTooMany) {
            form.setFeedback(resources.getMessage("searchresults.toomany"));
        }
        else {
            form.setFeedback(resources.getMessage("searchresults.noresults"));
        }
    }

    /**
     * The caller picks the message key and the submitType of the OK link. For example, ("sr.err2",
     * "SEARCHRESULTS") gives the link "/broadcast/LocationSearch.do?submitType=SEARCHRESULTS".
     */
    private void setFeedbackMaterials(SessionProperties sessionProperties, LocationSearchForm form, String errorTextKey, String okUrl) {
        VVMessageResources resources = sessionProperties.getResources();

        form.setPageType(2);
        form.setFeedback(resources.getMessage(errorTextKey));
        form.setFeedbackOkUrl("/broadcast/LocationSearch.do?submitType="+okUrl);
        form.setFeedbackReasonTooMany(false);
    }

    private VVPhoneLayerBase performSearchNumber(LocationSearchForm form, LocationSearchPhoneLayer phoneLayer, SessionProperties sessionProperties, String extension) throws IOException, ServletException, VVRedirectingTrap {
        Trace.log_str(Trace.ENT_VMAIL, 2, 0, "Going to location number search entered: "+extension);

        AesopEntity[] results = null;
        // bRet is 0 for no match and 1 for one match.
        int bRet = 0;
        
        try {
            AesopRemoteLocation loc = AesopLocationHelper.getLocationById(extension);
            // A disabled location, or one with an empty VPIM broadcast id, counts as no match.
            if ( loc != null && loc.isEnabled() && loc.getVpimBroadcastId().length() > 0 ) {
                bRet = 1;

                results = new AesopEntity[1];
                results[0] = loc;
            }
        }
        catch (AesopEntityException e) {
            e.printStackTrace();
            Trace.log_str(Trace.ENT_LOOKUP, 2, 0,
                        "Location lookup failed for "+extension+"::"+e.toString());
            setFeedbackMaterials(sessionProperties, form, false);
            form.setSearchResults(null);
            return phoneLayer;
        }

        if (bRet == 0) {
            // No local match: without a directory but with UMG functionality, address a temporary location
            if (VVGatewayDirLookup.getConfig() == -1 && 
                    VVGatewayDirLookup.hasUmgFunctionality()) {
                Trace.log_str(Trace.ENT_LOOKUP, 2, 0,
                            "UMG reg is enabled, but no local match & RL, addressing to "+extension);

                results = new AesopEntity[1];
                try {
                    // If the create call succeeds, this created entity is the single result. Any
                    // exception resets results to null, so the form stores null.
                    results[0] = AesopLocationHelper.create(extension, 16384, null);

                    form.setPageType(1);
                }
                catch (Exception e) {
                    Trace.log_str(Trace.ENT_LOOKUP, 2, 0,
                                "Unable to create a TEMP_LOCATION for "+extension+"::"+e.toString());

                    // give up here
                    results = null;
                    setFeedbackMaterials(sessionProperties, form, false);
                }
            }
            else {
                setFeedbackMaterials(sessionProperties, form, false);
            }
        }
        else if (bRet < 0) {
            setFeedbackMaterials(sessionProperties, form, true);
        }
        else {
            // found at least one
            form.setPageType(1);
        }

        // Runs on every path that did not hit the lookup exception, including the null case.
        // performAddUser later searches this array.
        form.setSearchResults(results);

        return phoneLayer;
    }
    
    private VVPhoneLayerBase performSearchName(LocationSearchForm form, LocationSearchPhoneLayer phoneLayer, SessionProperties sessionProperties, String name) throws IOException, ServletException, VVRedirectingTrap {
        Trace.log_str(Trace.ENT_VMAIL, 2, 0, "Going to name search entered: "+name);

        // do the search
        AesopEntity[] results = LocationUtils.getMatchingLocations(name);

        // At most 20 results are shown. For example, 0 gives no-results feedback, 21 gives
        // too-many feedback, and 1 to 20 are listed. In both feedback cases the form keeps its
        // previous results.
        if (results.length == 0) {
            setFeedbackMaterials(sessionProperties, form, false);
        }
        else if (results.length > 20) {
            setFeedbackMaterials(sessionProperties, form, true);
        }
        else {
            form.setPageType(1);
            form.setSearchResults(results);
        }

        return phoneLayer;
    }
    
    private VVPhoneLayerBase performRemoteLookup(LocationSearchForm form, HttpServletRequest request, LocationSearchPhoneLayer phoneLayer, SessionProperties sessionProperties) {
        // only do lookup on number not on name basis
        if (form.getSearchType() != LocationSearchForm.SEARCH_NUMBER) {
            setFeedbackMaterials(sessionProperties, form, false);
            Trace.log_str(Trace.ENT_LOOKUP, 2, 0, "Location remote lookup by name is not supported");
            return phoneLayer;
        }

        // This field is filled by the form's copyOverDialedPatternForGlobalSearch and stays null
        // until that method or the reset method runs.
        String patternForLookup = form.getDialedPatternForGlobalSearch();

        if (patternForLookup == null || patternForLookup.length() == 0) {
            setFeedbackMaterials(sessionProperties, form, false);
            Trace.log_str(Trace.ENT_LOOKUP, 2, 0, "no search pattern was given, empty return");
        }
        else {
            Trace.log_str(Trace.ENT_LOOKUP, 2, 0, "Going to location number remote lookup entered: "+patternForLookup);

            // do the search
            LinkedList directoryResults = VVGatewayDirLookup.lookupLocation(patternForLookup);

            if (directoryResults == null || directoryResults.size() == 0) {
                setFeedbackMaterials(sessionProperties, form, false);
                Trace.log_str(Trace.ENT_LOOKUP, 2, 0, "nothing returned from searching "+patternForLookup);
            }
            else {

                // Only the first directory entry is kept. For example, three returned entries give
                // one result, and the rest of the list is cleared.
                AesopEntity[] results = new AesopEntity[1];
                results[0] = (AesopEntity) directoryResults.get(0);

                directoryResults.clear();

                form.setPageType(1);
                form.setSearchResults(results);
            }
        }

        return phoneLayer;
    }

    private VVPhoneLayerBase performAddUser(ActionMapping mapping, LocationSearchForm form, HttpServletRequest request, HttpServletResponse response, LocationSearchPhoneLayer phoneLayer, SessionProperties sessionProperties) throws IOException, ServletException, VVRedirectingTrap {
        // The uniqueId is matched against each entity's normalized key, first in the selected list
        // and then in the current results.
        AesopEntity[] results = form.getSearchResults();
        ArrayList selectedListForAddUser        = form.getSelectedList();
        String uniqueIdOfEntityLocatedForAddUser = form.getUniqueId();

        // The flag is set before the duplicate check, so it stays set on both exits.
        form.setStateOfAddingSelectedUser(true);


        // check if the user has already selected this one
        for (int i = 0; i < selectedListForAddUser.size(); i++) {
            // An entity that is already selected gets the sr.err2 feedback, with an OK link back
            // to the results page.
            if ( uniqueIdOfEntityLocatedForAddUser.equals(VVGatewayDirLookup.getNormalizedAesopEntityKey((AesopEntity)selectedListForAddUser.get(i))) ) {
                // indicate that user has already been added before

                setFeedbackMaterials(sessionProperties, form, "sr.err2", "SEARCHRESULTS");
                return phoneLayer;
            }
        }

        // search in original array
        for (int i =0; i < results.length; i++) {

            if ( uniqueIdOfEntityLocatedForAddUser.equals(VVGatewayDirLookup.getNormalizedAesopEntityKey(results[i])) ) {
                Trace.log_str(Trace.ENT_VMAIL, 2, 0, "Adding to results: "+results[i]);

                // put it into the selected results list
                selectedListForAddUser.add(results[i]);

                // mark the added entity as cached
                VVGatewayDirLookup.setTempToCached(results[i]);

                break;
            }
        }

        // Apart from the duplicate case, the method ends by throwing this trap with the form's ok
        // page name and never returns normally.
        throw new VVRedirectingTrap(form.getOkPageName());
    }

}
