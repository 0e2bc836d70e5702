/*
 * Struts action behind a user profile's group-membership page: it adds the user to groups as
 * member or owner, removes selected memberships, and reloads the list of groups the user belongs
 * to. perform reads the button's submit type, runs the matching add or remove step, then refreshes
 * the form through populateForm. The two change steps check rights per group, turn each result
 * code into a line of a "feedback" request attribute, and carry on with the next group.
 * populateForm tags each row "member:" or "owner:"; performRemoveParentGroup relies on that prefix
 * to parse the rows the user ticked.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.common.Constants;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AEUserManipulator;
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

public class UserProfileGroupsAction extends Action {
	/**
     * perform mapping method
     * @param request  The HttpServletRequest.
     * @param response  The HttpSevletResponse.
     * @throws IOException.
     * @throws ServletException.
     * @return ActionForwards.
     */
	
	public ActionForward perform(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		// Extract attributes and parameter we'll need
		HttpSession session = request.getSession();
		SessionProperties sessionProperties = (SessionProperties) session.
		getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");

		// Extract form values
		UserProfileForm uForm = (UserProfileForm) form;
		AVMDirectory dir = (AVMDirectory) session.getAttribute("DBConn");
		AEUserManipulator manipUsers = (AEUserManipulator) dir.getSysConnection()
				.getObjectManipulator(AesopSystemObject.OBJ_USER);
		AEGroupManipulator manipGroups = (AEGroupManipulator) dir
				.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_GROUP);

		// Get the submit type
		String submitType = uForm.getSubmitType();
		// Cleared before dispatch so that, if this form instance is reused, a later request
		// without a new button value doesn't repeat the action.
		uForm.setSubmitType("");

		// An empty or unknown submit type matches no branch, so nothing changes and the page is
		// forwarded with the form as it was.
		if ("ADDMEMBER".equals(submitType)) { // When someone clicks ADDMEMBER
			// buttons
			performAddChildToGroup(uForm, request, "member", dir, manipGroups,
					sessionProperties);
			populateForm(uForm, manipUsers);
		} else if ("ADDOWNER".equals(submitType)) { // When someone clicks ADDOWNER
			// button
			performAddChildToGroup(uForm, request, "owner", dir, manipGroups,
					sessionProperties);
			populateForm(uForm, manipUsers);
		} else if ("REMOVEMEMBER".equals(submitType)) {
			// Each change step is followed by populateForm, so the page shows the group lists as
			// they stand after the change.
			performRemoveParentGroup(uForm, request, dir, manipGroups);
			populateForm(uForm, manipUsers);
		} else if ("RECONFIGURE".equals(submitType)) {
			populateForm(uForm, manipUsers);
		}

		return (mapping.findForward("userprofilememberofgroups"));

	} // end of perform

	private void populateForm(UserProfileForm uForm,
			AEUserManipulator manipUsers) {
		getResources();

		// Reads two lists for the same user path, differing only in the two boolean flags; the
		// first is shown as member rows and the second as owner rows.
		ArrayList asmMember = manipUsers.getChildOfGroups("/sw/local/users/" + uForm.getUserId(), false, true);
		ArrayList asmOwner = manipUsers.getChildOfGroups("/sw/local/users/" + uForm.getUserId(), true, false);
		try {
			asmMember = manipUsers.ReadListById(asmMember);
			for (int i = 0; i < asmMember.size(); i++) {
				DListMember dLm = new DListMember(
						(AesopSystemObject) (asmMember.get(i)), "member");
				// The selector is "member:<id>" or "owner:<id>"; performRemoveParentGroup splits
				// it at the first colon, so the prefix decides which removal runs.
				dLm.setUniqueSelector("member:" + dLm.getUniqueId());
				asmMember.set(i, dLm);
			}
		} catch (AVMException ex) {
			// A read failure is only logged, and the owner list is still read.
			Trace
					.log_str(Trace.user_ref, 2, 0,"Error while reading the members of Groups for " + uForm.getUserId());
		}
		try {
			asmOwner = manipUsers.ReadListById(asmOwner);
			for (int i = 0; i < asmOwner.size(); i++) {
				DListMember dLm = new DListMember(
						(AesopSystemObject) (asmOwner.get(i)), "owner");
				dLm.setUniqueSelector("owner:" + dLm.getUniqueId());
				asmOwner.set(i, dLm);
			}
		} catch (AVMException ex) {
			Trace
					.log_str(Trace.user_ref, 2, 0,"Error while reading the owners of Groups for " + uForm.getUserId());
		}
		// Members come first, then owners. A group where the user is both appears twice, once per
		// selector prefix.
		asmMember.addAll(asmOwner);

		uForm.setGroups(asmMember);
	}

	private void performAddChildToGroup(UserProfileForm uForm,
			HttpServletRequest request, String groupType,
			AVMDirectory dir, AEGroupManipulator manipGroups,
			SessionProperties sessionProperties) throws IOException,
			ServletException {
		MessageResources resources = getResources();
		// Group names joined by '#'. A missing parameter becomes an empty string so the tokenizer
		// never gets null.
		String hdnString = request.getParameter("hdnAddMembers"); // # separated
		String nameGroup = "";
		String arrList1 = "";
		if (hdnString == null) {
			hdnString = "";
		}
		ArrayList tmpArr = AVMUtil.getTokens(hdnString, "#"); // break string into small strings
		// Every group is tried on its own. A failure is caught inside the loop, so the remaining
		// groups are still processed.
		for (int index = 0; index < tmpArr.size(); index++) {
			try {
				nameGroup = (String) tmpArr.get(index);
				// Non-superusers may change only groups listed in dir.getOwnerOfGroups(). A
				// refusal is thrown as 2000, so it is reported through the same feedback path as
				// other outcomes.
				if (!sessionProperties.getCueAAAInterface().isSuperuser() && // check if the user trying to add groups is superuser
						!dir.getOwnerOfGroups().contains(nameGroup)) { // check if he is the group owner or not
					throw new AVMException(Constants.E_AVM_NORIGHTS, "No Rights");
				}

				if (groupType.equals("member")) {
					// Uses the static methods; the manipGroups argument is not used here.
					AEGroupManipulator.addMember(nameGroup, uForm.getUserId());
				} else {
					AEGroupManipulator.addOwner(nameGroup, uForm.getUserId());
				}
			} catch (AVMException e) { // the outcome, including success, is reported through the error code
				int errCode = e.errCode();

				if (errCode == 1000) {
					// Each line ends with a literal backslash followed by n, not a newline. For
					// example, "sales#ops" with code 1000 for sales and 2000 for ops gives "sales
					// - <added text>\n" then "ops - <no rights text>\n".
					arrList1 += nameGroup + " - "
							+ resources.getMessage("LBL_ADDEDSUCCESS") + "\\n";
				} else if (errCode == 1003) {
					// Code 1003 names the user, while 1004 names the group.
					arrList1 += uForm.getUserId() + " - "
							+ resources.getMessage("LBL_DOESNOTEXIST") + "\\n";
				} else if (errCode == 1004) {
					arrList1 += nameGroup + " - "
							+ resources.getMessage("LBL_DOESNOTEXIST") + "\\n";
				} else if (errCode == 2000) {
					arrList1 += nameGroup + " - "
							+ resources.getMessage("error.operation.norights")
							+ "\\n";
				} else if (errCode == 1999) {
					arrList1 += nameGroup + " - "
							+ resources.getMessage("error.save.fail.db") + "\\n";
				} else {
					arrList1 += nameGroup + " - " + e.getMessage() + "\\n";
				}
			} // end catch
		} // end for

		// The attribute is set only when at least one line was built, so an empty input leaves
		// "feedback" unset.
		if (arrList1.length() != 0) {
			request.setAttribute("feedback", arrList1);
		}

	} // end performaddchild to group

	private void performRemoveParentGroup(UserProfileForm uForm,
			HttpServletRequest request, AVMDirectory dir, AEGroupManipulator manipGroups) throws IOException,
			ServletException {

		// Read again from the session here instead of being passed in as in the add path.
		SessionProperties sessionProperties = (SessionProperties) request.
		getSession()
				.getAttribute(
						"com.cisco.aesop.gui.subsystem.SessionProperties");

		MessageResources resources = getResources();
		String nameOfGroup = "";
		String arrList1 = "";
		String oldOwner = "";

		String[] ownerDeleteList = uForm.getRowsCheck();
		// Ticked rows are cleared before processing, so the re-rendered page starts with nothing
		// selected.
		uForm.setRowsCheck(new String[0]);

		for (int i = 0; i < ownerDeleteList.length; i++) {
			try {
				oldOwner = ownerDeleteList[i];
				// entries are "owner:<group>" or "member:<group>"
				nameOfGroup = oldOwner.substring(oldOwner.indexOf(':') + 1);

				if (!sessionProperties.getCueAAAInterface().isSuperuser()
						&& !dir.getOwnerOfGroups().contains(nameOfGroup)) {
					throw new AVMException(
							Constants.E_AVM_NORIGHTS,
							"No Rights");
				}

				// An entry with neither prefix passes the rights check but removes nothing and
				// adds no feedback.
				if (oldOwner.startsWith("owner:"))
				{
					AEGroupManipulator.removeOwner(nameOfGroup, uForm.getUserId());
				} else if (oldOwner.startsWith("member:")) {
					AEGroupManipulator.removeMember(nameOfGroup, uForm.getUserId());
				}
			} catch (AVMException e) { // the outcome, including success, is reported through the error code
				int errCode = e.errCode();

				if (errCode == 1000) {
					// Unlike the add path, feedback lines show the whole selector, such as
					// "owner:sales", so the role removed is visible.
					arrList1 += oldOwner + " - "
							+ resources.getMessage("LBL_REMOVEDSUCCESS")
							+ "\\n";
				} else if (errCode == 1003) {
					arrList1 += uForm.getUserId() + " - "
							+ resources.getMessage("LBL_DOESNOTEXIST") + "\\n";
				} else if (errCode == 1004) {
					arrList1 += oldOwner + " - "
							+ resources.getMessage("LBL_DOESNOTEXIST") + "\\n";
				} else if (errCode == 2000) {
					arrList1 += oldOwner + " - "
							+ resources.getMessage("error.operation.norights")
							+ "\\n";
				} else if (errCode == 1999) {
					arrList1 += oldOwner + " - "
							+ resources.getMessage("error.save.fail.db") + "\\n";
				} else {
					arrList1 += oldOwner + " - " + e.getMessage() + "\\n";
				}
			} // end catch

		}

		if (arrList1.length() != 0) {
			request.setAttribute("feedback", arrList1);
		}

	} // end remove parent group
}
