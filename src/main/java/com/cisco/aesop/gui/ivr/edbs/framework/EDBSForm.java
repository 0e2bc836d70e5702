package com.cisco.aesop.gui.ivr.edbs.framework;

import com.cisco.aesop.gui.ivr.edbs.EDBSProfile;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Form bean of the EDBS list, add and edit pages. The profile's fields post as profile.xxx; the
 * port is text so a blank one can be told apart, and parameters is the JSON array of the
 * driver parameters ([{"name":..,"value":..}]).
 */
public class EDBSForm extends ObjectListForm
{
  private String id = "";
  private EDBSProfile profile = new EDBSProfile();
  private String port = "";
  private boolean enabled;
  private String parameters = "";
  private ArrayList dbTypeDisplay = new ArrayList();
  private ArrayList dbTypeValue = new ArrayList();

  public void reset(ActionMapping mapping, HttpServletRequest request)
  {
    super.reset(mapping, request);
    enabled = false;
  }

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }
  public EDBSProfile getProfile() { return profile; }
  public void setProfile(EDBSProfile profile) { this.profile = profile; }
  public String getPort() { return port; }
  public void setPort(String port) { this.port = port; }
  public boolean getEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }
  public String getParameters() { return parameters; }
  public void setParameters(String parameters) { this.parameters = parameters; }
  public ArrayList getDbTypeDisplay() { return dbTypeDisplay; }
  public void setDbTypeDisplay(ArrayList dbTypeDisplay) { this.dbTypeDisplay = dbTypeDisplay; }
  public ArrayList getDbTypeValue() { return dbTypeValue; }
  public void setDbTypeValue(ArrayList dbTypeValue) { this.dbTypeValue = dbTypeValue; }
}
