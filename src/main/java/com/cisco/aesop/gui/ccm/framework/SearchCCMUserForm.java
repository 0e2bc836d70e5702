package com.cisco.aesop.gui.ccm.framework;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * SearchCCMUserForm contains the user information to be used in the
 * wizard for CCM users.  It sits in the request/session
 * scope and is populated from the jsp form.
 */
public class SearchCCMUserForm extends ActionForm {

    /* form fields */
    private String firstName;
    private String lastName;
    private String extension;
    private String department;
    private String location;
    private String userId;
    /**
     * Defaults to 1, so a request that never sends this field keeps search option 1.
     */
    private int searchoption = 1;
    private String wizAction;
    private ArrayList users = new ArrayList();
    /**
     * Starts as an empty array, so reading the selection before any user is chosen gives length
     * zero rather than null.
     */
    private String[] ccmUsers = new String[0];
    private String name;
    private String runError;

   // Keys and arraylist to hold errors that occur while
   // running the job on each selected CCM user
   private ArrayList perUserErrors; // arraylist of keys & exception
   private boolean query;



   /**
    * Empty constructor for SearchCCMUserForm.
    */
   public SearchCCMUserForm() {
   }




   public String getFirstName() { return firstName; }
   public void setFirstName(String firstName) {
      this.firstName = firstName; }


   public String getLastName() { return lastName; }
   public void setLastName(String lastName) {
      this.lastName = lastName; }


   public String getExtension() { return extension; }
   public void setExtension(String extension) {
      this.extension = extension; }


   public String getDepartment() { return department; }
   public void setDepartment(String department) {
      this.department = department; }


   public String getUserId() { return userId; }
   public void setUserId(String userId) {
      this.userId = userId; }


   public String getWizAction() { return wizAction; }
   public void setWizAction(String action) {
      wizAction = action; }


   public ArrayList getUsers() { return users; }
   public void setUsers(ArrayList us) {
      users = us; }


   /**
    * Needs users to be non-null, since size is called on it directly; the field starts as an empty
    * list, so this gives 0 before any search.
    */
   public int getUsersLen() {
      return users.size(); }


   public String[] getCcmUsers() {
      return ccmUsers; }
   public void setCcmUsers(String[] uids) {
      ccmUsers = uids; }


   public int getSearchoption() {
      return searchoption; }
   public void setSearchoption(int opt) {
      searchoption = opt; }


   public String getName() { return name; }
   public void setName(String newName) { name = newName; }


   public String getRunError() { return runError; }
   public void setRunError(String err) { runError = err; }


   public ArrayList getPerUserErrors() { return perUserErrors; }
   public void setPerUserErrors(ArrayList errors) { perUserErrors = errors; }


   /**
    * perUserErrors has no initial value, so an unset or null list counts as zero errors here.
    */
   public int getPerUserErrorsLength() {
      return perUserErrors == null ? 0 : perUserErrors.size(); }


   public boolean getQuery() { return query; }
   public void setQuery(boolean isQuery) { query = isQuery; }

}
