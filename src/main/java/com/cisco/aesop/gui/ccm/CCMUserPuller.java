/*
 * Background thread that pulls users from the call manager through AXLQueryManipulator and stores
 * them as CCMUser objects keyed by username. For each user it collects the directory numbers from
 * the user's phones. Call setParms, and optionally setImportList, before start; a progress page
 * then polls getPercentDone and getMessage while run works. getUsersFromCCM drops the excluded
 * usernames and returns the rest. A failure for one user is added to perUserErrors, a failure for
 * the whole run is kept in runError, and shutdown stops the loops between AXL calls.
 */
package com.cisco.aesop.gui.ccm;

import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.framework.sa.ProgressBarIf;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.SAXException;

public class CCMUserPuller extends Thread implements ProgressBarIf {
  private String firstname	= "";
  private String lastname	= "";
  private String userId		= "";
  private String extension	= "";
  private String department	= "";
  private String ipAddress	= "";
  private String username	= "";
  private String password	= "";
  /**
   * Keyed by username in a TreeMap, so results come back sorted by username and a repeated
   * username replaces the earlier entry.
   */
  private Map users			= new TreeMap();
  private ArrayList exclude = new ArrayList();
  String message = "Getting users";
  private ArrayList importList;
  /**
   * Cleared by shutdown; every loop in run checks it before its next step.
   */
  private boolean	bRunning    = true;
  private AVMException runError;
  /**
   * Progress as a whole percentage, from 0 up to 100.
   */
  private int pDone;
  private ArrayList perUserErrors = new ArrayList();
  private boolean query;

  public CCMUserPuller() {
  }
  public void shutdown() {
    bRunning = false;
  }
  public ArrayList getUsersFromCCM() {
    
	  // Removes entries from the users map itself, so excluded users stay gone on later calls.
	  // Every element of exclude must be a CCMUser.
	  for (int i=0;i<exclude.size();i++) {
      users.remove(((CCMUser)exclude.get(i)).getUsername());
    }
	  
	  // A new list each call, in username order.
	  return new ArrayList(users.values());
  }
  
  public void setParms(boolean query,String ipAddress, String username, String password,ArrayList exclude,String userId,
    String firstname, String lastname,String extension,String department) {
	this.query		= query;	    
    this.firstname  = firstname;
    this.lastname   = lastname;
    this.userId     = userId;
    this.extension  = extension;
    this.department = department;
    this.ipAddress  = ipAddress;
    this.username   = username;
    this.password   = password;
    this.exclude	= exclude;
  }

  public void setImportList(ArrayList importList) {
	  this.importList = importList;
  }
  
  public void run() {

    try {
      Trace.log_str(Trace.axl_ref,1,0,"Inside the getUsersFromCCM method");
      float userStep = 0,deviceStep=0,lineStep=0;
      pDone       = 0;
      AXLQueryManipulator qm = new AXLQueryManipulator(ipAddress, username, password,query);      
      	  
      // With no import list set, the names matching the first and last name become the import
      // list. They are stored back in the field.
      if (importList == null) {
    	    
    	    importList = qm.listUsersByName(firstname,lastname);
    	    
    	    Trace.log_str(Trace.axl_ref, 1, 0,  "list of users matched :: "+importList);
      }
     	  
      // The guard avoids dividing by zero. Each user gets an equal share of 100, for example 4
      // users give 25.0.
      if (importList.size() != 0) {
        userStep = 100.0F / importList.size();
      }        
      for (int i = 0; i < importList.size() && bRunning; i++) {
        try {
          message = "Currently processing user - " + importList.get(i);
          String userDetails = (String) importList.get(i);
          CCMUser user = qm.getUser(userDetails);
          // An empty first name becomes null, so the nick and display names fall back to the last
          // name alone.
          if (user.getFirstName() != null && user.getFirstName().length() == 0) {
            user.setFirstName(null);
          }
          // An empty last name is replaced by the import-list entry for this user.
          if (user.getLastName().length() == 0) {
            user.setLastName((String) importList.get(i));
          }
          if (user.getFirstName() == null) {
            user.setNickName(user.getLastName());
            user.setDisplayName(user.getLastName());
          } else {
            user.setNickName(user.getFirstName() + " " + user.getLastName());
            user.setDisplayName(user.getFirstName() + " " + user.getLastName());
          }
          // A primary extension of "none" becomes empty, so the check before setExtensions skips
          // adding it.
          if (user.getPrimaryExtension().equals("none")) {
            user.setPrimaryExtension("");
          }

          Trace.log_str(Trace.axl_ref, 1, 0,"list of devices matched for the user " + importList.get(i) + " :: " + user.getDevices());
          if (user.getDevices().size() != 0) {
            deviceStep = userStep / user.getDevices().size();
          }
          ArrayList devices = user.getDevices();
          ArrayList lines = new ArrayList();
          for (int j = 0; j < devices.size() && bRunning; j++) {
            try {
              CCMPhone phone = qm.getPhone((String) devices.get(j));
              ArrayList devlines = phone.getExtensions();
			  if (devlines.size() != 0) {
                lineStep = deviceStep / devlines.size();
              }
              Trace.log_str(Trace.axl_ref, 1, 0,"list of lines matched for the phone " + devices.get(j) + " :: " + devlines);
              for (int k = 0; k < devlines.size() && bRunning; k++) {
                try {
                  StringBuffer line = qm.getLine((String) devlines.get(k));
                  /* Avoid associating the mailbox number to the lines array */
                  if (!line.toString().equals(user.getPrimaryExtension())) {
                    lines.add(line.toString());
                  }
                } catch (AXLError e) {
                  Trace.log_str(Trace.axl_ref, 1, 0, "AXL Error: " + e.getMessage());
                } finally {
                  // Progress within a user is the user's base plus finished devices plus finished
                  // lines. Example: userStep 25, 2 devices (deviceStep 12.5), 2 lines (lineStep
                  // 6.25), with i=1, j=0, k=0, gives 25+0+6.25=31.25, stored as 31.
                  pDone = (int) (userStep * i + deviceStep * j + lineStep * (k + 1));
                }
              }
            } catch (AXLError e) {
              Trace.log_str(Trace.axl_ref, 1, 0,"AXL Error: " + e.getMessage());
            } finally {
              pDone = (int) (userStep * i + deviceStep * (j + 1));
            }
          }
          Trace.log_str(Trace.axl_ref, 1, 0,"List of directory numbers associated to the user " + importList.get(i) + " :: " + lines);
          /* Adding the primary extension to the list */
          if (user.getPrimaryExtension().length() > 0 && !lines.contains(user.getPrimaryExtension())) {
            lines.add(user.getPrimaryExtension());
          }
          // The phone loop leaves out the primary extension, so it appears at most once and always
          // last.
          user.setExtensions(lines);
          // A later user with the same username overwrites this one.
          this.users.put(user.getUsername(), user);
          
        } catch (AXLError e) {
          Trace.log_str(Trace.axl_ref, 1, 0,"AXL Error: " + e.getMessage());
          // The per-user error has code 5. It is also put in runError, so runError holds the last
          // per-user failure even when the run itself completes.
          runError = new AVMException(5,e.getMessage());
          perUserErrors.add(runError);
        }finally {
          // After each user, progress snaps to an exact multiple, for example 50 after the second
          // of 4 users.
          pDone = (int)(userStep * (i+1));
        }
      }
	} catch (AXLError e) {
      Trace.log_str(Trace.axl_ref, 1, 0, "AXL Error: " + e.getMessage());
      // Errors from connecting or listing users end the whole run. Codes 10, 20, 30 and 40 tell
      // AXL, unknown host, I/O and XML parse failures apart.
      runError = new AVMException(10,"AXL Error: " + e.getMessage());
    } catch (java.net.UnknownHostException e) {
      Trace.log_str(Trace.axl_ref, 1, 0,"Unknown Host Exception: " + e.getMessage());
      runError = new AVMException(20,"Unknown Host Exception: " + e.getMessage());
    } catch (java.io.IOException e) {
      Trace.log_str(Trace.axl_ref, 1, 0,"IO Exception: " + e.getMessage());
      runError = new AVMException(30,"IO Exception: " + e.getMessage());
    } catch (org.xml.sax.SAXException e) {
      Trace.log_str(Trace.axl_ref, 1, 0,"XML Parse Exception: " + e.getMessage());
      runError = new AVMException(40,"XML Parse Exception: " + e.getMessage());
    }
    // Reached after a normal end or any caught error, so a poller sees completion either way.
    pDone = 100;
  }
  
  public AVMException getRunError() {
	  return runError;
  }
  
  /**
   * Returns true when the user should be left out. "*" keeps everyone; otherwise the username must
   * contain userId. For example, a filter of "ab" keeps "jab".
   */
  private boolean applyFilterForUserId(CCMUser user) {

	  if (!this.userId.equals("*")) {
      if (user.getUsername().indexOf(this.userId) == -1) {
        return true;
      }
    }

    return false;
  }

  /**
   * Same rule as the user id filter, applied to the department as a substring.
   */
  private boolean applyFilterForDepartment(CCMUser user) {

    if (!this.department.equals("*")) {
      if (user.getDepartment().indexOf(this.department) == -1) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns false (keep) for "*" or when any extension contains the filter text. It returns true
   * when none does, including when the list is empty.
   */
  private boolean applyFilterForExtension(ArrayList extensions) {

    if (!extension.equals("*")) {
      for (int i = 0; i < extensions.size(); i++) {
        if (((String) extensions.get(i)).indexOf(extension) != -1) {
          return false;
        }
      }
      return true;
    } else {
      return false;
    }
  }
  
  public int getPercentDone() {
    return pDone;
  }
  public String getMessage() {
    return message;
  }
  
  public ArrayList getPerUserErrors(){
  	  return perUserErrors;
  }
  
  /**
   * This path and getOnCancelCallback differ only in wizAction: Search versus ProgressCancel.
   */
  public String getActionToBeDone() {
	  return "/SRST/SearchCCMUser.do?wizAction=Search";
  }

  public String getOnCancelCallback() {
	  return "/SRST/SearchCCMUser.do?wizAction=ProgressCancel";
  }

  public String getPageTitleKey() {
  	return "SRST_CCMUSERSEARCH";
  }
  /**
   * Runs a puller with the host and password taken from system properties. Every filter is "*"
   * except the extension, which is empty. It checks once a second until the thread ends; results
   * are not printed.
   */
  public static void main(String args[]){
	  CCMUserPuller cu = new CCMUserPuller();
	  cu.setParms(false, System.getProperty("aesop.axl.host", "127.0.0.1"), "administrator", System.getProperty("aesop.axl.password"), new ArrayList(),
			  "*", "*", "*", "", "*");
	  cu.start();
	  try{
	  while (cu.isAlive()){
		  Thread.sleep(1000);
	  }
	  }catch(InterruptedException ie){
		  
	  }
		  
  }
}
