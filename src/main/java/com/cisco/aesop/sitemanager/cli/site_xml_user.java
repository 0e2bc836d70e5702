package com.cisco.aesop.sitemanager.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sitemanager.AesopSite;
import com.cisco.aesop.sitemanager.BadSyntaxException;
import com.cisco.aesop.sitemanager.SiteException;

import java.io.IOException;
import java.util.List;

/**
 * Implementation of "site <name> xml user <uid> passwd <password>" and
 * "no site <name> xml user <uid> passwd <password>"
 */
public class site_xml_user implements ConfigCommand {

  /**
   * A failed copy yields a nop command instead of an exception.
   */
  public Object clone() {
    try {
      return super.clone();
    }
    catch( CloneNotSupportedException ex ) {
      return new nop();
    }
  }

  /**
   * Return the nvgen for this site.
   *
   * Nothing is generated here so the credentials never appear in clear
   * text; the hidden credentials command generates the stored syntax.
   */
  public Response nvgen( ModeState ms, Gram g, List args ) {
    return new Response( 1 );
  }

  /**
   * Add the userid/passwd to the current site when "site <name> xml
   * user <uid> passwd <password>" is specified
   */
  public Response eval( ModeState ms, Gram g, List keywords, List params,
                        TtyDriver tty )
    throws IOException {
    Response r = null;

    SiteName name = (SiteName)ms;
    // The uid is at index 2 and the password at index 4, and index 3 is skipped.
    String username = (String)keywords.get( 2 );
    String password = (String)keywords.get( 4 );
    try {
      AesopSite site = name.getSite();
      // This class generates no config line, so the stored pair is written back only in encoded
      // form by the hidden credentials command.
      site.setXmlUsername( username );
      site.setXmlPassword( password );
      r = new Response( 1 );
    }
    catch( BadSyntaxException | SiteException ex ) {
      r = new Response(3, ex.getMessage());
    }

    return r;
  }

  /**
   * Remove the userid/password from the current site by clearing the
   * stored username and password.
   */
  public Response noeval( ModeState ms, Gram g, String no,
                          List keywords, List args, TtyDriver tty )
    throws IOException {
    Response r = null;
    SiteName name = (SiteName)ms;

    try {
      AesopSite site = name.getSite();
      // The uid and password given with no are not compared. Both fields are cleared, which also
      // suppresses the hidden credentials line.
      site.setXmlUsername( "" );
      site.setXmlPassword( "" );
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
    return "xml.username";
  }

}
