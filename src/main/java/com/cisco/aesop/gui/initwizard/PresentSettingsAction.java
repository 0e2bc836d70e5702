/*
 * Struts action that fills request attributes for the present-settings page and then forwards to
 * the presentsetting mapping. doFormInitialization reads the default display language and the SIP
 * trigger numbers for voicemail, auto attendant and prompt management from sysdb, along with the
 * SIP MWI method. In CCM mode it also reads the JTAPI trigger numbers. Any exception along the way
 * is only traced, so the page is still shown with whatever attributes were set before the failure.
 */
package com.cisco.aesop.gui.initwizard;

import com.cisco.aesop.gui.workflow.SysdbCRSRepository;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMLicense;
import com.cisco.aesop.vmgui.core.SystemPreferences;
import com.cisco.aesop.vmgui.framework.sa.InitWizardForm;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * PresentSettingsAction
 */
public class PresentSettingsAction extends Action
{
    /**
     * Trace message identifier used when logging a failure in perform.
     */
    public static int T_EMPTY = 2;
    
    public ActionForward perform(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
    {
        request.getSession();
        InitWizardForm iwform = (InitWizardForm) form;
        
        try
        {
            doFormInitialization(iwform, request);
        }
        catch (Exception l)
        {
            // Only the exception message is traced; the forward below happens whether or not
            // initialization succeeded.
            Trace.log_str(Trace.ctrl_ref, 1, T_EMPTY, l.getMessage());
         }
		 return mapping.findForward("presentsetting");
    }
    
    
    private void doFormInitialization(InitWizardForm form, HttpServletRequest request)
    throws AVMException, sysdbException
    {
        getResources();
        request.setAttribute("val_language", AVMLicense.getDisplayLanguage(
                             SystemPreferences.getSystemDefaultLanguage()));       
		 // Each number attribute starts empty so the page has a value if a later sysdb lookup
		 // throws; a tag missing from a trigger map gives null, which under the servlet API
		 // removes the attribute.
		 request.setAttribute("val_vmnumber", "");
		 request.setAttribute("val_aanumber", "");
		 request.setAttribute("val_pmnumber", "");
		 request.setAttribute("val_vmnumberjtapi", "");
		 request.setAttribute("val_aanumberjtapi", "");
		 request.setAttribute("val_pmnumberjtapi", "");
		 
		 //Create set of crs tags to be found
		 HashSet crstags = new HashSet();
		 // The three CRS tags looked up in each trigger map; the results come back keyed by the
		 // same names.
		 crstags.add("voicemail");
		 crstags.add("autoattendant");
		 crstags.add("promptmgmt");
		 // Set the Application DNs from sysdb
		 HashMap atrmap = SysdbCRSRepository.getTriggerMap("sip", crstags);  
		 HashMap atrmapjtapi = null;
		 request.setAttribute("val_vmnumber", (String) atrmap.get("voicemail"));
		 request.setAttribute("val_aanumber", (String) atrmap.get("autoattendant"));
		 request.setAttribute("val_pmnumber", (String) atrmap.get("promptmgmt"));
		 
		 String mwimethod = SysdbCRSRepository.getSIPMWIMethodString();
		 request.setAttribute("val_mwimethod", mwimethod);
		 
		 // The MWI on and off numbers are only read when the method string contains outcall.
		 if (mwimethod.indexOf("outcall") != -1) {
		   request.setAttribute("val_mwion", SysdbCRSRepository.getMwiOnDn());
		   request.setAttribute("val_mwioff", SysdbCRSRepository.getMwiOffDn());
		 }
		 
		 // Set the Application DNs from sysdb for jtapi for CCM case
		 if (SystemPreferences.getSystemApplicationMode() == SystemPreferences.MODE_CCM) {
					 
   		 // JTAPI numbers are read only in CCM mode, and ccmpresent flags that case for the page;
   		 // in other modes the jtapi attributes stay empty.
   		 atrmapjtapi = SysdbCRSRepository.getTriggerMap("jtapi", crstags);
   		 request.setAttribute("val_vmnumberjtapi", (String) atrmapjtapi.get("voicemail"));
   		 request.setAttribute("val_aanumberjtapi", (String) atrmapjtapi.get("autoattendant"));
   		 request.setAttribute("val_pmnumberjtapi", (String) atrmapjtapi.get("promptmgmt"));
   		 request.setAttribute("ccmpresent", "true");
   	 }
		   
       
    }
	

}
