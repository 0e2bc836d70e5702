/*
 * Shows which groups a selected group belongs to, as member or as owner, and adds or removes those
 * links. perform reads the command from the form's submit type. It runs performAddChildToGroup or
 * performRemoveParentGroup, then calls populateForm to rebuild the list from the directory, so the
 * page shows the state after the change. Both change methods check the session user's rights per
 * item and gather each item's outcome into one "feedback" request attribute. Every request
 * forwards to the groupprofilememberofgroups view.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.common.Constants;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AesopSystemObject;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * This class implements action intended to process a
 * request for the display of the group memberships of the
 * selected group.
 */
public class GroupProfileGroupsAction extends Action
{
    public ActionForward perform( ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response )
            throws IOException, ServletException
    {
        HttpSession session = request.getSession();
        // The session properties are stored under their class name; their AAA interface supplies
        // the superuser check used by both change methods.
        SessionProperties sessionProperties = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        MessageResources messages = getResources();
        GroupProfileForm groupProfileForm = (GroupProfileForm) form;
        // The DBConn session attribute holds the directory connection. Its system connection
        // supplies the group manipulator, and its owner-of-groups list limits what a non-superuser
        // may change.
        AVMDirectory dir = (AVMDirectory) session.getAttribute("DBConn");
        AEGroupManipulator groupManipulator = (AEGroupManipulator) dir.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_GROUP);

        // The command is read and then cleared, so the form no longer carries it after this
        // request. An empty or unknown command makes no change and does not reload the list, so
        // the page shows whatever list the form already holds.
        String st  = groupProfileForm.getSubmitType();
        groupProfileForm.setSubmitType("");
        // Each change command is followed by populateForm so the list reflects the change just
        // made; RECONFIGURE only reloads.
        if ("ADDMEMBER".equals(st)) {
            performAddChildToGroup(groupProfileForm, sessionProperties, request,"member", dir, groupManipulator);
            populateForm(groupProfileForm, groupManipulator, messages);
        } else if ("ADDOWNER".equals(st)) {
            performAddChildToGroup(groupProfileForm, sessionProperties, request, "owner", dir, groupManipulator);
            populateForm(groupProfileForm, groupManipulator, messages);
        } else if ("REMOVEMEMBER".equals(st)) {
            performRemoveParentGroup(groupProfileForm, sessionProperties, request, dir, groupManipulator);
            populateForm(groupProfileForm, groupManipulator, messages);
        } else if ("RECONFIGURE".equals(st)) {
            populateForm(groupProfileForm, groupManipulator, messages);
        }
        return mapping.findForward("groupprofilememberofgroups");
    }

    /**
     * Makes two lookups on the group's path under /sw/local/groups/. Results for flags
     * (true,false) become "owner" rows and results for (false,true) become "member" rows.
     * ReadListById turns each ID list into objects, and each object is then replaced in place by a
     * DListMember row. Member rows come first and owner rows are appended after them.
     */
    private void populateForm(GroupProfileForm groupProfileForm, AEGroupManipulator groupManipulator, MessageResources messages)
    {
        ArrayList dl;
        ArrayList groups = groupManipulator.getChildOfGroups( "/sw/local/groups/"+groupProfileForm.getGroupId(), true, false );
        dl = groupManipulator.getChildOfGroups( "/sw/local/groups/"+groupProfileForm.getGroupId(), false, true );
        try {
            dl = groupManipulator.ReadListById(dl);
            for (int i = 0; i < dl.size(); i++) {
                DListMember grp = new DListMember((AesopSystemObject) dl.get(i), "member");
                // The selector is the relationship plus the unique id. For example, id "sales"
                // gives "member:sales", which performRemoveParentGroup later splits at the first
                // colon.
                grp.setUniqueSelector("member:" + grp.getUniqueId());
                dl.set(i,grp);
            }
        } catch (AVMException ex) {
            Trace.log_str(Trace.grup_ref, 2, 0, "Error while reading the Member of Groups for " + groupProfileForm.getGroupId());
            dl = new ArrayList();
        }
        try {
            groups = groupManipulator.ReadListById(groups);
            for (int i = 0; i < groups.size(); i++) {
                DListMember grp = new DListMember((AesopSystemObject) groups.get(i),"owner");
                grp.setUniqueSelector("owner:"+grp.getUniqueId());
                groups.set(i,grp);
            }
        } catch (AVMException ex) {
            Trace.log_str(Trace.grup_ref, 2, 0, "Error while reading the Member of Groups for " + groupProfileForm.getGroupId());
        }
        // dl now holds the combined list that the page renders.
        dl.addAll(groups);
        groupProfileForm.setGroups(dl);
    }

    /**
     * hdnAddMembers holds names separated by '#'. For example, "sales#support" yields two entries.
     * A missing parameter is treated as empty, so the loop adds nothing.
     */
    private void performAddChildToGroup(GroupProfileForm groupProfileForm, SessionProperties sessionProperties, HttpServletRequest request, String relationship, AVMDirectory dir, AEGroupManipulator manip)
            throws IOException, ServletException
    {
        MessageResources messages = getResources();
        String children = request.getParameter("hdnAddMembers");
        String child = "";
        String rc = "";
        if (children == null)
            children = "";

        ArrayList arr = AVMUtil.getTokens(children, "#");
        for (int i = 0; i < arr.size(); i++)
        {
            try {
                child = (String)arr.get(i);
                // A non-superuser may only link a group listed in dir.getOwnerOfGroups().
                // Otherwise E_AVM_NORIGHTS is thrown and caught below like any other outcome, so
                // it is reported for that item and later items are still processed.
                if (!sessionProperties.getCueAAAInterface().isSuperuser()) {
                    if (!dir.getOwnerOfGroups().contains(child)) throw new AVMException(Constants.E_AVM_NORIGHTS, "No Rights");
                }
                // "member" calls addMember and any other relationship calls addOwner. The item is
                // passed first and the selected group's id second.
                if (relationship.equals("member")) {
                    AEGroupManipulator.addMember(child, groupProfileForm.getGroupId());
                } else {
                    AEGroupManipulator.addOwner(child, groupProfileForm.getGroupId());
                }
            } catch (AVMException ex) {
                // Each caught error code becomes one feedback line. 1000 gets the added-success
                // label, 1003 names the selected group instead of the item, and unlisted codes use
                // the exception text. Each line ends in a backslash followed by n (two
                // characters), not a newline character.
                int errCode = ex.errCode();
                switch (errCode) {
                    case 1000://ERR_SUCCESS:
                        rc += child + " - " + messages.getMessage("LBL_ADDEDSUCCESS") + "\\n";
                        break;
                    case 1003://ERR_GROUP_NOTEXIST:
                        rc += groupProfileForm.getGroupId() + " - " + messages.getMessage("LBL_DOESNOTEXIST") + "\\n";
                        break;
                    case 1004://ERR_USER_NOTEXIST:
                        rc += child + " - " + messages.getMessage("LBL_DOESNOTEXIST") + "\\n";
                        break;
                    case 2000://ERR_USER_PRIVILEGES:
                        rc += child + " - " + messages.getMessage("error.operation.norights") + "\\n";
                        break;
                    case 1999://ERR_FATAL_ERROR:
                        rc += child + " - " + messages.getMessage("error.save.fail.db") + "\\n";
                        break;
                    default:
                        rc += child + " - " + ex.getMessage() + "\\n";
                }
            }
        }
        // Feedback is set only when at least one line was produced. Text longer than 1000
        // characters is cut to its first 1000 and "..." is appended.
        if (rc.length() != 0) {
            if (rc.length() > 1000) rc = rc.substring(0, 1000) + "...";
            request.setAttribute("feedback",rc);
        }
    }
    /**
     * The rows come from the checked selectors on the form, which carry the "owner:" or "member:"
     * prefix set by populateForm.
     */
    private void performRemoveParentGroup(GroupProfileForm groupProfileForm, SessionProperties sessionProperties, HttpServletRequest request, AVMDirectory dir, AEGroupManipulator manip)
            throws IOException, ServletException
    {
        MessageResources messages = getResources();
        String child = "";
        String rc = "";
        String child2;
        String[] rowsCheck = groupProfileForm.getRowsCheck();
        if (rowsCheck == null) rowsCheck = new String[]{};
        // The checks are cleared so the redisplayed list starts with no row selected.
        groupProfileForm.setRowsCheck(new String[]{});

        for( int i=0; i<rowsCheck.length; i++ ) {
            try {
                child = rowsCheck[i];
                // This takes the text after the first colon, so "owner:sales" gives "sales". With
                // no colon, indexOf gives -1 and the whole string is kept; the rights check still
                // runs, but neither prefix below matches, so no remove call is made.
                child2 = child.substring(child.indexOf(':')+1);
                if (!sessionProperties.getCueAAAInterface().isSuperuser()) {
                    if (!dir.getOwnerOfGroups().contains(child2)) throw new AVMException(Constants.E_AVM_NORIGHTS, "No Rights");
                }
                // The prefix decides between removeOwner and removeMember; the item goes first and
                // the selected group's id second.
                if (child.startsWith("owner:")) {
                    AEGroupManipulator.removeOwner(child2, groupProfileForm.getGroupId());
                } else if (child.startsWith("member:")) {
                    AEGroupManipulator.removeMember(child2, groupProfileForm.getGroupId());
                }
            } catch (AVMException ex) {
                int errCode = ex.errCode();
                // Codes map as in the add method, but success gets the removed label and lines
                // name the full selector, such as "owner:sales".
                switch (errCode) {
                    case 1000://ERR_SUCCESS:
                        rc += child + " - " + messages.getMessage("LBL_REMOVEDSUCCESS") + "\\n";
                        break;
                    case 1003://ERR_GROUP_NOTEXIST:
                        rc += groupProfileForm.getGroupId() + " - " + messages.getMessage("LBL_DOESNOTEXIST") + "\\n";
                        break;
                    case 1004://ERR_USER_NOTEXIST:
                        rc += child + " - " + messages.getMessage("LBL_DOESNOTEXIST") + "\\n";
                        break;
                    case 2000://ERR_USER_PRIVILEGES:
                        rc += child + " - " + messages.getMessage("error.operation.norights") + "\\n";
                        break;
                    case 1999://ERR_FATAL_ERROR:
                        rc += child + " - " + messages.getMessage("error.save.fail.db") + "\\n";
                        break;
                    default:
                        rc += child + " - " + ex.getMessage() + "\\n";
                }
            }
        }
        // The same 1000-character cut applies as for additions.
        if (rc.length() != 0) {
            if (rc.length() > 1000) rc = rc.substring(0, 1000) + "...";
            request.setAttribute("feedback",rc);
        }
    }
}
