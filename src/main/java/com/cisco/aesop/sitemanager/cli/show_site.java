/*
 * Prints sites to the terminal. With no name it lists every site in fixed-width columns followed
 * by a count; with a name it prints that site's stored fields, or a not-found message.
 */
package com.cisco.aesop.sitemanager.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sitemanager.AesopSite;
import com.cisco.aesop.sitemanager.AesopSiteHelper;
import com.cisco.aesop.sitemanager.SiteException;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class show_site implements Command {

  public Object clone() {
    try {
      return super.clone();
    } 
    catch (CloneNotSupportedException e) {
      return new nop();
    }
  }

  public Response eval(ModeState mode, Gram gram, List pos, List neg, TtyDriver term) throws 
  java.io.IOException {
    final PrintWriter out = new PrintWriter(term.getOutput());
    System.out.println(pos.size()); 

    // Two positive tokens mean no site was named; otherwise the third token is the name.
    if (pos.size()==2)
	    return printAll(out);
    else  {
	    String name = (String)pos.get(2);
	    return printOne(out,name);
    }
  }

  private Response printAll(PrintWriter out)
  {
	  StringBuffer al = new StringBuffer ();
	  ArrayList allSites= new ArrayList ();
	  try {
		  // A lookup failure goes to the stack trace and is reported to the user with status 3.
		  allSites = AesopSiteHelper.getAllSites();
	  } catch (SiteException e) {
		  e.printStackTrace();
		  out.println("Unable to retrieve sites: " + e.getMessage());
		  return new Response(3);
	  }

	  // An empty list prints a notice instead of the table and still returns status 1.
	  if (allSites.size() == 0) {
		  out.println("No sites configured");
	  } 
	  else {
	     //add the column headings
		al.append("NAME");
		// Pads with spaces so HOSTNAME starts at column 25 and DESCRIPTION at column 50. A value
		// already that long gets no padding, so the next column follows it directly.
		for (; al.length()<25; ) al.append(" ");
		al.append("HOSTNAME");
		for (; al.length()<50; ) al.append(" ");
		al.append("DESCRIPTION");

		out.println("\n"+al);

		for (int i = 0; i < allSites.size(); i++) {
			AesopSite site = (AesopSite)allSites.get(i);

			// The header buffer is reused for each row by clearing it.
			al.setLength(0);

			al.append(site.getName());
			// For example, a site named east (4 characters) gets 21 spaces before its hostname.
			for (; al.length()<25; ) al.append(" ");
			al.append(site.getHostname());
			for (; al.length()<50; ) al.append(" ");
			al.append(site.getDescription());

			out.println(al);
		}
		out.println("\n" + allSites.size() + " total site(s)\n");
	  }
    	  return new Response(1);
   };

   private Response printOne(PrintWriter out, String name)
   {
	AesopSite site =null;
	try {
 	    // A SiteException from the lookup is reported as not found with status 3, before any field
 	    // is printed.
 	    site = AesopSiteHelper.getSite(name);
	    out.println("");
	    out.println("Name                           : "+  name);
	    out.println("Description                    : " +  site.getDescription());
	    out.println("Hostname                       : " +  site.getHostname());
	    out.println("Web Username                   : " +  site.getWebUsername());
	    out.println("XML Username                   : " +  site.getXmlUsername());
	    out.println("Phone Authentication Username  : " +  site.getPhoneAuthenticationUsername());
	    out.println("");
	
	    return new Response(1);
        } catch (SiteException e1) {
	    out.println("Site " +name + " not found." );
	    return new Response(3);
        }
          
   }
  
  public String sortkey() {
    return "show";
  };

};
