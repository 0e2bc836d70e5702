package com.cisco.aesop.gui.ccm;

import java.util.ArrayList;

/**
 * A phone device read over AXL: its name, product type and the uuids of its line directory
 * numbers (one setUuid per dirn element).
 */
public class CCMPhone {

  private String name;
  private String type;
  private ArrayList extensions = new ArrayList();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setUuid(String uuid) {
    extensions.add(uuid);
  }

  public ArrayList getExtensions() {
    return extensions;
  }
}
