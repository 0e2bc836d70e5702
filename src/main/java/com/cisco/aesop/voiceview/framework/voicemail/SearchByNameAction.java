package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.entity.user.ExternalUser;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.core.VVDialByName;
import com.cisco.aesop.voiceview.core.VVException;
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

public class SearchByNameAction extends VVActionBase{

	public static SearchForm getForm(HttpSession session) {
		SearchForm form = (SearchForm)session.getAttribute("SearchForm");
		if (form == null) {
			//	session has just started, allocate formbean
			form = new SearchForm();
			session.setAttribute("SearchForm", form);
		}
		return(form);
	}

	/**
	 * Handles all "search by name" requests.
	 */
	@Override
	public VVPhoneLayerBase doPerform(ActionMapping _mapping, ActionForm _form,
			HttpServletRequest _request, HttpServletResponse _response,
			SessionProperties _sessionProps) throws IOException, ServletException, VVRedirectingTrap {
		//	Values needed by this method
		SearchForm searchForm = (SearchForm)_form;
		SearchPhoneLayer phoneLayer =
			SearchPhoneLayer.createPhoneLayer(
				_sessionProps.getPhoneType(),
				_sessionProps.getResources());
		String submitType = searchForm.getSubmitType();

		searchForm.setSubmitType(null);
		
		
		if ("RECONFIGURE".equals(submitType)) {
			searchForm.resetSearchResults();
		}
		else
		if ("NUMBER".equals(submitType)) {
			if (searchForm.getExtension().length() > 31) {
				searchForm.setExtension(searchForm.getExtension().substring(0,31));
			}
			//	0 = number search
			searchForm.setSearchType(0);
		}
		else
		if ("NAME".equals(submitType)) {
			if (searchForm.getSpelling().length() > 31) {
				searchForm.setSpelling(searchForm.getSpelling().substring(0,31));
			}
			//	1 = name search
			searchForm.setSearchType(1);
		}
		else
		if ("SEARCH".equals(submitType)) {
			performSearch(_mapping, searchForm, _request, _response, phoneLayer, _sessionProps);
		}
		else
		if ("GLOBAL".equals(submitType)) {
			performRemoteLookup(_mapping, searchForm, _request, _response, phoneLayer, _sessionProps);
		}
		else
		if ("SEARCHRESULTS".equals(submitType)) {
		    phoneLayer.setDecisionFlag(1);
		}
		else
		if ("ADDUSER".equals(submitType)) {
			performAddUser(_mapping, searchForm, _request, _response, phoneLayer, _sessionProps);
		}
		
		return phoneLayer;
	}

    private void setFeedbackMaterials(SessionProperties _sessionProps, SearchPhoneLayer _pLayer, SearchForm _sForm, boolean isTooMany)
    {
    	VVMessageResources msgr = _sessionProps.getResources();
        _pLayer.setDecisionFlag(2);            
        _sForm.setFeedbackReasonTooMany(isTooMany);
        _sForm.setSearchResults(null, null);
        if (isTooMany) _pLayer.setFeedback(msgr.getMessage ("searchresults.toomany"), "/voicemail/searchByName.do");
        else _pLayer.setFeedback(msgr.getMessage ("searchresults.noresults"), "/voicemail/searchByName.do");
    }
    
    private void setFeedbackMaterials(SessionProperties _sessionProps, SearchPhoneLayer _pLayer, SearchForm _sForm, boolean clearOldResult, String msgkey, String returnTo)
    {
    	VVMessageResources msgr = _sessionProps.getResources();
        _pLayer.setDecisionFlag(2);            
        _sForm.setFeedbackReasonTooMany(false);
        if (clearOldResult) _sForm.setSearchResults(null, null);
        _pLayer.setFeedback(msgr.getMessage (msgkey), "/voicemail/searchByName.do?submitType=" + returnTo);
    }

	/**
	 * Submit type == search
	 */
	private VVPhoneLayerBase performSearch(
		ActionMapping _mapping,
		SearchForm _searchForm,
		HttpServletRequest _request,
		HttpServletResponse _response,
		SearchPhoneLayer _pLayer,
		SessionProperties _props)
		throws IOException, ServletException, VVRedirectingTrap {
			
		if (_searchForm.isDoingRemoteLookup())
		{
			_searchForm.setSearchResults(null, null);
			_searchForm.setStateOfDoingRemoteLookup(false);
		}
		
		_searchForm.setStateOfAddingSelectedUser(false);
		
		if (_searchForm.getSearchType() == 0)
		{
			return performSearchHelper(_mapping, _searchForm, _request, _response, _pLayer, _props, _searchForm.getExtension(), false);
		}else{
			return performSearchHelper(_mapping, _searchForm, _request, _response, _pLayer, _props, _searchForm.getSpelling(), true);
		}
	}

    private VVPhoneLayerBase performSearchHelper(
       ActionMapping _mapping,
       SearchForm _searchForm,
       HttpServletRequest _request,
       HttpServletResponse _response,
       SearchPhoneLayer _pLayer,
       SessionProperties _props,
       String _dialedPattern,
       boolean _isNameSearch)
      throws IOException, ServletException, VVRedirectingTrap {
    	
	    Trace.log_str(Trace.ENT_VMAIL, 2, 0, "Going to name/number search entered: " + _dialedPattern);
		String subscribersMailboxName = _props.getPersonalMailbox().getMailboxOwner();
		subscribersMailboxName = subscribersMailboxName.substring(subscribersMailboxName.lastIndexOf('/') + 1);
		VVDialByName mvd = new VVDialByName(subscribersMailboxName, _searchForm.getAllowExternalNumbers());
	
		int results = 0;
		try {
			results = mvd.getNumberOfMatches(_dialedPattern, _isNameSearch);
		} catch (VVException e) {
            e.printStackTrace();
		}
	
		Trace.log_str(Trace.ENT_VMAIL, 2, 0, results + " results");
		
		if (results == 0) {
			if ((!_isNameSearch) && (VVGatewayDirLookup.getConfig() == -1) && (VVGatewayDirLookup.hasUmgFunctionality())){
	            Trace.log_str(Trace.ENT_LOOKUP, 2, 0, "UMG reg is enabled, but no local match & RL, addressing to " + _dialedPattern);
				if (resolveUmgBlindAddressing(_dialedPattern, _searchForm, _pLayer)){
					return _pLayer;
				}
			}
            //  inform the user that there are no results
			setFeedbackMaterials(_props, _pLayer, _searchForm, false);
		}
		else if (results < 0 ) {
			//	inform the user that there are too many results
			setFeedbackMaterials(_props, _pLayer, _searchForm, true);
		}
		else { //add results to form
			ArrayList aList = mvd.getMatches();
			//	strip off orphaned results.
			//  orphaned results are those that contain a synched location ID but if the location does not exist
			stripOffOrphans(aList);
	        if (aList.size() > 0)
	        {
				_searchForm.setSearchResults(VVGatewayDirLookup.ArrayList2AesopEntityArray(aList));
				_pLayer.setDecisionFlag(1);
	        }else{
				setFeedbackMaterials(_props, _pLayer, _searchForm, false);
	        }
		}
		
		return _pLayer;
	}
    
    /**
     * Removes remote users and blind addresses from the result list whose location
     * doesn't exist in the database or is disabled.
     * Other entities are kept.
     * 
     * @param al the matches to filter, changed in place
     */
    private static void stripOffOrphans(ArrayList al){
    	AesopEntity e;
    	int type;
    	String loc;
    	for (int i = al.size() - 1; i >= 0; i--){
    		e = (AesopEntity)al.get(i);
    		type = e.getType();
    		if ((type == 2) || (type == 4)){
    			//	remote user
    			loc = ((RemoteUser) e).getLocationId();
    		}else if (type == 128){
    			//	blind address
    			loc = ((AesopBlindAddress) e).getLocationId();
    		}else{
    			//	no location to check for other types of entities
    			loc = null;
    		}
    		Trace.log_str(Trace.ENT_VMAIL, 2, 0, "The location of the matching entity is " + loc);
    		if (loc != null){
    			AesopRemoteLocation arl = null;
    			
    			try{
    				arl = AesopLocationHelper.getLocationById(loc);
    			}catch(AesopEntityException aee){
    				//	The location doesn't exist in database
    				arl = null;
    			}
    			if ((arl == null) || (!arl.isEnabled())){
    				//	The location doesn't exist or it's disabled
    				al.remove(i);
    				Trace.log_str(Trace.ENT_VMAIL, 2, 0, "Removed " + e.getId());
    			}
    		}
    	}
    }

	private VVPhoneLayerBase performRemoteLookup(ActionMapping _mapping, SearchForm _searchForm, HttpServletRequest _request,
			HttpServletResponse _response, SearchPhoneLayer _pLayer, SessionProperties _props) throws IOException,
			ServletException, VVRedirectingTrap
	{
		_searchForm.setStateOfDoingRemoteLookup(true);
		return performRemoteLookupHelper(_mapping, _searchForm, _request, _response, _pLayer, _props);
	}
	
	private AesopBlindAddress handlePrefixOnlyMatch(AesopRemoteLocation _loc, String _dialedPattern) throws AesopEntityException {
		AesopBlindAddress ret = null;
		//	1. We'd take the blind address as a candidate only if it isn't the location's prefix
		if (!_dialedPattern.equals(_loc.getPhonePrefix())){
			//	1-1. Change its cached flag to be cached
			VVGatewayDirLookup.setTempToCached(_loc);
			String lid = _loc.getId();
			String prefix = _loc.getPhonePrefix();
			int egPos = prefix.length();
			String ext = _dialedPattern.substring(egPos);
			ret = new AesopBlindAddress(lid, ext);
			Trace.log_str(Trace.ENT_LOOKUP, 2, 0, "Matched prefix " + prefix + "::(loc,ext)=(" + lid + ',' + ext + ')');
		}
		return ret;
	}

	/**
	 * 	Moves the remote lookup matches into the user and location lists. Local users are
	 * 	skipped unless a number search matches a local user's phone number, and entities
	 * 	already in the previous results are skipped.
	 * 
	 * @return the number of RemoteUser instances that were in the matches
	 */
	private int composeNewResultSet(LinkedList _matches, AesopEntity [] _oldResults, boolean _isNameSearch, String _itPatt, ArrayList _users, ArrayList _locations) {
		RemoteUser user;
		AesopEntity e;
		Object o;
		String uid;
		String extSeq;
		String lid;
		String myLid = VVGatewayDirLookup.getLocalLocationId();
		boolean foundDup;
		int ret = 0;
		while (_matches.size() > 0){
			foundDup = false;
			//	Handle the results by its type
			o = _matches.remove(0);
			if (o instanceof RemoteUser){
				++ret;
				user = (RemoteUser) o;
				uid = user.getId(); 
				extSeq = user.getPrimaryExtension();
				lid = user.getLocationId();
				//	Skip all local users
				if (lid.equals(myLid)){
					if (_isNameSearch){
						Trace.log_str(Trace.ENT_LOOKUP, 2, 0, uid + " is from local location, ignore it");
						continue;
					}
					if ((o = VVGatewayDirLookup.getPhoneNumberMatchedLocalUser(_itPatt, user)) == null){
						Trace.log_str(Trace.ENT_LOOKUP, 2, 0, uid + " is from local location, ignore it");
						continue;
					}else{
						//	o now holds a local user
						user = null;
						uid = ((LocalUser) o).getId();
						extSeq = ((LocalUser) o).getPrimaryExtension();
						Trace.log_str(Trace.ENT_LOOKUP, 2, 0, _itPatt + "is a local user phone number to be added, uid=" + uid);
					}
				}
				//	Check if we've handled this UID before:
				for (int j = 0; j < _oldResults.length; ++j){
					e = _oldResults[j];
					//	UID already handled before
					if (e instanceof RemoteUser){
						if ((((RemoteUser) e).getLocationId().equals(lid)) && (((RemoteUser) e).getPrimaryExtension().equals(extSeq))){
							Trace.log_str(Trace.ENT_LOOKUP, 2, 0, uid + " is already in the recipient list, ignore it");
							foundDup = true;
							break;
						}
					}else{
						if (e.getId().equals(uid)){
							Trace.log_str(Trace.ENT_LOOKUP, 2, 0, uid + " is already in the recipient list, ignore it");
							foundDup = true;
							break;
						}
					}
				}
				if (!foundDup){
					Trace.log_str(Trace.ENT_LOOKUP, 2, 0, "Add RemoteUser: " + uid);
					_users.add(o);
				}
			}else if (o instanceof AesopRemoteLocation){
				Trace.log_str(Trace.ENT_LOOKUP, 2, 0, "lookup::added remote location " + ((AesopRemoteLocation) o).getId());
				_locations.add(o);
			}else{
				Trace.log_str(Trace.ENT_LOOKUP, 2, 0, "lookup::got unknown instance, ignore it");
			}
		}
		return ret;
	}
		
	private VVPhoneLayerBase performRemoteLookupHelper(ActionMapping _mapping, SearchForm _searchForm, HttpServletRequest _request,
			HttpServletResponse _response, SearchPhoneLayer _pLayer, SessionProperties _props) throws IOException,
			ServletException, VVRedirectingTrap
	{
		boolean isNameSearch = _searchForm.getSearchType() != 0;
		String dialedPattern = _searchForm.getDialedPatternForGlobalSearch();
		
		//	if the user for some reason didn't enter any search criteria we are done
		
		if ((dialedPattern == null) || (dialedPattern.length() == 0)){
			setFeedbackMaterials(_props, _pLayer, _searchForm, false);
			Trace.log_str(Trace.ENT_LOOKUP, 2, 0, "no search pattern was given, empty return");
			return(_pLayer);
		}
		
		//	1. Get previous results		
		AesopEntity [] oldResults = _searchForm.getSearchResults();
		Trace.log_str(Trace.ENT_LOOKUP, 2, 0, "Previous results count:" + oldResults.length
				+ ", going to name/number remote lookup for:" + dialedPattern
				);
		
		LinkedList matches;
		int newRecipientsBase;

		//	2. Do remote lookup
		if (isNameSearch){
			matches = VVGatewayDirLookup.lookupUserByName(dialedPattern, 11 + oldResults.length);
		}else{
			matches = VVGatewayDirLookup.lookupUserByNumber(dialedPattern);
		}
		
		if ((matches == null) || (matches.size() == 0)){
            //	nothing has been found
			if ((!isNameSearch) && (VVGatewayDirLookup.getDefaultRouteGateway() != 0)){
				//	We do have a reasonable blind address for this number.
				Trace.log_str(Trace.ENT_LOOKUP, 2, 0, "Remote lookup returned nothing but has default-route for " + dialedPattern);
				if (resolveUmgBlindAddressing(dialedPattern, _searchForm, _pLayer)){
					return _pLayer;
				}
			}
			setFeedbackMaterials(_props, _pLayer, _searchForm, false);
			Trace.log_str(Trace.ENT_LOOKUP, 2, 0, "nothing returned from searching " + dialedPattern);
			return(_pLayer);
		}

		Trace.log_str(Trace.ENT_LOOKUP, 2, 0, "Remote lookup returned " + matches.size() + " instance(s) for " + dialedPattern);
		//	Result set to display, composed by previous result and new can-be-added ones.
		ArrayList users = new ArrayList();
		ArrayList locations = new ArrayList();

		try{
			newRecipientsBase = composeNewResultSet(matches, oldResults, isNameSearch, dialedPattern, users, locations);
			if ((!isNameSearch) && (locations.size() == 1) && (newRecipientsBase == 0)){
				AesopRemoteLocation prefixMatchedArl = (AesopRemoteLocation) locations.get(0);
				AesopBlindAddress blindAddr = handlePrefixOnlyMatch(prefixMatchedArl, dialedPattern);
				if (blindAddr != null){
					users.add(blindAddr);
				}else if ((VVGatewayDirLookup.getDefaultRouteGateway() != 0)){
					//	Only the prefix of a remote location matched, so fall back to the default route.
	                Trace.log_str(Trace.ENT_LOOKUP, 2, 0, "Remote lookup returned nothing but has default-route for " + dialedPattern);
					if (resolveUmgBlindAddressing(dialedPattern, _searchForm, _pLayer)){
						return _pLayer;
					}
				}
			}
		}catch(Throwable t){
			users.clear();
			locations.clear();
       		setFeedbackMaterials(_props, _pLayer, _searchForm, false);
       		Trace.log_str(Trace.ENT_LOOKUP, 1, 0, t.toString());
       		return(_pLayer);
		}finally{
			if (matches != null){
				matches.clear();
			}
		}
    	//	If each one of the results is invalid
		if (users.size() == 0){
   			setFeedbackMaterials(_props, _pLayer, _searchForm, false);
   			Trace.log_str(Trace.ENT_LOOKUP, 2, 0, "all are invalid or duplicated, nothing will be returned for " + dialedPattern);
		}
		//	After all, if the number matched enough users to let us hit the max (10)
		else if (users.size() > 10){
   			setFeedbackMaterials(_props, _pLayer, _searchForm, true);
   			Trace.log_str(Trace.ENT_VMAIL, 2, 0, users.size() + " results from searching " + dialedPattern);
		}
		//	Have something to display, this may include blind addresses and remote locations
		else{
    		{
    			Trace.log_str(Trace.ENT_LOOKUP, 2, 0, "Remote lookup returned " + users.size() + " user(s) for " + dialedPattern);
    		}
   			_searchForm.setSearchResults(VVGatewayDirLookup.ArrayList2AesopEntityArray(users), VVGatewayDirLookup.ArrayList2AesopEntityArray(locations));
   			_pLayer.setDecisionFlag(1);
		}
        users.clear();
        locations.clear();
		return(_pLayer);
	}

    /**
     * Inserts a single blind address for the dialed pattern in the search result.
     * @param _dialedPattern  the pattern to address
     * @param _searchForm
     * @param _pLayer
     * @return   true if we can display the views now
     */
	private boolean resolveUmgBlindAddressing(String _dialedPattern, SearchForm _searchForm, SearchPhoneLayer _pLayer) {
		try{
			AesopEntity [] results = new AesopEntity[1];
			results[0] = new AesopBlindAddress(_dialedPattern, false); 		
			_searchForm.setSearchResults(results, null);
			_pLayer.setDecisionFlag(1);
	        return true;
		}catch(Throwable t){
			Trace.log_str(Trace.ENT_LOOKUP, 1, 0, t.toString());
	        return false;
		}
	}

	private VVPhoneLayerBase performAddUser(
		ActionMapping _mapping,
		SearchForm _searchForm,
		HttpServletRequest _request,
		HttpServletResponse _response,
		SearchPhoneLayer _pLayer,
		SessionProperties _props)
		throws IOException, ServletException, VVRedirectingTrap {

		AesopEntity addme = null;
		AesopEntity [] aList = _searchForm.getSearchResults();
		ArrayList uList = _searchForm.getSelectedList();
		String toBeAdded = _searchForm.getUniqueId();
		
		AesopEntity e;
		int externalNumberCount = 0;
	
	    _searchForm.setStateOfAddingSelectedUser(true);
	    
		for (int i = 0; i < aList.length; ++i){
			e = aList[i];
			if (toBeAdded.equals(VVGatewayDirLookup.getNormalizedAesopEntityKey(e))){
				addme = e;
				break;
			}
		}
		if (addme == null){
			Trace.log_str(Trace.ENT_VMAIL, 2, 0, "No search result matches: " + toBeAdded);
			setFeedbackMaterials(_props, _pLayer, _searchForm, false);
			return _pLayer;
		}
	    
	    if (_searchForm.getDisallowEntities() != null){
    		for (int i = 0; i < _searchForm.getDisallowEntities().length; ++i){
    		    e = _searchForm.getDisallowEntities()[i];
    		    if (toBeAdded.equals(VVGatewayDirLookup.getNormalizedAesopEntityKey(e))){
    	            Trace.log_str(Trace.ENT_VMAIL, 2, 0, "Disallowing addition to results: " + toBeAdded + ' ' + e);
    	            setFeedbackMaterials(_props, _pLayer, _searchForm, false, _searchForm.getDisallowEntitiesErrorMessage(), "SEARCHRESULTS");
    	            return _pLayer;
    		    }
    		}           
	    }
        
		//	1. Check if this is a already added entity in the recipient list.
		for (int i = 0; i < uList.size(); ++i){
			e = (AesopEntity) uList.get(i);
			if (toBeAdded.equals(VVGatewayDirLookup.getNormalizedAesopEntityKey(e))){
				Trace.log_str(Trace.ENT_VMAIL, 2, 0, "Already added to results: " + toBeAdded + ' ' + e);
				setFeedbackMaterials(_props, _pLayer, _searchForm, false, "sr.err2", "SEARCHRESULTS");
				return _pLayer;
			}
			else if (e instanceof ExternalUser) {
			    ++externalNumberCount;
			}
		}

		//  2. Check if this is a restricted external number
		if (addme instanceof ExternalUser) {
		    if (isRestrictedNumber(((ExternalUser)addme).getId())) {
	            Trace.log_str(Trace.ENT_VMAIL, 2, 0, "External phone number is restricted: " + ((ExternalUser)addme).getId());
	            setFeedbackMaterials(_props, _pLayer, _searchForm, false, "sr.err4", "SEARCHRESULTS");
	            return _pLayer;
		    }
		}
		
        //  3. Check if there are five or more external numbers in the list already
		if (externalNumberCount >= 5 && addme instanceof ExternalUser) {
            Trace.log_str(Trace.ENT_VMAIL, 2, 0, "Too many external numbers: " + externalNumberCount + ' ' + toBeAdded);
            setFeedbackMaterials(_props, _pLayer, _searchForm, false, "sr.err3", "SEARCHRESULTS");
            return _pLayer;
		}
		
		//  Things we're adding must have an id, location, extSeq.
		VVGatewayDirLookup.setTempUserToCached(addme, _searchForm.getSearchResultsLocations(), false);
		
		//  Convert the cached location info so the entity is addressed as a remote user.
		VVGatewayDirLookup.convertCachedLocationInfoToRemoteUser(addme);
		
		uList.add(addme);

		Trace.log_str(Trace.ENT_VMAIL, 2, 0, "Adding to results: " + addme);
		
		throw new VVRedirectingTrap(_searchForm.getOkPageName());
	}

    private boolean isRestrictedNumber(String addr) {
        String tableName = "";
        boolean result = false;
        try {
            tableName = MailboxManager.getNonSubscriberRestrictionTableName();
            if (tableName.length() > 0) {
                result = RestrictionTable.isRestricted(tableName, addr);
            }
        } catch (ConfigManagerException e) {
            Trace.log_str(Trace.ENT_VMAIL, 2, 0, "Restriction table check error: " + e.getMessage());
        }
        return result;
    }
}
