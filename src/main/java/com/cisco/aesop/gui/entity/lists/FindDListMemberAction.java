/*
 * Serves a find dialog that searches entities by extension, id, name, description or number.
 * perform dispatches on the submit type: the RECONFIGURE variants set the search context and clear
 * the criteria through populateForm before showing the find box, FIND runs performFind and shows
 * the results, and SHOWRESULTS shows the results already stored. performFind picks one search
 * method from findType and stores what it returns in the form's selectedRows. The private-list
 * context adds the user's own lists to ABN and name searches and sets an extra type bit for id,
 * number and description searches. getForm creates the form once per session key and returns that
 * same instance afterwards.
 */
package com.cisco.aesop.gui.entity.lists;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.GlobalSearch;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopQuery;
import com.cisco.aesop.entity.AesopUmgSettings;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.gui.entity.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class FindDListMemberAction extends Action {
	
	public ActionForward perform(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws IOException, ServletException {
        // Look up our datasource bean
        SessionProperties sp =
                (SessionProperties) request.getSession()
                    .getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");

		// Extract attributes we will need
        FindDListChildForm findForm = (FindDListChildForm) form;
        String submitType = findForm.getSubmitType();
        // The submit type is used up here, so a reused form that comes back without a new value
        // falls through to the find box instead of running the search again.
        findForm.setSubmitType("");

        // Constant-first comparisons tolerate a null submit type, which then reaches the find box
        // forward.
        if ("FIND".equals(submitType)) {
            performFind(findForm, sp, request);
            setPagePermissions(findForm, request);
            return mapping.findForward("results");
        } else if ("SHOWRESULTS".equals(submitType)) {
            // Redisplays whatever the last FIND stored, without querying again.
            setPagePermissions(findForm, request);
            return mapping.findForward("results");
        } else if ("RECONFIGURE-PUBLIC_LIST_MEMBERS".equals(submitType)) {
            findForm.setSearchContext(FindDListChildForm.SC_PUBLIC_LIST_MEMBERS);
            populateForm(mapping, findForm, request, response);
        } else if ("RECONFIGURE-PRIVATE_LIST_MEMBERS".equals(submitType)) {
            findForm.setSearchContext(FindDListChildForm.SC_PRIVATE_LIST_MEMBERS);
            populateForm(mapping, findForm, request, response);
        }
		// Both RECONFIGURE branches, as well as empty or unknown submit types, land on the find
		// box.
		return mapping.findForward("findbox");
}

	/**
	 * On first use this creates a form and stores it under the FindDListMemberForm session key, so
	 * later calls in the same session get the same instance with its earlier criteria and results.
	 */
	public static FindDListChildForm getForm(HttpSession session) {
		FindDListChildForm findForm = (FindDListChildForm) session
				.getAttribute("FindDListMemberForm");
		if (findForm == null) {
			findForm = new FindDListChildForm();
			session.setAttribute("FindDListMemberForm", findForm);
		}
		return findForm;
	}
	
	private void populateForm(ActionMapping mapping, FindDListChildForm form, 
	        HttpServletRequest request,
	        HttpServletResponse response) {
        // Get an instance of Resources bundle
        MessageResources messages = getResources();

        // Clear the search fields
        form.setFindType("ABN");
        // Clearing every criterion makes a reopened dialog start blank, with ABN as the default
        // search type.
        form.setFindABN("");
        form.setFindID("");
        form.setFindName("");
        form.setFindDescription("");
        form.setFindNumber("");
        // Only the two member contexts set a prompt; any other context keeps the searchText it
        // already had.
        if (form.getSearchContext() == FindDListChildForm.SC_PUBLIC_LIST_MEMBERS) {
            form.setSearchText(messages.getMessage(
                    "dlist.find.searchtxt"));            
        } else if (form.getSearchContext() == FindDListChildForm.SC_PRIVATE_LIST_MEMBERS) {
            form.setSearchText(messages.getMessage(
                    "oplist.find.searchtxt"));            
        }
	}

    private void setPagePermissions(FindDListChildForm form, HttpServletRequest request) {
        // The select-all control is requested only when the last search produced at least one row.
        if (form.getSelectedRowsCount()>0) {
            request.setAttribute("displayselectall", "true");
        }
    }
    
	private void performFind(
			FindDListChildForm findForm,
			SessionProperties sp,
			HttpServletRequest request) {

        int matches=0;

		ArrayList ablist = null;

		// Results are cleared first, so an unknown findType or a failed query leaves an empty list
		// rather than the previous results.
		findForm.setSelectedRows(new ArrayList());

		try {
			Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY,
                            "Going to DB to find entities");

            // findType is matched exactly against five values; any other value runs no query.
            if ("ABN".equals(findForm.getFindType()))
                findForm.setSelectedRows(doSearchByABN(findForm, sp));
            else if ("ID".equals(findForm.getFindType()))
                findForm.setSelectedRows(doSearchByID(findForm, sp));
            else if ("NAME".equals(findForm.getFindType()))
                findForm.setSelectedRows(doSearchByName(findForm, sp));
            else if ("DESCRIPTION".equals(findForm.getFindType()))
                findForm.setSelectedRows(doSearchByDescription(findForm, sp));
            else if ("NUMBER".equals(findForm.getFindType()))
                findForm.setSelectedRows(doSearchByNumber(findForm, sp));

		} catch (AesopUnsupportedOpException ce) {
		    // Errors are only traced; perform still forwards to the results page, which then shows
		    // no rows.
		    Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY,
		                    "AesopUnsupportedOpException: " + ce.getMessage());
        } catch (AesopEntityException ce) {
		    Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY,
		                    "AesopEntityException: " + ce.getMessage());
        }
	}

	private ArrayList doSearchByABN(FindDListChildForm findForm,
	        SessionProperties sp) throws AesopCollectionException,
	        AesopEntityException, AesopUnsupportedOpException {
	    
	    String[] attrarr = null;
	    Object[] valarr = null;
	    // Entity type flags for the combined extension search
	    int entitytype = 89;

	    // The first query matches primary extensions with type flag 2 and mode 4; the later
	    // queries append their matches to the list it returns.
	    ArrayList ablist = GlobalSearch.getMatchingEntities(
	            new AesopQuery(
	                    2,
	                    "primaryExtension",
	                    findForm.getFindABN(),
	                    4),
	                    null);
	    // The type-128 query runs only when the first one found nothing; for example, if the first
	    // query returns one entity, the method goes straight on to the type-89 query.
	    if (ablist.size() == 0) {
            ablist.addAll(GlobalSearch.getMatchingEntities(
                    new AesopQuery(
                            128,
                            "primaryExtension",
                            findForm.getFindABN(),
                            4),
                    null));
	    }
        // This query always runs, so its matches follow those of whichever earlier query
        // succeeded.
        ablist.addAll(GlobalSearch.getMatchingEntities(
                new AesopQuery(
                        entitytype,
                        "primaryExtension",
                        findForm.getFindABN(),
                        4),
                null));
	   
	    // In the private context, this adds the current user's collections whose number matches,
	    // looked up with the session username.
	    if (findForm.getSearchContext() == FindDListChildForm.SC_PRIVATE_LIST_MEMBERS) {
            ablist.addAll(AesopCollectionHelper.getCollectionByNumber(
                    findForm.getFindABN(),
                    32,
                    sp.getUsername(),
                    null,
                    4));
	    }
        // Nothing found: offer the number as a blind address when UMG is available
        if (ablist.size()==0 && AesopUmgSettings.hasUmgFunctionality()) {
            // A blind address is offered only when every earlier query returned nothing and UMG
            // support is present.
            ablist.add(new AesopBlindAddress(findForm.getFindABN(), false));
        }

	    return ablist;
	}
	
    private ArrayList doSearchByID(FindDListChildForm findForm,
            SessionProperties sp) throws AesopEntityException {
        
        String[] attrarr = null;
        Object[] valarr = null;
        int entitytype = 91;

        if (findForm.getSearchContext() == FindDListChildForm.SC_PRIVATE_LIST_MEMBERS) {
            // In the private context the type becomes 91 | 0x20 = 123; the other contexts keep 91.
            entitytype |= 0x20;
        }
        
        // Unlike the ABN queries, this one passes the session username and uses mode 3.
        ArrayList ablist = GlobalSearch.getMatchingEntities(
                new AesopQuery(
                        entitytype,
                        "id",
                        findForm.getFindID(),
                        sp.getUsername(),
                        3),
                        null);
        
        return ablist;
    }
    
    /**
     * Runs up to five queries in order: givenName, surName, commonName, private lists by
     * commonName (private context only) and displayName. An entity matching several attributes
     * appears once, at its first match.
     */
    private ArrayList doSearchByName(FindDListChildForm findForm,
            SessionProperties sp) throws AesopEntityException, AesopUnsupportedOpException {

        String[] attrarr = null;
        int entitytype1 = 3;
        int entitytype2 = 91;
       
        ArrayList ablist = new ArrayList();

        
        ablist.addAll(GlobalSearch.getMatchingEntities(
                new AesopQuery(
                        entitytype1,
                        "givenName",
                        findForm.getFindName(),
                        3),
                        null));
        ablist.addAll(GlobalSearch.getMatchingEntities(
                new AesopQuery(
                        entitytype1,
                        "surName",
                        findForm.getFindName(),
                        3),
                        null));
        ablist.addAll(GlobalSearch.getMatchingEntities(
                new AesopQuery(
                        entitytype2,
                        "commonName",
                        findForm.getFindName(),
                        3),
                        null));

        // This commonName query with type 32 and the session username runs only in the private
        // context.
        if (findForm.getSearchContext() == FindDListChildForm.SC_PRIVATE_LIST_MEMBERS) {
            ablist.addAll(GlobalSearch.getMatchingEntities(
                    new AesopQuery(
                            32,
                            "commonName",
                            findForm.getFindName(),
                            sp.getUsername(),
                            3),
                            null));
        }
        ablist.addAll(GlobalSearch.getMatchingEntities(
                new AesopQuery(
                        entitytype1,
                        "displayName",
                        findForm.getFindName(),
                        3),
                        null));
            
        
        // The LinkedHashSet drops repeats while keeping first-seen order; whether two results
        // count as the same depends on the entities' equals and hashCode.
        return new ArrayList(new LinkedHashSet(ablist));
    }

    private ArrayList doSearchByNumber(FindDListChildForm findForm,
            SessionProperties sp) throws AesopEntityException {
        
        String[] attrarr = null;
        Object[] valarr = null;
        int entitytype = 91;

        if (findForm.getSearchContext() == FindDListChildForm.SC_PRIVATE_LIST_MEMBERS) {
            // As in doSearchByID, the private context widens the type from 91 to 123.
            entitytype |= 0x20;
        }
        ArrayList ablist = GlobalSearch.getMatchingEntities(
                new AesopQuery(
                        entitytype,
                        "primaryExtension",
                        findForm.getFindNumber(),
                        sp.getUsername(),
                        3),
                        null);

        return ablist;
    }
    
    private ArrayList doSearchByDescription(FindDListChildForm findForm,
            SessionProperties sp) throws AesopEntityException {
        
        String[] attrarr = null;
        Object[] valarr = null;
        int entitytype = 91;

        if (findForm.getSearchContext() == FindDListChildForm.SC_PRIVATE_LIST_MEMBERS) {
            // As in doSearchByID, the private context widens the type from 91 to 123 before the
            // description query.
            entitytype |= 0x20;
        }
        ArrayList ablist = GlobalSearch.getMatchingEntities(
                new AesopQuery(
                        entitytype,
                        "description",
                        findForm.getFindDescription(),
                        sp.getUsername(),
                        3),
                        null);

        return ablist;
    }

}
