/*
 * Leaves site mode: eval pops the SiteName back to its parent. nvgen closes a site's configuration
 * block with an "end" line whose sort key extends the site's prefix.
 */
package com.cisco.aesop.sitemanager.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.ConfigPhase;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.GramMode;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;

import java.util.List;

public class end_site implements ConfigCommand, ConfigPhase {
        
        /**
         * A refused clone returns this same instance.
         */
        public Object clone()
        {
                try {
                        return super.clone();
                } catch (CloneNotSupportedException e) {
                        return this;
                }
        }

	public int 
	config_phase() {return 5;}

	/**
	 * Response built with code 1 whose mode(GramMode) override returns null.
	 */
	public class ModeResponse extends Response {
		public ModeResponse() {super(1);};
		public GramMode mode(GramMode m) {return null;};
	}



	public Response 
	eval(ModeState mode, Gram gram, List positivePred, 
	                                List negativePred, TtyDriver term)
 	                                 throws java.io.IOException {
		// The cast assumes the current mode is a SiteName, as set up by conf_site.
		SiteName loc= (SiteName)mode;
		return new Response(loc.pop());
	};

	public Response
	nvgen(ModeState mode, Gram gram, List filter) {
		Response resp= null;
		String kwd= (String)filter.get(0);
		
		// Emits a line only when the filter holds exactly two tokens and the first is "end" in any
		// case. For example, "end" and "site" under the prefix "a.site east" give "end site" with
		// the sort key "a.site east.zzzzzz", and the SiteName's parent becomes the next mode.
		if (kwd.toLowerCase().equals("end") && filter.size()==2) {
			SiteName s= (SiteName)mode;
			kwd+= " " + (String)filter.get(1);
			String sort= s.getsort() + "." + sortkey();
			resp= new Response(s.pop(), kwd, config_phase(), sort);
		} else
			resp= new Response(1);
		return resp; 
	};

	public Response noeval(ModeState mode, Gram gram, String kwd, List positivePred, List negativePred, TtyDriver term) throws java.io.IOException { 
     		SiteName loc= (SiteName)mode;
              	return new Response(1);
    	}
    public String sortkey(){return "zzzzzz";}; 

};
