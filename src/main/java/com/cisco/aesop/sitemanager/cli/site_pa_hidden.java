/*
 * Carries a site's phone authentication username and password as one encoded string. nvgen packs
 * the stored pair with Encode and emits it as a hidden credentials line, and eval unpacks such a
 * string back into the two site fields. noeval clears both fields, after which nvgen emits nothing
 * for them.
 */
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

import java.util.List;

public class site_pa_hidden implements ConfigCommand, ConfigPhase {
        
        public Object clone()
        {
                try {
                        return super.clone();
                } catch (CloneNotSupportedException e) {
                        return new nop();
                }
        }

	public int 
	config_phase() {return 5;}


	public Response
	nvgen(ModeState mode, Gram gram, List filter) {
		Response resp;
		SiteName sitemode= null;
		sitemode= (SiteName)mode;

                // The keyword prefix is every filter token except the last three, each followed by
                // a space. A five-token filter keeps the first two, and with three or fewer tokens
                // the prefix is empty.
                StringBuffer kwd= new StringBuffer();
                for( int i=0; i < filter.size()-3; i++ )
                {
                        kwd.append(filter.get(i));
                        kwd.append(" ");
                }

		// The sort key is the site prefix plus ".pa.credentials".
		String sort= sitemode.getsort() + "." + sortkey();

		String uid=sitemode.getSite().getPhoneAuthenticationUsername();
		String pw=sitemode.getSite().getPhoneAuthenticationPassword();
		String encodedString = (new Encode(uid,pw)).Encrypt();

		// A line is emitted only when both the username and the password are non-empty; the
		// encoded string is wrapped in double quotes after "credentials hidden".
		if (uid.length()>0 && pw.length() > 0) {
			StringBuffer nvstr= new StringBuffer();
			nvstr.append(kwd+"credentials hidden \"" + encodedString + "\"");
			resp= new Response(sitemode,
			                   nvstr.toString(),
                                           config_phase(), 
                                           sort
                                          );
		}
		else {
			resp = new Response(1);
		}
		return resp; 
	};


	public Response 
	eval(ModeState mode, Gram gram, List positivePred, 
	                                List negativePred, TtyDriver term)
		                    throws java.io.IOException {
		Response resp= null;
		SiteName sitemode= (SiteName)mode;
		// The fourth positive token is the encoded string.
		String newpass = (String)positivePred.get(3);
		try {
               		AesopSite site = sitemode.getSite();
                	// Encode splits the string into a username and a password, which are stored in
                	// that order.
                	Encode e = new Encode(newpass);
                	String us = e.getUid();
                	String pw = e.getPassword();
                	site.setPhoneAuthenticationUsername(us);
                	site.setPhoneAuthenticationPassword(pw);
			resp= new Response(1);
		} catch (BadSyntaxException | SiteException e1) {
			resp= new Response(3,e1.getMessage());
		} catch (NumberFormatException e2) {
			resp= new Response(3, "Invalid encoded string");
		}
		return resp;
	};
	
	public Response 
	noeval(ModeState mode, Gram gram, String token, List positivePred,
		List negativePred, TtyDriver term)
	                   throws java.io.IOException {
                Response resp;
                SiteName sitemode= (SiteName)mode;
                try {
                        AesopSite site = sitemode.getSite();
                        site.setPhoneAuthenticationUsername("");
                        site.setPhoneAuthenticationPassword("");
                        resp = new Response(1);
                } catch (BadSyntaxException | SiteException e) {
                        resp = new Response(3,e.getMessage());
                }
		return resp; 
	};	
     	
        public String sortkey(){return "pa.credentials";}; 

};
