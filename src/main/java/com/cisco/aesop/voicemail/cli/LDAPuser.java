package com.cisco.aesop.voicemail.cli;

import java.util.StringTokenizer;

// this class is used to map between the canonical
// LDAP user id, and the personal uid

class LDAPuser {
  String canon;
  String uid;

  /**
   * Scans comma-separated parts; the last one starting "uid=" wins and keeps that prefix. With no
   * such part, uid stays null.
   */
  LDAPuser(String in) {
    canon = in;
    StringTokenizer st = new StringTokenizer(canon,",");
    while ( st.hasMoreTokens() ) {
      String tok = st.nextToken();
      if ( tok.startsWith("uid=") ) {
	uid = tok;
      }
    }
  }

  String uid() {
    return uid;
  }

  String canonical() {
    return canon;
  }
}
