/*
 * Sets, clears and regenerates a site's description inside site mode. Each method casts the mode
 * to SiteName and works on the site it holds.
 */
package com.cisco.aesop.sitemanager.cli;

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

public class site_description implements ConfigCommand, ConfigPhase {
        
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
		// The cast assumes nvgen runs under the SiteName built by conf_site.nvgen, whose sort
		// prefix is set.
		sitemode= (SiteName)mode;

		String kwd= (String)filter.get(0);
		// The sort key extends the site's prefix, for example "a.site east.description".
		String sort= sitemode.getsort() + "." + sortkey();

		String CurD=sitemode.getSite().getDescription();

		// An empty description emits no line. Otherwise the text is wrapped in double quotes, so
		// the keyword "description" with the text "main office" gives description "main office".
		if (CurD.length()>0) {
			StringBuffer nvstr= new StringBuffer();
			nvstr.append(kwd+ " \"" + CurD + "\"");
                  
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
		// The second positive token is the new description text.
		String description=(String) positivePred.get(1);
		try {
			// A setter failure of either exception type becomes status 3 with its message.
			sitemode.getSite().setDescription(description);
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
				    
                Response resp;
                SiteName sitemode= (SiteName)mode;
                try {
                        // Clearing stores the empty string, which makes nvgen skip this site's
                        // description line.
                        sitemode.getSite().setDescription("");
                        resp = new Response(1);
                } catch (BadSyntaxException | SiteException e) {
                        resp = new Response(3,e.getMessage());
                }

                return resp;
	};
	
     public String sortkey(){return "description";}; 

};
