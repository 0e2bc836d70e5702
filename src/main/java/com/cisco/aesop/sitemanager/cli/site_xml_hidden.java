package com.cisco.aesop.sitemanager.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.ConfigPhase;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sitemanager.AesopSite;
import com.cisco.aesop.sitemanager.BadSyntaxException;
import com.cisco.aesop.sitemanager.SiteException;
import com.cisco.aesop.util.Encode;

import java.io.IOException;
import java.util.List;

/**
 * Implementation of "site <name> xml credentials hidden <string>" and
 * "no site <name> xml credentials"
 *
 * Since this allows storing the xml fetch credentials in the config file,
 * it translates the username and password to an encoded hidden string.
 * If "no" is set on the hidden string, the username and password
 * are cleared.  The nvgen shows the hidden string
 */
public class site_xml_hidden implements ConfigCommand, ConfigPhase {

  /**
   * If the copy fails, a nop command is returned so callers always get a command object.
   */
  public Object clone() {
    try {
      return super.clone();
    }
    catch( CloneNotSupportedException ex ) {
      return new nop();
    }
  }

  public int config_phase() {
    return 5;
  }

  /**
   * Return the "site <name> xml credentials" command syntax
   */
  public Response nvgen( ModeState ms, Gram g, List args ) {
    Response r = null;
    SiteName sn = (SiteName)ms;

    StringBuffer buf = new StringBuffer();
    // The site's sort key prefixes this command's key, so a site key "s1" gives
    // "s1.xml.credentials" and the line stays grouped with its site.
    String sortkey = sn.getsort() + "." + sortkey();

    // Add back the site command up to the keyword
    for( int i=0; i<args.size() - 3; i++) {
      // The last three args are left out. With five args only the first two are copied, and with
      // fewer than three nothing is copied.
      buf.append( args.get(i) );
      buf.append( " " );
    }

    //
    // Encode the username & password using the "hidden" syntax;
    // the command is only generated when both are set.
    //
    AesopSite site = sn.getSite();
    String u = site.getXmlUsername();
    String p = site.getXmlPassword();
    Encode encode = new Encode( u, p );
    String encoded = encode.Encrypt();

    if( u.length() > 0 && p.length() > 0 ) {
      buf.append( "credentials hidden \"" );
      buf.append( encoded );
      buf.append( "\"" );
      r = new Response( sn, buf.toString(), config_phase(), sortkey );
    }
    else {
      r = new Response( 1 );
    }

    return r;
  }

  /**
   * Set the "site <name> xml credentials hidden <enc>" command
   */
  public Response eval( ModeState ms, Gram g, List keywords,
                        List args, TtyDriver tty )
    throws IOException {
    Response r = null;
    SiteName name = (SiteName)ms;
    // The encoded string is the fourth keyword, and decoding it replaces username and password
    // together.
    String encoded = (String)keywords.get( 3 );

    try {
      AesopSite site = name.getSite();

      Encode decode = new Encode( encoded );
      String username = decode.getUid();
      String password = decode.getPassword();
      site.setXmlUsername( username );
      site.setXmlPassword( password );
      r = new Response( 1 );
    }
    catch( BadSyntaxException | SiteException ex ) {
      r = new Response(3, ex.getMessage());
    }
    catch( NumberFormatException ex ) {
      r = new Response(3,
                       "Invalid encoded string");
    }

    return r;
  }

  /**
   * Undo the "site <name> xml credentials <string>" command by
   * resetting the username and password to empty strings.
   */
  public Response noeval( ModeState ms, Gram g, String no,
                         List keywords, List params, TtyDriver tty )
    throws IOException {
    Response r = null;
    SiteName name = (SiteName)ms;

    try {
      AesopSite site = name.getSite();

      // Empty strings, not null, are stored because nvgen calls length() on both values, and an
      // empty pair makes it generate nothing.
      String n = "";
      String p = "";
      site.setXmlUsername( n );
      site.setXmlPassword( p );
      r = new Response( 1 );
    }
    catch( BadSyntaxException | SiteException ex ) {
      r = new Response(3, ex.getMessage());
    }

    return r;
  }

  /**
   * Return the keyword for this command in the sitename hash
   */
  public String sortkey() {
    return "xml.credentials";
  }

}
