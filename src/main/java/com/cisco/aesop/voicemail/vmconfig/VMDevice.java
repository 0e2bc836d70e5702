/*
 * Loads one notification device's row from vm_device when constructed and caches its preference,
 * enabled flag and attachment flag. Getters return the cached values, and getAttributes packs them
 * into a map keyed devicePreference, deviceEnabled and deviceAttachVM. Each single-value setter
 * wraps its value in such a map and delegates to setAttributes, which builds one UPDATE from the
 * keys present, commits, and only then copies the values into the cached fields through
 * setLocalAttr. Every database access takes a Database object from the registered handle and frees
 * it in a finally block.
 */
package com.cisco.aesop.voicemail.vmconfig;

import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.SmtpServer;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.entity.DBRegister;
import com.cisco.aesop.entity.notification.Device;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Class represents a device to which voice message notifications can be sent.
 */

public class VMDevice implements VoicemailConfigConstants {
  private Device device = null;
  /**
   * Kept when the device has no row or its preference column is null.
   */
  private String preference = "U"; // unified notification (default setting)
  private boolean enabled = false;
  private boolean attachVM = false; // don't send attachments (default setting)

  /**
   * Loads the notification settings of the given device from the vm_device table.
   *
   * @param device   Device object this notification device refers to
   *
   * @throws MsgNotificationConfigException
   *            exception
   */
  protected VMDevice(Device device) throws MsgNotificationConfigException {
    this.device = device;

    int devId = device.getDeviceId();
    String cmd = new String("SELECT * FROM vm_device WHERE device_id = " + devId + ";");

    DBHandle hdl = DBRegister.getDBHandle();
    Database db = null;

    try {
      db = Database.getObject(hdl);
      ResultSet rs = db.query(cmd);

      // When no row exists for the device, no exception is raised and the fields keep their
      // defaults: "U", not enabled, no attachments.
      if (rs.first() == true) {
        preference = rs.getString("preference");
        if (preference == null) {
          preference = "U"; // default
        }
        enabled = rs.getBoolean("enabled");
        attachVM = rs.getBoolean("attach_vm");
      }
    } catch (DBException e) {
      // Database and SQL failures both map to error code 1 and carry the underlying message.
      throw new MsgNotificationConfigException(1, e.getMessage());
    } catch (SQLException e) {
      throw new MsgNotificationConfigException(1, e.getMessage());
    } finally {
      if (db != null) {
        Database.freeObject(db);
      }
    }

  }

  /**
   * Fetches <type> object from internal representation. Subsequent updates to the local
   * object WILL NOT be persistent unless the corresponding setAttributes() method is also invoked.
   *
   * @return Device object, preference value, enabled value
   *
   */

  public Device getDevice() {
    return device;
  }

  public String getPreference() {
    return preference;
  }

  public boolean getEnabled() {
    return enabled;
  }

  public boolean getAttachVM() {
    return attachVM;
  }

  /**
   * Uses the same keys that setAttributes reads, so a caller can edit the returned map and pass it
   * back.
   */
  public HashMap getAttributes() {
    HashMap attributes = new HashMap();

    attributes.put("device", device);
    attributes.put("devicePreference", preference);
    // Booleans are wrapped because setAttributes and setLocalAttr cast these values back to
    // Boolean.
    attributes.put("deviceEnabled", new Boolean(enabled));
    attributes.put("deviceAttachVM", new Boolean(attachVM));

    return attributes;
  }

  public void setPreference(String preference) throws MsgNotificationConfigException {
    HashMap attributes = new HashMap();

    attributes.put("devicePreference", preference);
    setAttributes(attributes);
  }

  public void setEnabled(boolean enabled) throws MsgNotificationConfigException {
    HashMap attributes = new HashMap();

    attributes.put("deviceEnabled", new Boolean(enabled));
    setAttributes(attributes);
  }

  public void setAttachVM(boolean attachVM) throws MsgNotificationConfigException {
    HashMap attributes = new HashMap();

    attributes.put("deviceAttachVM", new Boolean(attachVM));
    setAttributes(attributes);
  }

  public void setAttributes(HashMap attributes) throws MsgNotificationConfigException {
    String cmd = null;
    // Starts true so the SMTP check at the end stays quiet when the deviceEnabled key is absent.
    boolean isSMTPServerAvailable = true;

    if (attributes.containsKey("devicePreference")) {
      String newPref = (String)(attributes.get("devicePreference"));

      // Only "A" or "U" is accepted; any other value throws code 2 before any database work.
      if (newPref.equals("A") || newPref.equals("U")) {
        cmd = "UPDATE vm_device SET preference = '" + newPref + "'";
      } else {
        throw new MsgNotificationConfigException(2);
      }
    }

    if (attributes.containsKey("deviceEnabled")) {
      String smtpServerAddress = null;
      boolean enable = (((Boolean)(attributes.get("deviceEnabled"))).booleanValue());
      boolean ok = true;

      if (enable) {
        // Checked only when enabling; disabling skips the database precondition call.
        ok = checkEnablePreconditions();
      }

      if (ok == false) {
        throw new MsgNotificationConfigException(4,
            "Cannot enable device. Check systemwide notification setting, subscriber notification setting, or phone number/email address for this device.");
      }

      // A missing SMTP address or a lookup failure is recorded rather than thrown, so the update
      // still runs and the problem is reported afterwards.
      try {
        smtpServerAddress = SmtpServer.getAddress();
        if ((smtpServerAddress == null) || smtpServerAddress.equals("")) {
          isSMTPServerAvailable = false;
        }
      } catch (ConfigManagerException e) {
        isSMTPServerAvailable = false;
      }

      // Clauses are chained in a fixed order, for example preference "A" with enabled true on
      // device 7 gives UPDATE vm_device SET preference = 'A', enabled = true WHERE device_id = 7;,
      // where the Boolean prints as true or false.
      if (cmd != null) {
        cmd = cmd + ", enabled = " + (attributes.get("deviceEnabled"));
      } else {
        cmd = "UPDATE vm_device SET enabled = " + (attributes.get("deviceEnabled"));
      }
    }

    if (attributes.containsKey("deviceAttachVM")) {
      if (cmd != null) {
        cmd = cmd + ", attach_vm = " + (attributes.get("deviceAttachVM"));
      } else {
        cmd = "UPDATE vm_device SET attach_vm = " + (attributes.get("deviceAttachVM"));
      }
    }

    // A map with none of the three keys returns without touching the database or checking SMTP.
    if (cmd == null) {
      return;
    }

    cmd += (" WHERE device_id = " + device.getDeviceId() + ";");

    DBHandle hdl = DBRegister.getDBHandle();
    Database db = null;

    try {
      db = Database.getObject(hdl);
      db.execute(cmd);
      db.commit();
      // The cached fields change only after the commit succeeds, so a failed update leaves them
      // matching the stored row.
      setLocalAttr(attributes);
    } catch (DBException e) {
      if (db != null) {
        db.rollback();
      }
      // The constraint name found in the database message selects the error code: 3 for
      // preference, 4 for enabled, 10 for attachments, and 1 for anything else.
      if (e.getMessage().indexOf("vm_device_preference") != -1) {
        throw new MsgNotificationConfigException(3,
            "Cannot change preference. Check systemwide notification preference setting.");
      } else if (e.getMessage().indexOf("vm_device_enabled") != -1) {
        throw new MsgNotificationConfigException(4,
            "Cannot enable device. Check systemwide notification setting, or phone number/email address for this device.");
      } else if (e.getMessage().indexOf("vm_device_attach_vm") != -1) {
        throw new MsgNotificationConfigException(10,
            "Cannot change voicemail attachment setting. Check systemwide attachment setting.");
      } else {
        throw new MsgNotificationConfigException(1, e.getMessage());
      }
    } finally {
      if (db != null) {
        Database.freeObject(db);
      }
    }

    // Outside transaction; device types from 16 upward are delivered by SMTP
    if (device.getType() >= 16) {
      // Thrown after the commit, so the update is already stored and cached; the exception acts as
      // a warning to the caller.
      if (isSMTPServerAvailable == false) {
        throw new MsgNotificationConfigException(8,
            "SMTP server not configured. Email and Text Pager notifications may not work.");
      }
    }
  }

  private void setLocalAttr(HashMap attributes) {
    if (attributes.containsKey("devicePreference")) {
      preference = (String)(attributes.get("devicePreference"));
    }
    if (attributes.containsKey("deviceEnabled")) {
      enabled = (((Boolean)(attributes.get("deviceEnabled"))).booleanValue());
    }
    if (attributes.containsKey("deviceAttachVM")) {
      attachVM = (((Boolean)(attributes.get("deviceAttachVM"))).booleanValue());
    }
  }

  /**
   * Returns the first column of the first row of allow_device_enable; an empty result or any
   * exception yields false, which blocks enabling.
   */
  private boolean checkEnablePreconditions() {
    boolean ok = false;

    String fcnCall = "SELECT * FROM allow_device_enable(" + device.getDeviceId() + ");";

    DBHandle hdl = DBRegister.getDBHandle();
    Database db = null;

    try {
      db = Database.getObject(hdl);
      ResultSet rs = db.query(fcnCall);
      if (rs.first() == true) {
        ok = rs.getBoolean(1);
      }
    } catch (Exception e) {
      // query failed; the device is treated as not enableable
    } finally {
      if (db != null) {
        Database.freeObject(db);
      }
    }

    return (ok);
  }

} // end VMDevice
