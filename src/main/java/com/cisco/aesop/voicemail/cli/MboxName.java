/*
 * Holds CLI mode state for one mailbox: the mailbox name, a sort prefix set separately, and
 * helpers that format output. public_name turns a canonical id into a display name by pulling out
 * the uid= value.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.GramMode;
import com.cisco.aesop.cli.ModeState;

public class MboxName extends ModeState {
  String name;
  String sort_prefix;

  public MboxName(ModeState tree, GramMode head, String name) {
    super(tree,head);
    this.name = name;
  }


  public void setname(String name) {
    this.name = name;
  }

  public String getname() {
    return name;
  }

  /**
   * Customize the display name by stripping off the uid=
   */
  public static String public_name(String name) {
    String public_name = null;
    
    // A name without '=' is returned unchanged. Otherwise the text between "uid=" and the next
    // comma is used, e.g. "uid=box1,ou=users" gives "box1" and "ou=users" (no uid=) is returned
    // as-is.
    if (name.indexOf('=') == -1) {
      public_name = name;
    } else {
      String uidTag = "uid=";
      final int uidTagLen = uidTag.length();
      
      int uidIndex = name.indexOf(uidTag);
      if (uidIndex >= 0) {
        int endIndex = name.indexOf(",", uidIndex);
        if (endIndex >= 0)
          public_name = name.substring(uidIndex + uidTagLen, endIndex);
        else
          public_name = name.substring(uidIndex + uidTagLen);
      } else
        public_name = name;
    }
      
    return public_name;
  }

  public void setsort(String sort_prefix) {
    this.sort_prefix = sort_prefix;
  }

  public String getsort() {
    return sort_prefix;
  }

  /**
   * Prefixes a single space to the item, e.g. "abc" becomes " abc".
   */
  public String format(String item) {
    StringBuffer buff = new StringBuffer();
    buff.append(" ");
    buff.append(item);
    return buff.toString();
  }
}
