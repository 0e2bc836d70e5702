/*
 * Sets a site's web username and password from plain-text tokens in site mode, and the no form is
 * refused. nvgen contributes no line, since site_web_hidden's nvgen writes the stored pair in
 * encoded form.
 */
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

import java.util.List;

public class site_web_user implements ConfigCommand {
        
        public Object clone()
        {
                try {
                        return super.clone();
                } catch (CloneNotSupportedException e) {
                        return new nop();
                }
        }


	public Response nvgen(ModeState mode, Gram gram, List filter)
	{
		// Code 1 with no configuration text, whatever the filter.
		return new Response(1);
	}	

	public Response eval(ModeState mode, Gram gram, List positivePred, List negativePred, TtyDriver term)
	throws java.io.IOException {
                Response resp;
                SiteName sitemode= (SiteName)mode;
                // The username is the third positive token and the password the fifth.
                String un= (String)positivePred.get(2);
                String pw= (String)positivePred.get(4);
                try {
                        AesopSite site = sitemode.getSite();
                        // The username is stored first; either setter's exception returns status 3
                        // with its message.
                        site.setWebUsername(un);
                        site.setWebPassword(pw);
                        resp = new Response(1);
                } catch (BadSyntaxException | SiteException e) {
                        resp = new Response(3,e.getMessage());
                }
		return resp; 
	};	
   
	public Response noeval(ModeState mode, Gram gram, String token, List positivePred,
	List negativePred, TtyDriver term)
	                   throws java.io.IOException {
		// Always refused with status 3; the web fields keep their values.
		return new Response(3,"Site Web username or password can not be blank.");
	};	


     public String sortkey(){return "web.username";}; 
};
