package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AEUserManipulator;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The action handling the operations relating to selecting groups and
 * local users from the local database from another page.
 */
public class FindUserGroupAction extends Action
{
    /**
	 * Used by <code>Struts</code> to invoke functionality for the
	 * action.  Method called by the servlet container.<p>
	 * 
	 * This uses the submit type to determine what function to
	 * perform.  The valid values follow...<p>
	 * 
	 * SEARCH - Searches based on the filter string.<br>
	 * BACKTOFIND - Returns back to the find page from the results
	 * page.<br>
	 * INPUTONLY - Populates the values for this form.<br>
	 * SEARCHONE - Populates the values for this form.<br>
	 * SEARCHALL - Populates the values for this form.<br>
	 * 
	 *
	 * @param mapping The <code>ActionMapping</code> used to select this instance.
	 * @param form The optional <code>ActionForm</code> bean for this request (if any).
	 * @param request The HTTP request we are processing.
	 * @param response The HTTP response we are creating.
	 * 
	 * @throws IOException Handled by <code>Struts</code>.
	 * @throws ServletException Handled by <code>Struts</code>.
	 * 
	 * @return Defines where to forward after performing this action.
	 */
    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
      throws IOException, ServletException
    {
        // Struts must map this action to a FindUserGroupForm, or the cast throws
        // ClassCastException.
        FindUserGroupForm iform = (FindUserGroupForm)form;

        // Each branch sets the page type used as the forward name at the end. An unmatched submit
        // type keeps whatever page type the form already held.
        if ("SEARCH".equals(iform.getSubmitType()) && "USER".equals(iform.getEntityType())) {
            // Searching only for users..
            performUserGroupSearch(iform, true, false);
        }
        else if ("SEARCH".equals(iform.getSubmitType()) && "GROUP".equals(iform.getEntityType())) {
            // Searching only for groups..
            performUserGroupSearch(iform, false, true);
        }
        else if ("SEARCH".equals(iform.getSubmitType()) && "USERGROUP".equals(iform.getEntityType())) {
            // Searching for users or groups..
            performUserGroupSearch(iform, (iform.getResultsType() != 2), (iform.getResultsType() != 1));
        }
        else if ("BACKTOFIND".equals(iform.getSubmitType())) {
            // Leaving detail page without selecting an item...
            iform.setPageType(iform.getEntityType()); // Point back to our filter screen...
        }
        else if ("INPUTONLY".equals(iform.getSubmitType()) || "SEARCHONE".equals(iform.getSubmitType()) ||
			"SEARCHALL".equals(iform.getSubmitType())) {
            // This only resets the filters and records which entry mode started the search; it
            // does no lookup.
            populateForm(iform);
        }
        // The forward name is the page type, for example "RESULTSUSER" after a user-only search.
        return mapping.findForward(iform.getPageType());
    }

    /**
     * Populates the form with the appropriate values when going into
     * the search page.
     * 
	 * @param iform The form object.
     */
    private void populateForm(FindUserGroupForm iform) {
        iform.setUserId("");
        iform.setName("");
        iform.setExtension("");
        // The search type saved here later decides whether results allow multiple selection
        // ("SEARCHALL").
        iform.setSearchType(iform.getSubmitType());
        iform.setPageType(iform.getEntityType());
    }

    
    /**
     * Performs the search of user and group entries.
     * 
	 * @param iform The form object.
	 * @param userSearch If true, search local users.
	 * @param groupSearch If true, search for local groups.
     */
    private void performUserGroupSearch(FindUserGroupForm iform, boolean userSearch, boolean groupSearch) {
        // Want to search for entries based on what the user
        // entered into the filter string...
        AEUserManipulator userManipulator = new AEUserManipulator(null);
        AEGroupManipulator groupManipulator = new AEGroupManipulator(null);

        try {
            // A fresh list is set before any add, so results from an earlier search on the same
            // form never pile up.
            iform.setSelectedRows(new ArrayList<>());
            if (userSearch) {
                iform.getSelectedRows().addAll(userManipulator.getList(iform.getUserId(),
                  iform.getName(), iform.getExtension()));
            }
            // Users come first, then groups, in one list. The user, name and extension filters are
            // used for both lookups.
            if (groupSearch) {
                iform.getSelectedRows().addAll(groupManipulator.getList(iform.getUserId(),
                  iform.getName(), iform.getExtension(), false));
            }
        }
        catch(AVMException e) {
            Trace.log_str(Trace.grup_ref, 2,
              1, "Error: "+e.getMessage());
            // If the group lookup fails after the user lookup succeeded, the partial user rows are
            // thrown away too.
            iform.setSelectedRows(new ArrayList<>()); // Just in case..
        }
        finally {
            // This runs even after a failure. With the emptied list it hides the Add button, which
            // needs at least one row and "SEARCHALL" mode.
            iform.setShowAddButton((iform.getSelectedRows().size() > 0) && iform.getSearchType().equals("SEARCHALL"));
            iform.setSelectionType(iform.getSearchType().equals("SEARCHALL") ? "multiple" : "none");
            // With USERGROUP, a results type of 1 gives users only, 2 gives groups only, and any
            // other value gives both. The last branch covers user-only searches.
            if (userSearch && groupSearch) {
                iform.setPageType("RESULTSUSERGROUP");
            }
            else if (groupSearch) {
                iform.setPageType("RESULTSGROUP");
            }
            else {
                iform.setPageType("RESULTSUSER");
            }
        }
    }
}
