/*
 * Sets and regenerates a site's hostname inside site mode, reading and writing the AesopSite held
 * by the SiteName. Unlike the description, the hostname cannot be removed with the no form.
 */
package com.cisco.aesop.sitemanager.cli;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.ConfigPhase;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sitemanager.BadSyntaxException;
import com.cisco.aesop.sitemanager.SiteException;

import java.util.List;

public class site_hostname implements ConfigCommand, ConfigPhase {
        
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

		String kwd= (String)filter.get(0);
		String sort= sitemode.getsort() + "." + sortkey();

		String curHostname=sitemode.getSite().getHostname();

		// A non-empty hostname is emitted unquoted. For example, the keyword "hostname" with the
		// host "h1" gives "hostname h1" with the sort key "<site prefix>.site-hostname".
		if (curHostname.length()>0) {
			StringBuffer nvstr= new StringBuffer();
			nvstr.append(kwd+" "+curHostname);
                  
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
		// The second positive token is the hostname.
		String hostname=(String) positivePred.get(1);
		try {
			// DNSHelper.DnsEnabled runs first, and any exception it throws returns status 3 with
			// its message before the site is changed.
			DNSHelper.DnsEnabled(hostname);
		} catch (Exception e1) {
			return new Response(3,e1.getMessage());
		}
    
		try {
			// Setter failures of either exception type become status 3 with the message.
			sitemode.getSite().setHostname(hostname);
			resp= new Response(1);
		} catch (BadSyntaxException | SiteException e) {
			resp= new Response(3,e.getMessage());
		}
		return resp;
	};
     
	public Response 
	noeval(ModeState mode, Gram gram, String token, List positivePred,
	List negativePred, TtyDriver term)
	                   throws java.io.IOException {
				    
		// The no form always fails with status 3 and leaves the hostname unchanged.
		return new Response(3,"Site hostname can not be blank.");
	};
	
     public String sortkey(){return "site-hostname";}; 

};
