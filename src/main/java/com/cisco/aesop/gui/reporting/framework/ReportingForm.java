/*
 * Holds the values of the reporting settings page as a Struts form bean: Struts fills it from
 * request parameters before the action runs, and the page reads it back when it is shown again.
 * Each property is a plain field with a getter and setter, and no setter checks or converts its
 * value. SyncAction reads submitType, syncEnable and syncTime, and writes syncEnable, syncTime and
 * syncLastRun. reset clears the two sync and historical-reporting flags so that each submit sets
 * them again from scratch.
 */
package com.cisco.aesop.gui.reporting.framework;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class ReportingForm extends ActionForm  {


    /**
     * The setter stores the caller's list object itself, so the form and the caller share one
     * ArrayList and later changes to it show up here.
     */
    private ArrayList dbLocationDisplay;
    private ArrayList dbLocationValue;
    /**
     * Names the button that was pressed; SyncAction dispatches on "SAVE", "SYNC" or "RECONFIGURE"
     * and sets it back to "" on every authorized request.
     */
    private String submitType;

    private int dbLocation;
    private String description;
    private String hostname;
    private String dbusername;
    private String dbpassword;
    /**
     * Saved to the configuration store as "1" when true and "0" when false, and read back the same
     * way.
     */
    private boolean syncEnable;
    /**
     * Passed to and from the configuration store as an unchecked string.
     */
    private String syncTime;
    /**
     * Holds finished message text built from a resource message, not a raw timestamp.
     */
    private String syncLastRun;

    /**
     * The purge settings are kept as raw strings; nothing here parses them or checks their range.
     */
    private String purgeScheduleTime;
    private String purgeDaysToKeep;
    private String purgeNotification;
    private String purgeWarnCapacityPercent;
    private String purgeCapacityPercent;
    private String purgeDays;
    private String dbUsage;
    private String purgeNowDays;
    private String purgeLastRun;

    private boolean hrEnable;
    private boolean warningForHREnable;
    /**
     * Stays 0 until the setter is called.
     */
    private int maxMessageSpace;

    /**
     * Browsers send no parameter for an unchecked checkbox, so both flags are set to false here
     * first; only a checked box then sets its flag back to true when Struts fills the form.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        hrEnable = false;

        syncEnable = false;

    }

    public ArrayList getDbLocationDisplay() {
        return this.dbLocationDisplay;
    }

    public void setDbLocationDisplay(ArrayList dbLocationDisplay) {
        this.dbLocationDisplay = dbLocationDisplay;
    }

    public ArrayList getDbLocationValue() {
        return this.dbLocationValue;
    }

    public void setDbLocationValue(ArrayList dbLocationValue) {
        this.dbLocationValue = dbLocationValue;
    }


    public String getSubmitType() {
        return this.submitType;
    }

    public void setSubmitType(String stype) {
        submitType = stype;
    }


    public int getDbLocation() {
        return dbLocation;
    }

    public String getDbusername() {
        return dbusername;
    }

    public void setDbLocation(int i) {
        dbLocation = i;
    }

    public void setDbusername(String string) {
        dbusername = string;
    }

    public String getDescription() {
        return description;
    }

    public String getHostname() {
        return hostname;
    }

    public void setDescription(String string) {
        description = string;
    }

    public void setHostname(String string) {
        hostname = string;
    }

    public String getDbpassword() {
        return dbpassword;
    }

    public void setDbpassword(String string) {
        dbpassword = string;
    }
    

    /**
     * Uses the "get" form rather than "is" for a boolean, which JavaBeans introspection also
     * accepts, so the page can bind to syncEnable.
     */
    public boolean getSyncEnable() {
        return syncEnable;
    }

    public void setSyncEnable(boolean b) {
        syncEnable = b;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String time) {
        syncTime = time;
    }

    public String getSyncLastRun() {
        return syncLastRun;
    }

    public void setSyncLastRun(String time) {
        syncLastRun = time;
    }

    
    
    public String getPurgeScheduleTime() {
        return purgeScheduleTime;
    }

    public void setPurgeScheduleTime(String time) {
        purgeScheduleTime = time;
    }

    public String getPurgeDaysToKeep() {
        return purgeDaysToKeep;
    }

    public void setPurgeDaysToKeep(String days) {
        this.purgeDaysToKeep = days;
    }

    public String getPurgeNotification() {
        return purgeNotification;
    }

    public void setPurgeNotification(String time) {
        this.purgeNotification = time;
    }

    public String getPurgeWarnCapacityPercent() {
        return purgeWarnCapacityPercent;
    }

    public void setPurgeWarnCapacityPercent(String capacity) {
        this.purgeWarnCapacityPercent  = capacity;
    }

    public String getPurgeCapacityPercent() {
        return purgeCapacityPercent;
    }

    public void setPurgeCapacityPercent(String capacity) {
        this.purgeCapacityPercent  = capacity;
    }

    public String getPurgeDays() {
        return purgeDays;
    }

    public void setPurgeDays(String capacity) {
        this.purgeDays  = capacity;
    }

    public String getDbUsage() {
        return dbUsage;
    }

    public void setDbUsage(String capacity) {
        this.dbUsage  = capacity;
    }

    public String getPurgeNowDays() {
        return purgeNowDays;
    }

    public void setPurgeNowDays(String capacity) {
        this.purgeNowDays  = capacity;
    }

    public String getPurgeLastRun() {
        return purgeLastRun;
    }

    public void setPurgeLastRun(String time) {
        purgeLastRun = time;
    }

    public boolean getHrEnable() {
        return hrEnable;
    }


    public void setHrEnable(boolean b) {
        hrEnable = b;
    }
    

    public void setWarningForHREnable(boolean warningForHREnable){
        this.warningForHREnable = warningForHREnable;
    }

    public boolean getWarningForHREnable(){
        return warningForHREnable;
    }
    

    public void setMaxMessageSpace(int l){
	maxMessageSpace = l;
    }
    public int getMaxMessageSpace(){
	return maxMessageSpace;
    }


}
