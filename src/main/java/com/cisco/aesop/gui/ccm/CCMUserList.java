/*
 * An ArrayList that keeps at most LIMIT (100000) values from setLdapRN and drops the rest.
 */
package com.cisco.aesop.gui.ccm;

import java.util.ArrayList;

public class CCMUserList extends ArrayList {

  public static final int LIMIT = 100000;

  public void setLdapRN(String value) {
    if (this.size() < LIMIT) {
      this.add(value);
    }
  }
}
