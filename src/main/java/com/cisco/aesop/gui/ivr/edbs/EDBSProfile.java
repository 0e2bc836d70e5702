/*
 * Holds one data-source profile as a mutable bean. EDBSHelper fills it from SysDB attributes under
 * the profile's dsn directory and writes it back there. String fields default to empty and ints to
 * zero, so a field that the summary load skips reads as that default rather than null.
 */
package com.cisco.aesop.gui.ivr.edbs;

import java.util.ArrayList;

/**
 * An enterprise database (data source) profile as kept under the engine's dsn directory, with
 * its localized type and enabled texts for the list page.
 */
public class EDBSProfile
{
  private String id = "";
  private String description = "";
  private String dbType = "";
  private String dbTypeDisplay = "";
  private String dbName = "";
  private String hostname = "";
  /**
   * Saved only when it is zero or more, so a negative value skips the port write, while the
   * default 0 is written.
   */
  private int port;
  private String username = "";
  /**
   * getDBProfile never sets this, and saveDBProfile skips the write only when it is null, so the
   * empty default is written as an empty password.
   */
  private String password = "";
  private int maxConnections;
  /**
   * Read and saved as an int attribute, and the audit text shows the raw number.
   */
  private int enabled;
  private String enabledDisplay = "";
  private String status = "";
  /**
   * Holds EDBSParameter objects, and saveDBProfile casts each element, so any other type here
   * throws ClassCastException. getParameters returns this same list, and getDBProfile appends to
   * it directly.
   */
  private ArrayList parameters = new ArrayList();

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }
  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }
  public String getDbType() { return dbType; }
  public void setDbType(String dbType) { this.dbType = dbType; }
  public String getDbTypeDisplay() { return dbTypeDisplay; }
  public void setDbTypeDisplay(String dbTypeDisplay) { this.dbTypeDisplay = dbTypeDisplay; }
  public String getDbName() { return dbName; }
  public void setDbName(String dbName) { this.dbName = dbName; }
  public String getHostname() { return hostname; }
  public void setHostname(String hostname) { this.hostname = hostname; }
  public int getPort() { return port; }
  public void setPort(int port) { this.port = port; }
  public String getUsername() { return username; }
  public void setUsername(String username) { this.username = username; }
  public String getPassword() { return password; }
  public void setPassword(String password) { this.password = password; }
  public int getMaxConnections() { return maxConnections; }
  public void setMaxConnections(int maxConnections) { this.maxConnections = maxConnections; }
  public int getEnabled() { return enabled; }
  public void setEnabled(int enabled) { this.enabled = enabled; }
  public String getEnabledDisplay() { return enabledDisplay; }
  public void setEnabledDisplay(String enabledDisplay) { this.enabledDisplay = enabledDisplay; }
  public String getStatus() { return status; }
  public void setStatus(String status) { this.status = status; }
  public ArrayList getParameters() { return parameters; }
  public void setParameters(ArrayList parameters) { this.parameters = parameters; }
}
