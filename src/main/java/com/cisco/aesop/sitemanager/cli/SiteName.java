/*
 * Mode state for a single site: it holds the AesopSite that the site subcommands read and change,
 * plus a sort prefix that their nvgen methods extend with their own keys.
 */
package com.cisco.aesop.sitemanager.cli;

import com.cisco.aesop.cli.GramMode;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.sitemanager.AesopSite;

public class SiteName extends ModeState {

    AesopSite site;

    public SiteName(ModeState mode, GramMode state, AesopSite site) {
           super(mode, state);
           this.site= site;
        };

    public void setLocation(AesopSite site) {
           this.site= site;
        };

    public AesopSite getSite() {
           return site;
        };
 
    public void setsort(String sort) {
            sort_prefix=sort;
     };
   
   public String getsort() {
            return sort_prefix;
   };
   

   public String format(String tag)
    {
       return " ".concat(tag);
    };
 
   /**
    * Set by conf_site.nvgen to "a.site <name>"; it stays null for a SiteName built by
    * conf_site.eval.
    */
   String sort_prefix;

   }
