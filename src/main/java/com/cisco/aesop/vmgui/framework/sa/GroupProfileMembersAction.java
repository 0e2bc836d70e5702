/*
 * Shows the users and groups that are members or owners of a selected group, and adds or removes
 * them. perform reads and clears the submit type. It calls performAddOwner for ADDMEMBER or
 * ADDOWNER, or performRemoveOwner for REMOVEMEMBER, and then reloads the list with populateForm.
 * On every request pagePermissions then decides whether rows may be selected, and the request
 * forwards to groupprofileowners. The change methods fetch the session properties and directory
 * connection themselves and write per-item results to the "feedback" request attribute. They
 * return null, which perform ignores.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.common.Constants;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AVMGroup;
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
 * This class implements a <strong>Action</strong> that processes group
 * membership request.
 *
 */

public class GroupProfileMembersAction extends Action
{
   /**
    * Display group membership for a particular group.
    */
    public ActionForward perform( ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response )
            throws IOException, ServletException
    {
        HttpSession session = request.getSession();
        SessionProperties sessionProperties = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        MessageResources messages = getResources();
        GroupProfileForm groupProfileForm = (GroupProfileForm) form;
        AVMDirectory dir = (AVMDirectory) session.getAttribute("DBConn");
        AEGroupManipulator groupManipulator = (AEGroupManipulator) dir.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_GROUP);
        // An empty or unknown command changes nothing and skips the reload, but pagePermissions
        // still runs below.
        String st  = groupProfileForm.getSubmitType();
        groupProfileForm.setSubmitType("");
        if ("ADDMEMBER".equals(st)) {
            performAddOwner("member", mapping, groupProfileForm, request, response);
            populateForm(groupProfileForm, groupManipulator, messages);
        } else if ("ADDOWNER".equals(st)) {
            performAddOwner("owner" , mapping, groupProfileForm, request, response);
            populateForm(groupProfileForm, groupManipulator, messages);
        } else if ("REMOVEMEMBER".equals(st)) {
            performRemoveOwner(mapping, groupProfileForm, request, response);
            populateForm(groupProfileForm, groupManipulator, messages);
        } else if ("RECONFIGURE".equals(st)) {
            populateForm(groupProfileForm, groupManipulator, messages);
        }
        pagePermissions(groupProfileForm, sessionProperties, request, dir);
        return mapping.findForward("groupprofileowners");
    }

    /**
     * Reads the owner and member ID lists for the group's path under /sw/local/groups/ and
     * resolves each with ReadListById. Every object becomes a DListMember typed "group" when it is
     * an AVMGroup and "user" otherwise. Its relationship2 and its selector prefix are set to
     * "member" or "owner".
     */
    private void populateForm(GroupProfileForm groupProfileForm, AEGroupManipulator groupManipulator, MessageResources messages)
    {
        ArrayList owners = groupManipulator.getOwners("/sw/local/groups/"+groupProfileForm.getGroupId());
        ArrayList dl = groupManipulator.getMembers("/sw/local/groups/"+groupProfileForm.getGroupId());

        try {
            dl = groupManipulator.ReadListById(dl);
            for (int i = 0; i < dl.size(); i++) {
                String type = "user";
                AesopSystemObject aso = (AesopSystemObject) dl.get(i);
                if (aso instanceof AVMGroup) type = "group";
                DListMember mem = new DListMember(aso,type);
                mem.setRelationship2("member");
                // For example, unique id "bob" yields selector "member:bob", which
                // performRemoveOwner strips with substring(7).
                mem.setUniqueSelector("member:"+mem.getUniqueId());
                dl.set(i,mem);
            }
        } catch (AVMException ex) {
            Trace.log_str(Trace.grup_ref, 2, 0, "Error while reading the members for " + groupProfileForm.getGroupId());
            // On a member read failure the list becomes empty, so owners can still be appended to
            // it below.
            dl = new ArrayList();
        }
        // The member rows are stored first, and the owner rows are appended to the list the form
        // holds afterwards.
        groupProfileForm.setGroupOwners(dl);
        try {
            owners = groupManipulator.ReadListById(owners);
            for (int i = 0; i < owners.size(); i++) {
                String type = "user";
                AesopSystemObject aso = (AesopSystemObject) owners.get(i);
                if (aso instanceof AVMGroup) type = "group";
                DListMember mem = new DListMember(aso,type);
                mem.setRelationship2("owner");
                mem.setUniqueSelector("owner:"+mem.getUniqueId());
                owners.set(i,mem);
            }
        } catch (AVMException ex) {
            Trace.log_str(Trace.grup_ref, 2, 0, "Error while reading the owners for " + groupProfileForm.getGroupId());
        }
        groupProfileForm.getGroupOwners().addAll(owners);
    }

    /**
     * The selection type starts at "none". A superuser always gets "multiple"; any other user gets
     * "multiple" only when the selected group id is in the owner-of-groups list.
     */
    private void pagePermissions(GroupProfileForm groupProfileForm, SessionProperties sessionProperties, HttpServletRequest request, AVMDirectory dir)
    {
        groupProfileForm.setSelectionType("none");
        if (sessionProperties.getCueAAAInterface().isSuperuser()) {
            groupProfileForm.setSelectionType("multiple");
        } else {
            int am = 0;
            int om = 0;
            if (dir.getOwnerOfGroups().contains(groupProfileForm.getGroupId())) {
                om = 1;
            }
            if (dir.getMemberOfGroups().contains(groupProfileForm.getGroupId())) {
                am = 1;
            }
            // Only ownership changes the result here.
            if (om != 0) {
                groupProfileForm.setSelectionType("multiple");
            }
        }
    }

    /**
    * Add member/owner to group.
    */
    public ActionForward performAddOwner(String relationship , ActionMapping mapping, GroupProfileForm groupProfileForm, HttpServletRequest request,HttpServletResponse response )
            throws IOException, ServletException
    {
        HttpSession session = request.getSession();
        SessionProperties sessionProperties = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        MessageResources messages = getResources();
        AVMDirectory dir = (AVMDirectory) session.getAttribute("DBConn");
        // hdnAddMembers holds names separated by '#'. For example, "alice#team1" yields two adds.
        // A missing parameter becomes empty, so nothing is added.
        String dlist = request.getParameter("hdnAddMembers");
        if (dlist==null) dlist = "";
        String user = "";
        String rc = "";
        AEGroupManipulator manip = null;
        ArrayList arr = AVMUtil.getTokens(dlist, "#");

        manip = (AEGroupManipulator) dir.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_GROUP);
        for (int i = 0; i < arr.size(); i++)
        {
            try {
                user = (String)arr.get(i);
                // The rights check is on the selected group itself, not on each item. So a
                // non-superuser who does not own the group gets a no-rights line for every item.
                if (!sessionProperties.getCueAAAInterface().isSuperuser()) {
                    if (!dir.getOwnerOfGroups().contains(groupProfileForm.getGroupId())) throw new AVMException(Constants.E_AVM_NORIGHTS, "No Rights");
                }
                // The selected group's id is passed first and the item second, the reverse of the
                // order used on the groups-of-group page.
                if (relationship.equals("member")) {
                    AEGroupManipulator.addMember(groupProfileForm.getGroupId(), user);
                } else {
                    AEGroupManipulator.addOwner(groupProfileForm.getGroupId(), user);
                }
            } catch (AVMException ex) {
                // Each caught error code becomes one feedback line. This method also maps 1020 to
                // the group-loop label, reported under the item's name. Lines end in a backslash
                // followed by n, not a newline.
                int errCode = ex.errCode();
                switch (errCode) {
                    case 1000://ERR_SUCCESS:
                        rc += user + " - " + messages.getMessage("LBL_ADDEDSUCCESS") + "\\n";
                        break;
                    case 1003://ERR_GROUP_NOTEXIST:
                        rc += groupProfileForm.getGroupId() + " - " + messages.getMessage("LBL_DOESNOTEXIST") + "\\n";
                        break;
                    case 1020://ERR_AESOBJMGR_GROUPOBJECT_LOOP
                        rc += user + " - " + messages.getMessage("LBL_ADDGROUPLOOP") + "\\n";
                        break;
                    case 1004://ERR_USER_NOTEXIST:
                        rc += user + " - " + messages.getMessage("LBL_DOESNOTEXIST") + "\\n";
                        break;
                    case 2000://ERR_USER_PRIVILEGES:
                        rc += user + " - " + messages.getMessage("error.operation.norights") + "\\n";
                        break;
                    case 1999://ERR_FATAL_ERROR:
                        rc += user + " - " + messages.getMessage("error.save.fail.db") + "\\n";
                        break;
                    default:
                        rc += user + " - " + ex.getMessage() + "\\n";
                }
            }
        }
        // The feedback text is set as built, with no length cut.
        if (rc.length() != 0) {
            request.setAttribute("feedback",rc);
        }
        return null;
    }

    /**
    * Remove member/owner from group.
    */
    public ActionForward performRemoveOwner(ActionMapping mapping, GroupProfileForm groupProfileForm,HttpServletRequest request, HttpServletResponse response )
            throws IOException, ServletException
    {
        HttpSession session = request.getSession();
        SessionProperties sessionProperties = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        MessageResources messages = getResources();
        AVMDirectory dir = (AVMDirectory) session.getAttribute("DBConn");
        String user = "";
        String rc = "";
        // Rows are the checked selectors such as "owner:bob" or "member:bob". The form's checks
        // are then cleared so the reloaded page starts unselected.
        String[] rowsCheck = groupProfileForm.getRowsCheck();
        if (rowsCheck == null) rowsCheck = new String[]{};
        groupProfileForm.setRowsCheck(new String[]{});
        AEGroupManipulator manip = (AEGroupManipulator) dir.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_GROUP);

        for( int i=0; i<rowsCheck.length; i++ ) {
            try {
                user = rowsCheck[i];
                if (!sessionProperties.getCueAAAInterface().isSuperuser()) {
                    if (!dir.getOwnerOfGroups().contains(groupProfileForm.getGroupId())) throw new AVMException(Constants.E_AVM_NORIGHTS, "No Rights");
                }
                // "owner:" is 6 characters and "member:" is 7, so substring(6) of "owner:bob"
                // gives "bob". A selector with neither prefix makes no call.
                if (user.startsWith("owner:")) {
                    AEGroupManipulator.removeOwner(groupProfileForm.getGroupId(), user.substring(6));
                } else if (user.startsWith("member:")) {
                    AEGroupManipulator.removeMember(groupProfileForm.getGroupId(), user.substring(7));
                }
            } catch (AVMException ex) {
                int errCode = ex.errCode();
                // Codes map as in performAddOwner, minus the loop case, with the removed-success
                // label. Lines name the full selector.
                switch (errCode) {
                    case 1000://ERR_SUCCESS:
                        rc += user + " - " + messages.getMessage("LBL_REMOVEDSUCCESS") + "\\n";
                        break;
                    case 1003://ERR_GROUP_NOTEXIST:
                        rc += groupProfileForm.getGroupId() + " - " + messages.getMessage("LBL_DOESNOTEXIST") + "\\n";
                        break;
                    case 1004://ERR_USER_NOTEXIST:
                        rc += user + " - " + messages.getMessage("LBL_DOESNOTEXIST") + "\\n";
                        break;
                    case 2000://ERR_USER_PRIVILEGES:
                        rc += user + " - " + messages.getMessage("error.operation.norights") + "\\n";
                        break;
                    case 1999://ERR_FATAL_ERROR:
                        rc += user + " - " + messages.getMessage("error.save.fail.db") + "\\n";
                        break;
                    default:
                        rc += user + " - " + ex.getMessage() + "\\n";
                }
            }
        }
        if (rc.length() != 0) {
            request.setAttribute("feedback",rc);
        }
        return null;
    }
}
