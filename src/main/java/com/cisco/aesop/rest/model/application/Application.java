/*
 * Holds one application's settings as a mutable bean that JAXB can map to and from XML in its own
 * namespace, building on ManagedBaseElement for shared fields. Every property is a plain field
 * with a getter and setter, and no value is checked or converted on the way in or out.
 */
package com.cisco.aesop.rest.model.application;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace="http://application.model.rest.aesop.cisco.com")
public class Application extends ManagedBaseElement{
	
	private String appName;
	private String appDescription;
	/**
	 * Wrapper types such as Boolean and Integer let a property stay null when unset, and unboxing
	 * that null into a primitive throws NullPointerException.
	 */
	private Boolean enabled;
	private Integer maxSessions;
	private String scriptName;
	/**
	 * The getter returns this same list and the setter keeps the caller's list, so edits through
	 * either reference show up here.
	 */
	private ArrayList<OptionalParameter> cfgVars;
	private ApplicationType appType;
	
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppDescription() {
		return appDescription;
	}
	public void setAppDescription(String appDescription) {
		this.appDescription = appDescription;
	}
	
	public Boolean getEnabled() {
		return enabled;
	}
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}
	public Integer getMaxSessions() {
		return maxSessions;
	}
	public void setMaxSessions(Integer maxSessions) {
		this.maxSessions = maxSessions;
	}
	public String getScriptName() {
		return scriptName;
	}
	public void setScriptName(String scriptName) {
		this.scriptName = scriptName;
	}
	
	public ArrayList<OptionalParameter> getCfgVars() {
		return cfgVars;
	}
	public void setCfgVars(ArrayList<OptionalParameter> cfgVars) {
		this.cfgVars = cfgVars;
	}
	public ApplicationType getAppType() {
		return appType;
	}
	public void setAppType(ApplicationType appType) {
		this.appType = appType;
	}
	

}
