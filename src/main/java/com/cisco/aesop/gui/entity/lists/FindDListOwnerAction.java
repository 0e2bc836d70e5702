/*
 * Serves a Struts find page that searches for entities that could own a distribution list, keeping
 * its state in a FindDListChildForm. perform reads and clears the form's submit type. It then does
 * one of three things: runs a search and shows the results view, re-shows the current results, or
 * blanks the search fields and shows the find box. performFind picks one of four search helpers by
 * the form's find type, and each helper builds one or more AesopQuery predicates over the typed
 * value and passes them to GlobalSearch. The found entities become the form's selected rows, which
 * setPagePermissions reads afterwards to decide whether the results page offers select-all.
 */
package com.cisco.aesop.gui.entity.lists;

import com.cisco.aesop.CollectionManager.GlobalSearch;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopQuery;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.gui.entity.Trace;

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

/**
 * Action that finds the entities that may own a distribution list.
 */
public class FindDListOwnerAction extends Action
{
    /**
     * FIND and SHOWRESULTS both end on the results forward, FIND only after a fresh search.
     * RECONFIGURE-PUBLIC_LIST_OWNERS blanks the fields first. Any other value, including null or
     * an empty string, just returns the find box with the form unchanged.
     */
    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) throws IOException, ServletException
    {
        HttpSession session = request.getSession();
        FindDListChildForm findListForm = (FindDListChildForm) form;
        String submitType = findListForm.getSubmitType();
    
        //
        // Clear this variable for the next page
        findListForm.setSubmitType("");
    
        if ("FIND".equals(submitType))
        {
            performFind(mapping, findListForm, request, response);
            // Runs after the search so the select-all flag reflects the new row count rather than
            // the previous one.
            setPagePermissions(findListForm, request);
            return mapping.findForward("results");
        }
        else if ("SHOWRESULTS".equals(submitType))
        {
            setPagePermissions(findListForm, request);
            return mapping.findForward("results");
        }
        
        if ("RECONFIGURE-PUBLIC_LIST_OWNERS".equals(submitType))
        {
            // Only this reconfigure path sets the search context to 20, and it does so before
            // blanking the search fields.
            findListForm.setSearchContext(20);
            populateForm( mapping, findListForm, request, response );
        }
        return mapping.findForward("findbox");
    }
    
    /**
     * Get the owner find form for the current session, creating it if missing.
     * 
     * @param session the HttpSession where the FindDListChildForm will be stored.
     * @return the FindDListChildForm
     */
    public static FindDListChildForm getForm(HttpSession session)
    {
        // The form is kept in the session under the FindDListOwnerForm key, so it and its search
        // results carry across requests of the same session.
        FindDListChildForm prefs = (FindDListChildForm) session.getAttribute("FindDListOwnerForm");
    
        // Creates and stores an empty form on first use, so callers get a form rather than null.
        if (prefs == null)
        {
            prefs = new FindDListChildForm();
            session.setAttribute("FindDListOwnerForm", prefs);
        }
        return prefs;
    }

    private void populateForm(ActionMapping mapping, FindDListChildForm findListForm, HttpServletRequest request,
            HttpServletResponse response)
    {
        // Resets to the ID search type and blanks every search field, ABN included, so the find
        // box opens empty.
        findListForm.setFindType("ID");
        findListForm.setFindABN("");
        findListForm.setFindID("");
        findListForm.setFindName("");
        findListForm.setFindDescription("");
        findListForm.setFindNumber("");

    }
    
    private void setPagePermissions(FindDListChildForm findListForm, 
                                    HttpServletRequest request)
    {
        // Select-all is offered only when the last search returned at least one row; with no rows
        // the attribute stays unset.
        if(findListForm.getSelectedRowsCount() > 0)
        {
            request.setAttribute("displayselectall", "true");
        }
    }


    /**
     * Clears the previous results first, then runs the search that matches the form's find type.
     * An unknown find type leaves the rows as the empty list set here. A search exception is only
     * traced, so the rows also stay empty and the user sees no results rather than an error.
     * Returns null on every path.
     */
    public ActionForward performFind(ActionMapping mapping, FindDListChildForm findListForm, 
                                     HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        ArrayList foundResults = null;
        int selectedRowsCount = 0;

        // Indicate that there are no selected rows
        findListForm.setSelectedRows(new ArrayList());

        try
        {
            Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, "Going to DB to find entities");
            if ("ID".equals(findListForm.getFindType()))
            {
                findListForm.setSelectedRows(doSearchByID(findListForm));
            }
            else if ("NAME".equals(findListForm.getFindType()))
            {
                findListForm.setSelectedRows(doSearchByName(findListForm));
            }
            else if ("DESCRIPTION".equals(findListForm.getFindType()))
            {
                findListForm.setSelectedRows(doSearchByDescription(findListForm));
            }
            else if ("NUMBER".equals(findListForm.getFindType()))
            {
                findListForm.setSelectedRows(doSearchByNumber(findListForm));
            }
        }
        catch (AesopUnsupportedOpException e)
        {
            Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, "AesopUnsupportedOpException: " + e.getMessage());
        }
        catch (AesopEntityException e)
        {
            Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, "AesopEntityException: " + e.getMessage());
        }
        return null;
    }

    /**
     * Searches the id field for the typed ID, using the same leading and trailing AesopQuery
     * arguments (9 and 3) as the description and number searches; the second GlobalSearch argument
     * is null.
     */
    private ArrayList doSearchByID(FindDListChildForm findListForm)
        throws AesopEntityException
    {
        AesopQuery queryPredicate = null;
        queryPredicate = (new AesopQuery(9,
                                         "id",
                                         findListForm.getFindID(),
                                         3));
        return GlobalSearch.getMatchingEntities(queryPredicate, null);
    }

    /**
     * Runs four separate searches on the typed name, over givenName, surName, commonName and
     * displayName, and joins their results in that order. commonName uses 9 as its first argument,
     * while the other three use 1. An exception from any one query abandons the whole search and
     * reaches performFind.
     */
    private ArrayList doSearchByName(FindDListChildForm findListForm)
        throws AesopEntityException, AesopUnsupportedOpException
    {
        ArrayList resultEntities = new ArrayList();

        AesopQuery queryPredicate = null;

        queryPredicate = (new AesopQuery(1,
                                         "givenName",
                                         findListForm.getFindName(),
                                         3));

        // addAll keeps entities found by more than one query; the duplicates are dropped only when
        // the set is built at the end.
        resultEntities.addAll(GlobalSearch.getMatchingEntities(queryPredicate, null));

        queryPredicate = (new AesopQuery(1,
                                         "surName",
                                         findListForm.getFindName(),
                                         3));

        resultEntities.addAll(GlobalSearch.getMatchingEntities(queryPredicate, null));

        queryPredicate = (new AesopQuery(9,
                                         "commonName",
                                         findListForm.getFindName(),
                                         3));

        resultEntities.addAll(GlobalSearch.getMatchingEntities(queryPredicate, null));

        queryPredicate = (new AesopQuery(1,
                                         "displayName",
                                         findListForm.getFindName(),
                                         3));

        resultEntities.addAll(GlobalSearch.getMatchingEntities(queryPredicate, null));

        // An entity that matches several names is listed once, at its first match.
        return new ArrayList(new LinkedHashSet(resultEntities));
    }

    /**
     * Searches the primaryExtension field for the typed number; the matches go straight into the
     * form's rows.
     */
    private ArrayList doSearchByNumber(FindDListChildForm findListForm)
        throws AesopEntityException
    {
        AesopQuery queryPredicate = null;
        queryPredicate = (new AesopQuery(9,
                                         "primaryExtension",
                                         findListForm.getFindNumber(),
                                         3));
        return GlobalSearch.getMatchingEntities(queryPredicate, null);
    }

    /**
     * Searches the description field for the typed text; the matches go straight into the form's
     * rows.
     */
    private ArrayList doSearchByDescription(FindDListChildForm findListForm)
        throws AesopEntityException
    {
        AesopQuery queryPredicate = null;
        queryPredicate = (new AesopQuery(9,
                                         "description",
                                         findListForm.getFindDescription(),
                                         3));
        return GlobalSearch.getMatchingEntities(queryPredicate, null);
    }

}
