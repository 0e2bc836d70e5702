/*
 * Handles the edit-owners page of a public distribution list as a Struts action. perform reads the
 * submit type, runs at most one change and then reloads the form before forwarding to the owners
 * page. The change is either removing checked owners or adding owners picked on the find-owner
 * page. The DListProfileForm carries state between requests: populateForm stores the current
 * owners in the form's member list and sets the allow-add/allow-remove flags. performAddOwners and
 * performRemoveChildren rely on that list and those flags on a later request. Each write is also
 * gated by a fresh mayChangeChildren check and audited through GUIAccounting.
 */
package com.cisco.aesop.gui.entity.lists;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopList;
import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.user.ExternalUser;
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
 * Implements logic of changing members in a public distribution list
 */
public class DListMembersAction extends Action {

    /**
     * Prefix for every audit record this action writes; each call appends the operation and the
     * list or member key.
     */
    private static String PAGE = "Voice Mail > Distribution Lists > Public > Edit Members";

    public DListMembersAction() {
        super();
    }

    @Override
    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {

        // The session properties supply the AAA interface that every helper uses for permission
        // checks and audit records.
        SessionProperties mSessionProperties = (SessionProperties) request.getSession().getAttribute(
                "com.cisco.aesop.gui.subsystem.SessionProperties");
        DListProfileForm mForm = (DListProfileForm) form;

        String subType = mForm.getSubmitType();
        // Cleared right after being read so the command does not stay on the form; an empty, null
        // or unknown type matches no branch and the page is forwarded unchanged.
        mForm.setSubmitType("");

        // RECONFIGURE only loads data. Each change branch also calls populateForm afterwards, so
        // the page shows the list as it now stands and the permission flags are recomputed for the
        // next request.
        if ("RECONFIGURE".equals(subType)) {
            populateForm(mForm, mSessionProperties, request);
        } else if ("REMOVEMEMBER".equals(subType)) {
            performRemoveChildren(mForm, mSessionProperties, request);
            populateForm(mForm, mSessionProperties, request);
        } else if ("ADDMEMBERS".equals(subType)) {
            performAddMembers(mForm, mSessionProperties, request);
            populateForm(mForm, mSessionProperties, request);
        } else if ("NONSUB".equals(subType)) {
            performAddNonSubscribers(mForm, mSessionProperties, request);
            populateForm(mForm, mSessionProperties, request);
        }

        return mapping.findForward("memberslist");
    }

    /**
     * Tells whether the logged in user may change the members of the given list
     */
    private boolean mayChangeChildren(AesopList list, SessionProperties session) throws LoginException,
            AesopCollectionException {
        // True when the user holds the public-lists permission or owns the list; the ownership
        // lookup runs only when the permission check fails, because of the short-circuit OR.
        return session.getCueAAAInterface().isAuthorized("voicemail.lists.public")
                || list.isOwner(session.getCueAAAInterface().getLocalUser());
    }

    /**
     * Initializes the fields in a DListProfileForm
     */
    private void populateForm(DListProfileForm mForm, SessionProperties session, HttpServletRequest request) {
        AesopList list = (AesopList) mForm.getAesopEntity();

        // Loading the page is itself audited, so each handled submit type leaves an exec record,
        // not just RECONFIGURE.
        GUIAccounting.auditExec(session.getCueAAAInterface(), PAGE + ": Edit: " + mForm.getId());

        Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, "Populating Form");

        try {
            // Replaces the form's member list; performRemoveChildren later matches checked keys
            // only against this list.
            mForm.setMembers(list.getMembers(null));
            Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY,
                    "Members: " + mForm.getMemberCount());

            // Same test as mayChangeChildren; its result is kept in the form flags, which the add
            // and remove methods check on the next request before writing.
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

            // With no members there is nothing to select, so removal is turned off even for a
            // permitted user, while adding stays allowed.
            if (mForm.getMemberCount() == 0) {
                mForm.setAllowRemoveChild(false);
                mForm.setSelectionType("none");
            }

            mForm.setEditTabList(DListProfileAction.getPublicListProfileTabList(mForm.getId()));

        } catch (LoginException e) {
            // Only a trace is written here; the member list and flags keep whatever this call or
            // an earlier one already set.
            Trace.log_str(Trace.dlist_ref, 4, DListListAction.T_EMPTY, "Error: " + e.getMessage());
        } catch (AesopCollectionException e) {
            // A collection failure shows an empty list rather than members from an earlier load.
            mForm.setMembers(new ArrayList<AesopEntity>());
            Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, "AesopCollectionException: "
                    + e.getErrorCode() + " " + e.getMessage());
        }
    }

    /**
     * Adds the members selected by user in Find Member page to distribution list
     */
    private void performAddMembers(DListProfileForm mForm, SessionProperties session, HttpServletRequest request) {

        MessageResources mMessages = getResources();
        AesopList dl = (AesopList) mForm.getAesopEntity();

        /* Parse the '#' delimited key list, use set for lookups */
        HashSet<String> keys = new HashSet<String>();
        // Holds the keys of the rows the user ticked on the find page.
        String keyList = mForm.getHiddenAddEntities();
        String key;
        int nextDelim;
        int start = 0;
        int length = keyList.length();

        Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "AddMember: " + keyList);

        // Both "k1#k2#" and "k1#k2" give {k1, k2}.
        while (start < length) {
            // 35 is the char code of '#'. Trace for "a#b": start 0 finds '#' at 1, giving key "a"
            // and start 2. No further '#' is found, so nextDelim becomes 3, giving key "b", and
            // start 4 ends the loop. An empty field skips the loop entirely.
            nextDelim = keyList.indexOf(35, start);
            if (nextDelim == -1) {
                nextDelim = length; // No more delimiters, so the key runs to the end
            }
            key = keyList.substring(start, nextDelim);
            keys.add(key);
            start = nextDelim + 1;
        }

        /*
         * Get members to add from session, create list of entities to use in a call to DList
         */
        FindDListChildForm findForm = FindDListMemberAction.getForm(request.getSession());
        AesopEntity addMember;
        ArrayList<AesopEntity> addMembers = new ArrayList<AesopEntity>();
        // The entities themselves come from the search results the find page keeps in the session;
        // the parsed keys only choose which of those rows to add.
        ArrayList<AesopEntity> results = findForm.getSelectedRows();

        // Without stored search results nothing is added and the page receives no feedback
        // message.
        if (results == null) {
            Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY,
                    "Aborting because search results missing. No message given to user.");
            return;
        }

        // Each key is dropped from the set once matched, so it is added at most once even if
        // several rows share it, and the scan stops as soon as the set is empty. Example: keys {a,
        // b} against results [b, c, a] adds b, then a.
        for (int i = 0; i < results.size() && !keys.isEmpty(); i++) {
            addMember = results.get(i);
            if (keys.contains(addMember.getKey())) {
                // One audit record is written per selected member before the add is attempted, so
                // it exists even when addMembers then fails.
                GUIAccounting.auditConfig(session.getCueAAAInterface(), PAGE + ": Add Member: " + addMember.getKey()
                        + ": To: " + dl.getId());
                Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "Add member"
                        + addMember.getKey());
                keys.remove(addMember.getKey());
                addMembers.add(addMember);
            }
        }

        try {
            // Both the flag from the last populateForm and a fresh permission check must pass; if
            // either fails, nothing is written and no feedback is set.
            if (mForm.getAllowAddChild() && mayChangeChildren(dl, session)) {
                dl.addMembers(addMembers);
                // Set only after addMembers returns without an exception.
                request.setAttribute("refreshmainwindow", "true");
            }
        } catch (LoginException e) {
            Trace.log_str(Trace.dlist_ref, 4, DListListAction.T_EMPTY, "Error: " + e.getMessage());
            request.setAttribute("feedback", e.getMessage());
        } catch (AesopCollectionException e) {
            int errorCode = e.getErrorCode();
            GUIAccounting.auditConfigFail(session.getCueAAAInterface(), PAGE + ": Add Members to: " + dl.getId(), e
                    .getMessage());
            Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "Error adding members to "
                    + dl.getId() + " " + e.getErrorCode() + " " + e.getMessage());
            // Error code 12 is shown as the localized message under dlist.err.pub.mem.sys.limit;
            // any other code shows the exception text.
            if (errorCode == 12) {
                request.setAttribute("feedback", mMessages.getMessage("dlist.err.pub.mem.sys.limit"));
            } else {
                request.setAttribute("feedback", e.getMessage());
            }
        }
    }

    /**
     * Removes the member selected by user from the members rendered in dlist member list page
     */
    private void performRemoveChildren(DListProfileForm mForm, SessionProperties session, HttpServletRequest request) {

        AesopList dl = (AesopList) mForm.getAesopEntity();
        Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "Remove Members");

        /* convert list of selected identifiers to a set */

        Set<String> rmSet = new HashSet<String>(mForm.getRowsCheck().length);
        // Checked row keys go into a set, so duplicate checks collapse and each lookup in the scan
        // below is a hash lookup.
        for (int i = 0; i < mForm.getRowsCheck().length; i++) {
            rmSet.add(mForm.getRowsCheck()[i]);
        }

        AesopEntity rt;
        ArrayList<AesopEntity> removeMembers = new ArrayList<AesopEntity>();
        // Only members loaded into the form by the last populateForm can be removed; a checked key
        // with no matching member is silently ignored.
        ArrayList<AesopEntity> children = mForm.getMembers();

        // Each matched key is dropped from the set and the scan ends once the set is empty.
        // Example: checked {x} against members [w, x, y] stops after x and removes only x.
        for (int i = 0; i < children.size() && !rmSet.isEmpty(); i++) {
            rt = children.get(i);
            if (rmSet.contains(rt.getKey())) {
                rmSet.remove(rt.getKey());

                GUIAccounting.auditConfig(session.getCueAAAInterface(), PAGE + ": Remove Member: " + rt.getKey()
                        + ": from: " + dl.getId());
                Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "Remove Member "
                        + rt.getKey());
                removeMembers.add(rt);
            }
        }

        try {
            // Needs both the form flag, which populateForm clears for an empty list or an
            // unpermitted user, and a fresh permission check.
            if (mForm.getAllowRemoveChild() && mayChangeChildren(dl, session)) {
                dl.removeMembers(removeMembers);
                request.setAttribute("refreshmainwindow", "true");
            }

        } catch (LoginException e) {
            Trace.log_str(Trace.dlist_ref, 4, DListListAction.T_EMPTY, "Error: " + e.getMessage());
            request.setAttribute("feedback", e.getMessage());
        } catch (AesopCollectionException e) {
            GUIAccounting.auditConfigFail(session.getCueAAAInterface(),
                    PAGE + ": Remove Members from: " + dl.getId(), e.getMessage());
            Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "Error adding members to "
                    + dl.getId() + " " + e.getErrorCode() + " " + e.getMessage());
            // Every error code is reported with the raw code and message; no error code gets a
            // localized text here.
            request.setAttribute("feedback", "AesopCollectionException: " + e.getErrorCode() + " " + e.getMessage());
        }
    }

    /**
     * Adds the non-subscribers added by user to public distribution list
     */
    private void performAddNonSubscribers(DListProfileForm mForm, SessionProperties session, HttpServletRequest request) {

        MessageResources mMessages = getResources();
        AesopList dl = (AesopList) mForm.getAesopEntity();

        // The whole hidden field is taken as one non-subscriber value and is not split on '#'.
        String keyList = mForm.getHiddenAddEntities();

        Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "AddNonSubscriber: " + keyList);

        FindDListMemberAction.getForm(request.getSession());
        AesopEntity addMember;
        ArrayList<AesopEntity> addMembers = new ArrayList<AesopEntity>();

        // Wrapping the value in an ExternalUser lets it go through the same addMembers call as
        // subscriber entities.
        addMember = new ExternalUser(keyList);
        addMembers.add(addMember);

        try {
            if (mForm.getAllowAddChild() && mayChangeChildren(dl, session)) {
                dl.addMembers(addMembers);
                // The success audit record comes only after addMembers returns; a failure writes
                // the auditConfigFail record instead.
                GUIAccounting.auditConfig(session.getCueAAAInterface(), PAGE + ": Add NS: " + keyList + ": to: "
                        + dl.getId());
                request.setAttribute("refreshmainwindow", "true");
            }
        } catch (LoginException e) {
            Trace.log_str(Trace.dlist_ref, 4, DListListAction.T_EMPTY, "Error: " + e.getMessage());
            request.setAttribute("feedback", e.getMessage());
        } catch (AesopCollectionException e) {
            int errorCode = e.getErrorCode();
            GUIAccounting.auditConfigFail(session.getCueAAAInterface(), PAGE + ": Add NS: " + keyList + ": to: "
                    + dl.getId(), e.getMessage());
            Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY,
                    "Error adding nonsubscribers to " + dl.getId() + " " + e.getErrorCode() + " " + e.getMessage());
            // Same mapping as in performAddMembers: code 12 gets the localized message, any other
            // code shows the exception text.
            if (errorCode == 12) {
                request.setAttribute("feedback", mMessages.getMessage("dlist.err.pub.mem.sys.limit"));
            } else {
                request.setAttribute("feedback", e.getMessage());
            }
        }
    }

}
