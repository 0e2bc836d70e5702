/*
 * Holds the state of the business hours pages between requests: the list of schedule names, the
 * selected schedule and its hours, the submit type that picks the action's branch, and the fields
 * for adding a schedule. The hours live in one seven-slot array, and each per-day property reads
 * or writes a single slot of it. So the page's day fields and the actions' whole-array calls work
 * on the same data. The time zone is read from SystemPreferences on each call rather than stored.
 */
package com.cisco.aesop.gui.workflow.bhours;

import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

public class BusinessHoursForm extends ActionForm {
  /**
   * Null means nothing has been chosen yet; BusinessHoursAction.populateForm then picks the first
   * schedule.
   */
  private String   selectedSchedule;

  /**
   * Schedule names; the actions cast each entry to String.
   */
  private ArrayList businessSchedules;

  //Contains the request type.
  private String   submitType       = "";
  
  private String   previousSchedule;

  public String getSelectedSchedule() {
    return selectedSchedule;
  }

  public void setSelectedSchedule(String selectedSchedule) {
    this.selectedSchedule = selectedSchedule;
  }

  public ArrayList getBusinessSchedules() {
    return businessSchedules;
  }

  public void setBusinessSchedules(ArrayList businessSchedules) {
    this.businessSchedules = businessSchedules;
  }

  /**
   * Gives 0 instead of failing when the list has not been loaded yet.
   */
  public int getNoOfSchedules() {
    if (businessSchedules != null)
      return businessSchedules.size();
    else
      return 0;
  }

  public String getSubmitType() {
    return submitType;
  }

  public void setSubmitType(String submitType) {
    this.submitType = submitType;
  }

  /*
   * One entry per day of the week, Sunday (0) through Saturday (6).
   */
  private String[] selectedScheduleBusinessHours = new String[7];

  /**
   * BusinessHoursAddAction copies the selected schedule's hours only when this is 1; any other
   * value, including the default 0, uses CUE_DEFAULT_SCHEDULE_HOURS.
   */
  private int      createType;

  //Name of the schedule to add
  private String   addScheduleName;

  public void setSelectedScheduleBusinessHours(
      String[] selectedScheduleBusinessHours) {
    // Keeps the given array itself rather than a copy, so the day setters below write into it; the
    // array needs at least seven entries, or those setters fail with an index error.
    this.selectedScheduleBusinessHours = selectedScheduleBusinessHours;
  }

  //Wondering what the numbering scheme is? Sunday is the first day of the week.
  public String[] getSelectedScheduleBusinessHours() {
    // Returns the live array, which the SAVE branch passes to saveBusinessHours and to the audit
    // text.
    return selectedScheduleBusinessHours;
  }

  /**
   * Monday reads slot 1 because Sunday takes slot 0, as getCsSunHours shows.
   */
  public String getCsMonHours() {
    return selectedScheduleBusinessHours[1];
  }

  public void setCsMonHours(String csMonHours) {
    selectedScheduleBusinessHours[1] = csMonHours;
  }

  public String getCsTueHours() {
    return selectedScheduleBusinessHours[2];
  }

  public void setCsTueHours(String csTueHours) {
    selectedScheduleBusinessHours[2] = csTueHours;
  }

  public String getCsWedHours() {
    return selectedScheduleBusinessHours[3];
  }

  public void setCsWedHours(String csWedHours) {
    selectedScheduleBusinessHours[3] = csWedHours;
  }

  public String getCsThuHours() {
    return selectedScheduleBusinessHours[4];
  }

  public void setCsThuHours(String csThuHours) {
    selectedScheduleBusinessHours[4] = csThuHours;
  }

  public String getCsFriHours() {
    return selectedScheduleBusinessHours[5];
  }

  public void setCsFriHours(String csFriHours) {
    selectedScheduleBusinessHours[5] = csFriHours;
  }

  public String getCsSatHours() {
    return selectedScheduleBusinessHours[6];
  }

  public void setCsSatHours(String csSatHours) {
    selectedScheduleBusinessHours[6] = csSatHours;
  }

  public String getCsSunHours() {
    return selectedScheduleBusinessHours[0];
  }

  public void setCsSunHours(String csSunHours) {
    selectedScheduleBusinessHours[0] = csSunHours;
  }

  public int getCreateType() {
    return createType;
  }

  public void setCreateType(int createType) {
    this.createType = createType;
  }

  /**
   * Queried on every call, so the page always shows the current system setting.
   */
  public String getSystemTimeZone() {
    return SystemPreferences.getSystemTimeZone();
  }

  public String getAddScheduleName() {
    return addScheduleName;
  }

  public void setAddScheduleName(String addScheduleName) {
    this.addScheduleName = addScheduleName;
  }

  public String getPreviousSchedule() {
    return this.previousSchedule;
  }

  public void setPreviousSchedule(String previousSchedule) {
    this.previousSchedule = previousSchedule;
  }
  
} //BusinessHoursForm
