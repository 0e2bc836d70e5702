/*
 * Handles the top-level site command: eval enters site mode for a named site, creating the site
 * when the lookup fails or finds nothing, and noeval deletes the named site. nvgen writes one
 * configuration line per site across repeated calls, keeping its place in a CmdIter mode state.
 * Each line's response carries a SiteName whose parent is that iterator, so popping the SiteName
 * returns control to the iterator for the next site.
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
import com.cisco.aesop.sitemanager.AesopSiteHelper;
import com.cisco.aesop.sitemanager.BadSyntaxException;
import com.cisco.aesop.sitemanager.SiteException;

import java.util.ArrayList;
import java.util.List;

public class conf_site implements ConfigCommand, ConfigPhase {
        
        /**
         * If cloning is refused, a nop command is returned instead of a copy of this one.
         */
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

	/**
	 * Cursor over a fixed list of sites, stored as a mode state so it survives between nvgen
	 * calls; cnt is the index of the next site to hand out.
	 */
	class CmdIter extends ModeState {
		ArrayList list;
		int cnt;

		CmdIter(ModeState mode, ArrayList list) {
			super(mode);
                        this.list= list;
			cnt= 0;
		};

		public boolean 
		hasNext() {
			return (cnt!= list.size());
		};

		public boolean 
		more() {
			return true;
		};
		
		public AesopSite 
		next() {
			AesopSite site=(AesopSite)list.get(cnt);
			++cnt; 
			return site;
		};

		public int
		cnt() {return cnt;};
       	};



	/**
	 * Continues with the iterator when it is passed back in, otherwise loads all sites. For
	 * example, filter entries "k" and "s" with a site named east give the line "k s east" and the
	 * sort key "a.site east".
	 */
	public Response
	nvgen(ModeState mode, Gram gram, List filter) {
		Response resp= null;
		String kwd= (String)filter.get(0);
		String site= (String)filter.get(1);
		
		try {
			CmdIter iter;
			if (mode instanceof CmdIter)
				iter= (CmdIter)mode;
			else
				iter= new CmdIter(mode, AesopSiteHelper.getAllSites());

			// Once every site has been handed out, including at once for an empty list, the
			// iterator pops itself back to the mode it was created over.
			if (iter.hasNext()) {
				AesopSite item= iter.next();
	                        String sitename= item.getName();
				StringBuffer nvstr= new StringBuffer();
				nvstr.append(kwd+" ");
				nvstr.append(site+" ");
				nvstr.append(sitename);

				String sortname= sortkey() + " " +sitename;	
				
				SiteName next= new SiteName(iter, gram.getMode(
 				                              "site"),item);
				next.setsort(sortname);
                  
				resp= new Response(next, 
						   nvstr.toString(),
                                                   config_phase(), 
                                                   sortname
                                                  );
			}  else	
				resp= new Response(iter.pop());

		} catch (Exception ex) {
 			// Any failure, including one from loading the site list, becomes status 3 with the
 			// exception message.
 			resp= new Response(3,ex.getMessage());
		}
		return resp; 
	};
       
	
	public Response 
	noeval(ModeState mode, Gram gram, String kwd, List positivePred, 
	List negativePred, TtyDriver term) throws java.io.IOException { 
              final Response resp;
              String sitename = (String)positivePred.get(2);
             try {
                   //delete the site
                   AesopSiteHelper.delete(sitename);
                   resp = new Response(1);
              } catch (SiteException e)
              {
                  return new Response(3, e.getMessage());
              }

              return resp;
    	}
	

	public Response 
	eval(ModeState mode, Gram gram, List positivePred, 
	                                List negativePred, TtyDriver term)
		                    throws java.io.IOException {
		Response resp;
                
		String name= (String)positivePred.get(2);
		AesopSite site = null;
		// A lookup failure is treated like a missing site, so the name falls through to create.
		try {
			site = AesopSiteHelper.getSite(name);
		} catch (SiteException e) {/*ok*/};
		try {
			if (site==null)
			   site = AesopSiteHelper.create(name);
			
			// The new SiteName's parent is the current mode, which end_site.eval restores by
			// popping it.
			mode= new SiteName(mode,gram.getMode("site"),site);
			resp= new Response(mode);
		} catch (SiteException e) {
			resp= new Response(3,e.getMessage());
		} catch (BadSyntaxException e) {
			resp= new Response(3,e.getMessage());
		}
		return resp;
	};

    public String sortkey(){return "a.site";}; 

};
