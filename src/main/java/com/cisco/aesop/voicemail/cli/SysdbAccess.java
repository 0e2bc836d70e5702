package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;

/**
 * Helper class to hide Sysdb API,  and handle some required error processing
 */

public class SysdbAccess {

  private static final boolean DEBUG = false;
  String dirpath;
  sysdbDir dir;

  /**
   * Opens the directory handle here; each caller in this package calls relse after its last
   * access.
   */
  SysdbAccess(String path) throws sysdbException {
    dirpath = path;
    dir = new sysdbDir(path);
  }

  void relse() throws sysdbException {
    dir.relse();
  }

  /**
   * get the value of a sysdb attribute
   */
  attrValue get(String node, String attr, attrType type)
       throws sysdbException {
    // Each call opens and releases its own attribute handle, so only the directory handle outlives
    // it.
    sysdbAttr sa = new sysdbAttr(dir,node,attr);
    try {
      return sa.get(type);
    } finally {
      sa.relse();
    }
  }

  /**
   * get the default value of a sysdb attribute
   */
  attrValue def(String node, String attr, attrType type)
    throws sysdbException {
    sysdbAttr sa = new sysdbAttr(dir,node,attr);
    try {
      return sa.def(type);
    } finally {
      sa.relse();
    }
  }

  /**
   * set the value of a sysdb attribute
   */
  void set(String node, String attr, attrValue av)
    throws sysdbException {
    sysdbAttr sattr = new sysdbAttr(dir,node,attr);
    try {
      sattr.set(av);
    } finally {
      sattr.relse();
    }
  }


  /**
   * search for a attribute-value pair, within a directory.
   */  
  String search(String attr, attrType type, attrValue value)
       throws sysdbException {
    // Returns the first node whose attribute equals value, or null when none matches.
    String node = null;
    Iterator nodes = dir.node_iterator();
    while ( nodes.hasNext() ) {
      sysdbNode n = (sysdbNode) nodes.next();
      sysdbAttr sa = null;
      attrValue av = null;
      try {
	sa = new sysdbAttr(dir,n.name(),attr);
	av = sa.get(type);
      } catch(sysdbException e) {}
      if ( sa != null ) { sa.relse(); }
      if ( av != null && av.equals(value) ) {
	node = n.name();
	// Released here because the break skips the release at the loop end.
	n.relse();
	break;
      }
      n.relse();
    }
    return node;
  }
}
