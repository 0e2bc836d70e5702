/*
 * Struts form bean shared by the group edit and add actions. It holds the group being edited, a
 * copy of it taken for change detection, the privilege list, tabs, included pages and several page
 * flags. Both actions read submitType to choose what to do and clear it afterwards.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.vmgui.core.AVMGroup;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class GroupProfileForm extends ActionForm{

	private String groupId;
	private ArrayList groups;
	private String[] rowsCheck;
	private ArrayList groupOwners;
	private String selectionType;
	private ArrayList tabList;
	/**
	 * Holds AesopPrivilege entries whose customizable flag marks whether the group holds each
	 * privilege.
	 */
	private ArrayList privileges;
	/**
	 * object is the group the page edits; oldObject is a clone of its stored values, and the edit
	 * action compares the two when saving.
	 */
	private AVMGroup object;
	private AVMGroup oldObject;
	private ArrayList includePages;
	private String helpPage;
	private boolean checkBoxEnable;
	private boolean oldCheckBoxEnable;
	private String submitType;
	/**
	 * When true, a successful add sets the closewindow request attribute.
	 */
	private boolean closeWindow;
	private boolean creatembx;
	private ArrayList includeScripts;
	private boolean showPrivileges;
	/**
	 * True when the user holds the group.configuration right.
	 */
	private boolean adminLogin;
	private boolean hasSpokenName;
	/**
	 * True when the session user is one of the group's owners.
	 */
	private boolean isOwner;
	
	/**
	 * These two boolean fields are cleared before each request's values are applied, because an
	 * unchecked box sends no parameter and a stale true would otherwise remain.
	 */
	public void reset(ActionMapping mappings, HttpServletRequest request) {
		checkBoxEnable = false;
		creatembx = false;
	}
	
	public String getGroupId(){
		return groupId;
	}

	public void setGroupId(String newgroupId){
		this.groupId = newgroupId;
	}
	
	
	public ArrayList getGroups() {
		return this.groups;
	}
	
	public void setGroups(ArrayList newgroups) {
		this.groups = newgroups;
	}

	public String[] getRowsCheck() {
		return this.rowsCheck;
	}

	public void setRowsCheck(String[] newRowsCheck) {
		this.rowsCheck = newRowsCheck;
	}

	public ArrayList getGroupOwners() {
		return this.groupOwners;
	}
	
	public void setGroupOwners(ArrayList newgroupOwners) {
		this.groupOwners = newgroupOwners;
	}
	
	public String getSelectionType() {
		return this.selectionType;
	}
	
	public void setSelectionType(String newselectionType) {
		this.selectionType = newselectionType;
	}
	
	public ArrayList getTabList() {
		return tabList;
	}
	
	public void setTabList(ArrayList tabList){
		this.tabList = tabList;
	}
	
	public ArrayList getPrivileges() {
		return privileges;
	}
	
	public void setPrivileges(ArrayList privileges){
		this.privileges = privileges;
	}
	
	public AVMGroup getObject() {
		return object;
	}
	
	public void setObject(AVMGroup object){
		this.object = object;
	}
	
	public AVMGroup getOldObject() {
		return oldObject;
	}
	
	public void setOldObject(AVMGroup oldObject) {
		this.oldObject = oldObject;
	}
	
	public ArrayList getIncludePages() {
		return includePages;
	}
	
	public void setIncludePages(ArrayList includePages){
		this.includePages = includePages;
	}
	
	/**
	 * A null owner list counts as zero, so the page needs no null check.
	 */
	public int getGroupOwnersCount() {
		return (groupOwners == null)?0:groupOwners.size();
	}

	/**
	 * Same rule for the groups list: null gives zero.
	 */
	public int getGroupsCount() {
		return (groups == null)?0:groups.size();
	}

	public String getHelpPage() {
		return this.helpPage;
	}
	
	public void setHelpPage(String newhelpPage) {
		this.helpPage = newhelpPage;
	}
	
	public boolean getCheckBoxEnable() {
		return this.checkBoxEnable;
	}
	
	public void setCheckBoxEnable(boolean newCheckBoxEnable) {
		this.checkBoxEnable = newCheckBoxEnable;
	}
	
	public boolean getOldCheckBoxEnable() {
		return this.oldCheckBoxEnable;
	}
	
	public void setOldCheckBoxEnable(boolean oldCheckBoxEnable) {
		this.oldCheckBoxEnable = oldCheckBoxEnable;
	}

	public String getSubmitType() {
		return submitType;
	}

	public void setSubmitType( String submitType ) {
		this.submitType = submitType;
	}

	public boolean getCloseWindow() {
		return this.closeWindow;
	}
	
	public void setCloseWindow(boolean closeWindow) {
		this.closeWindow = closeWindow;
	}
	
	public boolean isCreatembx() {
		return this.creatembx;
	}
	
	public void setCreatembx(boolean creatembx) {
		this.creatembx = creatembx;
	}
	
	public ArrayList getIncludeScripts() {
		return includeScripts;
	}
	
	public void setIncludeScripts(ArrayList includeScripts){
		this.includeScripts = includeScripts;
	}

	public boolean getShowPrivileges() {
		return this.showPrivileges;
	}
	
	public void setShowPrivileges(boolean showPrivileges) {
		this.showPrivileges = showPrivileges;
	}
	
	public boolean getAdminLogin() {
		return this.adminLogin;
	}
	
	public void setAdminLogin(boolean adminLogin) {
		this.adminLogin = adminLogin;
	}
	
	public boolean getHasSpokenName() {
		return this.hasSpokenName;
	}
	
	public void setHasSpokenName(boolean hasSpokenName) {
		this.hasSpokenName = hasSpokenName;
	}

	public boolean getIsOwner() {
		return this.isOwner;
	}
	
	public void setIsOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}
}
