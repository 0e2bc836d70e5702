/*
 * Holds the values of a user-defaults page as a Struts form bean, with a get/set pair for each
 * field that Struts fills from request parameters and a page reads back. Password and PIN settings
 * run in parallel: each has a radio choice, an expiry switch and value, a minimum length, a
 * history count, lockout and attempt limits, a lock method and a show flag. The old* fields keep a
 * second copy of the radio, expiry and minimum-length values beside the current ones, and this
 * class only stores them. reset clears the submit type, both radios and both expiry switches,
 * while resetForm clears only the submit type and the radios.
 */
package com.cisco.aesop.vmgui.framework.sa;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class UserDefaultsForm extends ActionForm
{
	/**
	 * Starts as the empty string, so getSubmitType returns null only after setSubmitType is given
	 * null.
	 */
	private String submitType = "";
	/**
	 * Java sets both radios to 0 on construction, but reset and resetForm both set them to 1, so a
	 * fresh instance that has not been reset reports 0.
	 */
	private int radioPassword;
	private int radioPIN;
	
	private int oldRadioPIN;
	private int oldRadioPassword;

	/**
	 * The two expiry switches are cleared in reset because an unticked checkbox sends no request
	 * parameter, so true from an earlier population would otherwise survive when the same instance
	 * is reused.
	 */
	private boolean passwordEnableExpiry;
	private boolean pinEnableExpiry;
	private int passwordExpiry;
	private int pinExpiry;
	private int minPasswordLength;
	private int minPinLength;

	/**
	 * Neither reset method touches the old copies, so they hold Java's false or 0 until a caller
	 * sets them and then keep the last value set.
	 */
	private boolean passwordOldEnableExpiry;
	private boolean pinOldEnableExpiry;
	private int oldPasswordExpiry;
	private int oldPinExpiry;
	private int oldMinPasswordLength;
	private int oldMinPinLength;

	/**
	 * The history, lockout, attempt and lock-method values are plain ints with no range checks, so
	 * zero, negative or very large values are stored as given.
	 */
	private int passwordHistory;
	private int pinHistory;

	private int pinLockoutAt;
	private int passwordLockoutAt;
	private int passwordLockoutDuration;
	private int pinLockoutDuration;
	private int passwordMaxAttempts;
	private int pinMaxAttempts;
	private int passwordLockMethod;
	private int pinLockMethod;
	/**
	 * The show flags are not cleared by either reset method, so they keep whatever was last set on
	 * this instance.
	 */
	private boolean showPasswordFields;
	private boolean showPinFields;
	
	/**
	 * Unlike reset, this leaves the expiry switches alone: a form with passwordEnableExpiry true
	 * still reports true after resetForm but false after reset.
	 */
	public void resetForm() {
		submitType = "";
		radioPassword = 1;
		radioPIN = 1;
	}
	
	/**
	 * Struts calls this before copying request parameters into the bean, so these fields start
	 * from these values and then take whatever the request supplies.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		submitType = "";
		radioPassword = 1;
		radioPIN = 1;
		passwordEnableExpiry = false;
		pinEnableExpiry = false;
	}

	public String getSubmitType() {
		return submitType;
	}

	public void setSubmitType(String submitType) {
		this.submitType = submitType;
	}
	
	public int getRadioPassword() {
		return this.radioPassword;
	}
	
	public void setRadioPassword(int radioPassword){
		this.radioPassword = radioPassword;
	}

	public int getRadioPIN() {
		return this.radioPIN;
	}
	
	public void setRadioPIN(int radioPIN){
		this.radioPIN = radioPIN;
	}

	public int getOldRadioPIN() {
		return this.oldRadioPIN;
	}
	
	public void setOldRadioPIN(int oldRadioPIN){
		this.oldRadioPIN = oldRadioPIN;
	}

	public int getOldRadioPassword() {
		return this.oldRadioPassword;
	}
	
	public void setOldRadioPassword(int oldRadioPassword){
		this.oldRadioPassword = oldRadioPassword;
	}

	public boolean getPasswordEnableExpiry() {
		return this.passwordEnableExpiry;
	}
	
	public void setPasswordEnableExpiry(boolean passwordEnableExpiry){
		this.passwordEnableExpiry = passwordEnableExpiry;
	}
	
	public boolean getPinEnableExpiry() {
		return this.pinEnableExpiry;
	}
	
	public void setPinEnableExpiry(boolean pinEnableExpiry){
		this.pinEnableExpiry = pinEnableExpiry;
	}
	
	public int getPasswordExpiry() {
		return this.passwordExpiry;
	}

	public void setPasswordExpiry(int passwordExpiry){
		this.passwordExpiry = passwordExpiry;
	}

	public int getPinExpiry() {
		return this.pinExpiry;
	}

	public void setPinExpiry(int pinExpiry){
		this.pinExpiry = pinExpiry;
	}
	
	public int getMinPasswordLength() {
		return this.minPasswordLength;
	}

	public void setMinPasswordLength(int minPasswordLength){
		this.minPasswordLength = minPasswordLength;
	}

	public int getMinPinLength() {
		return this.minPinLength;
	}

	public void setMinPinLength(int minPinLength){
		this.minPinLength = minPinLength;
	}
	
	public boolean getPasswordOldEnableExpiry() {
		return this.passwordOldEnableExpiry;
	}

	public void setPasswordOldEnableExpiry(boolean passwordOldEnableExpiry){
		this.passwordOldEnableExpiry = passwordOldEnableExpiry;
	}
	
	public boolean getPinOldEnableExpiry() {
		return this.pinOldEnableExpiry;
	}
	
	public void setPinOldEnableExpiry(boolean pinOldEnableExpiry){
		this.pinOldEnableExpiry = pinOldEnableExpiry;
	}
	
	public int getOldPasswordExpiry() {
		return this.oldPasswordExpiry;
	}

	public void setOldPasswordExpiry(int oldPasswordExpiry){
		this.oldPasswordExpiry = oldPasswordExpiry;
	}

	public int getOldPinExpiry() {
		return this.oldPinExpiry;
	}

	public void setOldPinExpiry(int oldPinExpiry){
		this.oldPinExpiry = oldPinExpiry;
	}
	
	public int getOldMinPasswordLength() {
		return this.oldMinPasswordLength;
	}

	public void setOldMinPasswordLength(int oldMinPasswordLength){
		this.oldMinPasswordLength = oldMinPasswordLength;
	}

	public int getOldMinPinLength() {
		return this.oldMinPinLength;
	}

	public void setOldMinPinLength(int oldMinPinLength){
		this.oldMinPinLength = oldMinPinLength;
	}
	
	public int getPasswordHistory() {
		return this.passwordHistory;
	}

	public void setPasswordHistory(int passwordHistory){
		this.passwordHistory = passwordHistory;
	}

	public int getPinHistory() {
		return this.pinHistory;
	}

	public void setPinHistory(int pinHistory){
		this.pinHistory = pinHistory;
	}

	public int getPinLockoutAt() {
		return this.pinLockoutAt;
	}

	public void setPinLockoutAt(int pinLockoutAt){
		this.pinLockoutAt = pinLockoutAt;
	}
	
	public int getPasswordLockoutAt() {
		return this.passwordLockoutAt;
	}

	public void setPasswordLockoutAt(int passwordLockoutAt){
		this.passwordLockoutAt = passwordLockoutAt;
	}
	
	public int getPasswordLockoutDuration() {
		return this.passwordLockoutDuration;
	}

	public void setPasswordLockoutDuration(int passwordLockoutDuration){
		this.passwordLockoutDuration = passwordLockoutDuration;
	}

	public int getPinLockoutDuration() {
		return this.pinLockoutDuration;
	}

	public void setPinLockoutDuration(int pinLockoutDuration){
		this.pinLockoutDuration = pinLockoutDuration;
	}

	public int getPasswordMaxAttempts() {
		return this.passwordMaxAttempts;
	}

	public void setPasswordMaxAttempts(int passwordMaxAttempts){
		this.passwordMaxAttempts = passwordMaxAttempts;
	}

	public int getPinMaxAttempts() {
		return this.pinMaxAttempts;
	}

	public void setPinMaxAttempts(int pinMaxAttempts){
		this.pinMaxAttempts = pinMaxAttempts;
	}

	public int getPasswordLockMethod() {
		return this.passwordLockMethod;
	}

	public void setPasswordLockMethod(int passwordLockMethod){
		this.passwordLockMethod = passwordLockMethod;
	}

	public int getPinLockMethod() {
		return this.pinLockMethod;
	}

	public void setPinLockMethod(int pinLockMethod){
		this.pinLockMethod = pinLockMethod;
	}

	public boolean getShowPasswordFields() {
		return this.showPasswordFields;
	}

	public void setShowPasswordFields(boolean showPasswordFields){
		this.showPasswordFields = showPasswordFields;
	}

	public boolean getShowPinFields() {
		return this.showPinFields;
	}

	public void setShowPinFields(boolean showPinFields){
		this.showPinFields = showPinFields;
	}

}
