package com.cisco.aesop.vmgui.framework;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * This data structure is the entity for doing data manipulation 
 * while Login and Change password operations.
 * 
 */

@SuppressWarnings("serial")
public class LoginForm extends ActionForm {

    /**
     * Starts as "" and reset() puts it back to "", so it is null only if a caller sets null.
     */
    private String submitType = "";
    private String password;
    private String confpass;
    private String currentPassword;
    private String username;
    private String hostname;
    /**
     * Stays 0 until a caller sets it.
     */
    private int minPasswordLength;
    private String banner;
    private String loginStatusMessage;
    private boolean disableLogin = false;
    private boolean logoutFlag = false;

    public LoginForm() {
    }

    /**
     * Overridden from ActionForm.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
	// Struts calls reset() before filling the form from each request. Clearing the three password
	// fields and the banner keeps them from carrying over between requests. Username, hostname,
	// minimum length, status message and both flags are not cleared.
	this.currentPassword = "";
	this.password = "";
	this.confpass = "";
	this.banner = "";
	submitType = "";
    }

    /**
     * getSubmitType.
     * 
     * @return String returns SubmitType
     */
    public String getSubmitType() {
	return submitType;
    }

    /**
     * setSubmitType.
     * 
     * @param SubmitType
     *            sets the SubmitType
     */
    public void setSubmitType(String SubmitType) {
	this.submitType = SubmitType;
    }

    /**
     * getPassword: Returns the new password
     * 
     * @return String that represents the new password of the user.
     */
    public String getPassword() {
	return password;
    }

    /**
     * setPassword: Sets the new password of the user
     * 
     * @param v
     *            must be the new password of the user
     */
    public void setPassword(String v) {
	this.password = v;
    }

    /**
     * getConfpass: Returns the confirmation password of the user.
     * 
     * @return String that represents the confirmation password of the user.
     */
    public String getConfpass() {
	return confpass;
    }

    /**
     * setConfpass: Sets the confirmation password of the user.
     * 
     * @param v
     *            String that represents the confirmation password of the user.
     */
    public void setConfpass(String v) {
	this.confpass = v;
    }

    /**
     * getCurrentPassword: Returns the current password of the user.
     * 
     * @return String that represents the current password of the user.
     */
    public String getCurrentPassword() {
	return currentPassword;
    }

    /**
     * setCurrentPassword: Sets the current password of the user.
     * 
     * @param v
     *            String that represents the current password of the user.
     */
    public void setCurrentPassword(String v) {
	this.currentPassword = v;
    }

    /**
     * getUsername: Returns the user name of the user.
     * 
     * @return String that represents the user name of the user.
     */
    public String getUsername() {
	return username;
    }

    /**
     * setUsername: Sets the user name of the user.
     * 
     * @param v
     *            String that represents the user name of the user.
     */
    public void setUsername(String v) {
	this.username = v;
    }

    /**
     * getHostname: Returns the hostname of the machine.
     * 
     * @return String that represents the hostname fo the machine.
     */
    public String getHostname() {
	return hostname;
    }

    /**
     * setHostname: Sets the hostname of the machine.
     * 
     * @param v
     *            String that represents the hostname fo the machine.
     */
    public void setHostname(String v) {
	this.hostname = v;
    }

    public int getMinPasswordLength() {
	return minPasswordLength;
    }

    public void setMinPasswordLength(int minLength) {
	this.minPasswordLength = minLength;
    }

    public String getBanner() {
	return banner;
    }

    public void setBanner(String banner) {
	this.banner = banner;
    }

    public String getLoginStatusMessage() {
	return loginStatusMessage;
    }

    public void setLoginStatusMessage(String loginStatus) {
	this.loginStatusMessage = loginStatus;
    }
    
    public boolean getLogoutFlag() {
	return this.logoutFlag;
    }
    
    public void setLogoutFlag(boolean v) {
	this.logoutFlag = v;
    }
    
    public boolean getDisableLogin() {
	return this.disableLogin;
    }

    public void setDisableLogin(boolean disable) {
	this.disableLogin = disable;
    }
    
    /**
     * && binds tighter than ||. The result is true when the banner is non-empty, or when a status
     * message is set at all. An empty status message still counts, but an empty banner does not.
     */
    public boolean getHasLoginStatus() {
	return (getBanner() != null && getBanner().length() > 0
	|| loginStatusMessage != null);
    }    
}
