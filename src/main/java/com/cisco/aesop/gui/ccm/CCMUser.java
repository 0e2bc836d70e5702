/*
 * Extends AVMUser with a status, a department, a list of device names and two flags for mailbox
 * and admin creation. String fields start empty rather than null, and getProperty answers status
 * and department by case-insensitive name before deferring to AVMUser.
 */
package com.cisco.aesop.gui.ccm;

import com.cisco.aesop.vmgui.core.AVMUser;

import java.util.ArrayList;

public class CCMUser extends AVMUser {
  private String status;
  private ArrayList devices;
  private boolean createMailbox; // flag if a mailbox should be created
  private String department;

  /**
   * Defaults to false, since no constructor assigns it.
   */
  private boolean createAdmin;

  public CCMUser() {
    status = "";
    devices = new ArrayList();
    createMailbox = false;
    department = "";

    setFirstName("");
    setLastName("");
  }

  /**
   * Copies only the username, display name, primary extension and extensions from the given user;
   * first and last name are not set here, unlike in the no-argument constructor.
   */
  public CCMUser(AVMUser aUser) {
    status = "";
    devices = new ArrayList();
    createMailbox = false;
    department = "";

    setUsername(aUser.getUsername());
    setDisplayName(aUser.getDisplayName());
    setPrimaryExtension(aUser.getPrimaryExtension());
    setExtensions(aUser.getExtensions());
  }

  public String getAllExtensions() {
    return getExtension(true);
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String value) {
    status = value;
  }

  /**
   * Devices are appended in call order and duplicates are kept. getDevices returns this same list,
   * so changes made through it affect the user.
   */
  public void addDevice(String device) {
    devices.add(device);
  }

  public ArrayList getDevices() {
    return devices;
  }

  public boolean isCreateMailbox() {
    return createMailbox;
  }

  public void setCreateMailbox(boolean createMailbox) {
    this.createMailbox = createMailbox;
  }

  public String getDepartment() {
    return department;
  }

  public void setDepartment(String department) {
    this.department = department;
  }

  @Override
  public Object getProperty(String property) {
    if (property.equalsIgnoreCase("status")) {
      return getStatus();
    }
    if (property.equalsIgnoreCase("department")) {
      return getDepartment();
    }
    return super.getProperty(property);
  }

  public boolean isCreateAdmin() {
    return createAdmin;
  }

  public void setCreateAdmin(boolean createAdmin) {
    this.createAdmin = createAdmin;
  }
}
