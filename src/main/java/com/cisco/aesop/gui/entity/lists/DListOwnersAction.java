/*
 * Drives the edit-members page of a public distribution list as a Struts action. perform reads the
 * submit type from the DListProfileForm and runs at most one change: removing checked members,
 * adding members picked on the find page, or adding one non-subscriber. It then reloads the form
 * before forwarding to the members page. The form carries state across requests: populateForm
 * fills the member list and the allow-add/allow-remove flags, and the change methods rely on that
 * list and those flags later. Every write is also gated by mayChangeChildren and audited through
 * GUIAccounting, and failures reach the page through the request attribute feedback.
 */
package com.cisco.aesop.gui.entity.lists;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopList;
import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.gui.entity.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Implements logic of changing owners of a public distribution list
 */
public class DListOwnersAction extends Action {

    /**
     * Prefix for every audit record this action writes; each call appends the operation and the
     * list or owner key.
     */
    private static String PAGE = "Voice Mail > Distribution Lists > Public > Edit Owners";

    public DListOwnersAction() {
        super();
    }

    @Override
    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {

        SessionProperties mSessionProperties = (SessionProperties) request.getSession().getAttribute(
                "com.cisco.aesop.gui.subsystem.SessionProperties");
        DListProfileForm mForm = (DListProfileForm) form;

        String subType = mForm.getSubmitType();
        // Cleared right after being read; an empty, null or unknown type matches no branch and the
        // page is forwarded without reloading the form.
        mForm.setSubmitType("");

        // Each change branch reloads the form afterwards, so the page shows the owners as they now
        // stand and the flags are recomputed for the next request.
        if ("RECONFIGURE".equals(subType)) {
            populateForm(mForm, mSessionProperties, request);
        } else if ("REMOVEOWNERS".equals(subType)) {
            performRemoveChildren(mForm, mSessionProperties, request);
            populateForm(mForm, mSessionProperties, request);
        } else if ("ADDOWNERS".equals(subType)) {
            performAddOwners(mForm, mSessionProperties, request);
            populateForm(mForm, mSessionProperties, request);
        }

        return mapping.findForward("ownerslist");
    }

    /**
     * Tells whether the logged in user may change the owners of the given list
     */
    private boolean mayChangeChildren(AesopList list, SessionProperties session) throws LoginException,
            AesopCollectionException {
        // True for a user with the public-lists permission or an owner of the list; the ownership
        // lookup runs only if the permission check fails.
        return session.getCueAAAInterface().isAuthorized("voicemail.lists.public")
                || list.isOwner(session.getCueAAAInterface().getLocalUser());
    }

    /**
     * Initializes the fields in a DListProfileForm
     */
    private void populateForm(DListProfileForm mForm, SessionProperties session, HttpServletRequest request) {
        AesopList list = (AesopList) mForm.getAesopEntity();

        GUIAccounting.auditExec(session.getCueAAAInterface(), PAGE + ": Edit: " + mForm.getId());

        Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, "Populating Form");

        try {
            // Owners are stored in the form's member list, so getMemberCount and
            // performRemoveChildren work on owners here.
            mForm.setMembers(list.getOwners(null));
            Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY,
                    "Owners: " + mForm.getMemberCount());

            // Same test as mayChangeChildren; the result is kept in the form flags that the add
            // and remove methods check on a later request.
            if (session.getCueAAAInterface().isAuthorized("voicemail.lists.public")
                    || list.isOwner(session.getCueAAAInterface().getLocalUser())) {
                mForm.setAllowAddChild(true);
                mForm.setAllowRemoveChild(true);
                mForm.setSelectionType("multiple");
            } else {
                mForm.setAllowAddChild(false);
                mForm.setAllowRemoveChild(false);
                mForm.setSelectionType("none");
            }

            // An empty owner list leaves nothing to remove, so removal is turned off while adding
            // stays allowed.
            if (mForm.getMemberCount() == 0) {
                mForm.setAllowRemoveChild(false);
                mForm.setSelectionType("none");
            }

            mForm.setEditTabList(DListProfileAction.getPublicListProfileTabList(mForm.getId()));

        } catch (LoginException e) {
            // Only a trace is written; the owner list and flags keep what this call or an earlier
            // one already set.
            Trace.log_str(Trace.dlist_ref, 4, DListListAction.T_EMPTY, "Error: " + e.getMessage());
        } catch (AesopCollectionException e) {
            // A collection failure shows an empty owner list rather than an earlier one.
            mForm.setMembers(new ArrayList<AesopEntity>());
            Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, "AesopCollectionException: "
                    + e.getErrorCode() + " " + e.getMessage());
        }
    }

    /**
     * Adds the owners selected by user in Find Owner page to distribution list
     */
    private void performAddOwners(DListProfileForm mForm, SessionProperties session, HttpServletRequest request) {

        MessageResources mMessages = getResources();
        AesopList dl = (AesopList) mForm.getAesopEntity();

        /* Parse the '#' delimited key list, use set for lookups */
        HashSet<String> keys = new HashSet<String>();
        String keyList = mForm.getHiddenAddEntities();
        String key;
        int nextDelim;
        int start = 0;
        int length = keyList.length();

        Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "AddOwner: " + keyList);

        // Both "k1#k2#" and "k1#k2" give {k1, k2}.
        while (start < length) {
            // 35 is the char code of '#'. For "a#b" the keys are "a" and then "b", after which
            // start is 4 and the loop ends; an empty field yields no keys.
            nextDelim = keyList.indexOf(35, start);
            if (nextDelim == -1) {
                nextDelim = length; // No more delimiters, so the key runs to the end
            }
            key = keyList.substring(start, nextDelim);
            keys.add(key);
            start = nextDelim + 1;
        }

        /*
         * Get owners to add from session, create list of entities to use in a call to DList
         */
        FindDListChildForm findForm = FindDListOwnerAction.getForm(request.getSession());
        AesopEntity addOwners;
        ArrayList<AesopEntity> addMembers = new ArrayList<AesopEntity>();
        // Candidate entities come from the search results the find-owner page keeps in the
        // session; the keys choose which rows to add.
        ArrayList<AesopEntity> results = findForm.getSelectedRows();

        if (results == null) {
            Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY,
                    "Aborting because search results missing. No message given to user.");
            return;
        }

        // Matched keys are dropped from the set, so each key adds at most one entity and the scan
        // stops once all keys are found.
        for (int i = 0; i < results.size() && !keys.isEmpty(); i++) {
            addOwners = results.get(i);
            if (keys.contains(addOwners.getKey())) {
                GUIAccounting.auditConfig(session.getCueAAAInterface(), PAGE + ": Add Owner: " + addOwners.getKey()
                        + ": To: " + dl.getId());
                Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "Add owner"
                        + addOwners.getKey());
                keys.remove(addOwners.getKey());
                addMembers.add(addOwners);
            }
        }

        try {
            // Both the form flag and a fresh permission check must pass; otherwise nothing is
            // written and no feedback is set.
            if (mForm.getAllowAddChild() && mayChangeChildren(dl, session)) {
                dl.addOwners(addMembers);
            }
        } catch (LoginException e) {
            Trace.log_str(Trace.dlist_ref, 4, DListListAction.T_EMPTY, "Error: " + e.getMessage());
            request.setAttribute("feedback", e.getMessage());
        } catch (AesopCollectionException e) {
            int errorCode = e.getErrorCode();
            GUIAccounting.auditConfigFail(session.getCueAAAInterface(), PAGE + ": Add Owners to: " + dl.getId(), e
                    .getMessage());
            Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "Error adding owners to "
                    + dl.getId() + " " + e.getErrorCode() + " " + e.getMessage());
            // Error code 14 is shown as the localized message under dlist.err.pub.own.sys.limit;
            // other codes show the exception text.
            if (errorCode == 14) {
                request.setAttribute("feedback", mMessages.getMessage("dlist.err.pub.own.sys.limit"));
            } else {
                request.setAttribute("feedback", e.getMessage());
            }
        }
    }

    /**
     * Removes the owners selected by user from the members rendered in dlist owner list page
     */
    private void performRemoveChildren(DListProfileForm mForm, SessionProperties session, HttpServletRequest request) {

        AesopList dl = (AesopList) mForm.getAesopEntity();
        Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "Remove Owners");

        /* convert list of selected identifiers to a set */

        Set<String> rmSet = new HashSet<String>(mForm.getRowsCheck().length);
        for (int i = 0; i < mForm.getRowsCheck().length; i++) {
            rmSet.add(mForm.getRowsCheck()[i]);
        }

        AesopEntity rt;
        ArrayList<AesopEntity> removeOwners = new ArrayList<AesopEntity>();
        // These are the owners loaded by the last populateForm; checked keys not among them are
        // ignored.
        ArrayList<AesopEntity> children = mForm.getMembers();

        // Example: checked {x, z} against owners [x, y] removes only x; z stays in the set, so the
        // scan runs to the end of the list.
        for (int i = 0; i < children.size() && !rmSet.isEmpty(); i++) {
            rt = children.get(i);
            if (rmSet.contains(rt.getKey())) {
                rmSet.remove(rt.getKey());

                GUIAccounting.auditConfig(session.getCueAAAInterface(), PAGE + ": Remove Owner: " + rt.getKey()
                        + ": from: " + dl.getId());
                Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "Remove Owners "
                        + rt.getKey());
                removeOwners.add(rt);
            }
        }

        try {
            // Needs both the flag that populateForm clears for an empty list or an unpermitted
            // user and a fresh permission check.
            if (mForm.getAllowRemoveChild() && mayChangeChildren(dl, session)) {
                dl.removeOwners(removeOwners);
            }

        } catch (LoginException e) {
            Trace.log_str(Trace.dlist_ref, 4, DListListAction.T_EMPTY, "Error: " + e.getMessage());
            request.setAttribute("feedback", e.getMessage());
        } catch (AesopCollectionException e) {
            GUIAccounting.auditConfigFail(session.getCueAAAInterface(), PAGE + ": Remove Owners from: " + dl.getId(), e
                    .getMessage());
            Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "Error adding owners to "
                    + dl.getId() + " " + e.getErrorCode() + " " + e.getMessage());
            // Every error code is reported with the raw code and message.
            request.setAttribute("feedback", "AesopCollectionException: " + e.getErrorCode() + " " + e.getMessage());
        }
    }

}
