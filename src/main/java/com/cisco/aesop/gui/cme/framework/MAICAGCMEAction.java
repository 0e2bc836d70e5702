/*
 * Handles the CUCME configuration page. perform checks the session's rights, runs the save,
 * SIP-save or delete named by the form's submit type, then reloads the form from the site store
 * and forwards to a list view or a single-site view. A save first checks the entered credentials
 * by logging in to the site through ITSConnection. It then writes only the fields that differ from
 * the snapshot that doFormInitialization stored with saveForm. Stored passwords are shown as
 * placeholder characters, and a submitted placeholder means the stored password is kept. Failures
 * are reported through the request's "feedback" attribute and the audit log, not thrown.
 */
package com.cisco.aesop.gui.cme.framework;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.gui.cme.ITSConnection;
import com.cisco.aesop.gui.cme.ITSException;
import com.cisco.aesop.gui.cme.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.SysdbCRSRepository;
import com.cisco.aesop.sitemanager.AesopSite;
import com.cisco.aesop.sitemanager.AesopSiteHelper;
import com.cisco.aesop.sitemanager.BadSyntaxException;
import com.cisco.aesop.sitemanager.SiteConstants;
import com.cisco.aesop.sitemanager.SiteException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class MAICAGCMEAction extends Action
{
    /**
     * Prefix for every audit entry this page writes; the operation and the changed field are
     * appended to it.
     */
    private static String PAGE = "Configure > CUCME";
	
	/**
	 * Passed as the third argument of each Trace.log_str call in this class, except in the delete
	 * path, which passes 0.
	 */
	public static int T_EMPTY = 2;

    /**
     * The handler runs only when the user holds site.configuration or call.control and the
     * application is in ITS mode. Otherwise it sends 401 and returns null, so Struts forwards
     * nowhere. SAVE is open to either right, SAVESIP needs call.control and DELETE needs
     * site.configuration. Any other button value just reloads the form.
     */
    public ActionForward perform(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException 
    {
        SessionProperties sp = (SessionProperties) request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        MAICAGForm maicagForm = (MAICAGForm)form;
        String button = maicagForm.getSubmitType();
        
	    if ( (sp.getCueAAAInterface().isAuthorized("site.configuration") ||
	          sp.getCueAAAInterface().isAuthorized("call.control")) &&
	          (SystemPreferences.getApplicationMode() == SystemPreferences.MODE_ITS))
	    {
    	    // reset the submit type
    	    maicagForm.setSubmitType("");

            if ("SAVE".equals(button))
            {
                performSave(maicagForm, sp, request);
            }
            else if ("SAVESIP".equals(button) && (sp.getCueAAAInterface().isAuthorized("call.control")) )
            {
                performSaveSip(maicagForm, sp, request);
            }
            else if ("DELETE".equals(button) && (sp.getCueAAAInterface().isAuthorized("site.configuration")) )
            {
                performDelete(maicagForm, sp, request);
            }
    
            try
            {
    			// Initialization runs after every action, so the page shows the site store as it
    			// is after a save or delete. An AVMException from saveForm is only traced, and the
    			// forward below still happens.
    			doFormInitialization(maicagForm, sp, request);
            }
            catch (AVMException e)
            {
                Trace.log_str(Trace.prxy_ref, 1, T_EMPTY, "Form not initialized properly " + e.getMessage());				
            }

	        // Go to list page if multiple sites and authorized, otherwise go to the single page
	        if ((maicagForm.getSelectedRows().size() > 1) && (sp.getCueAAAInterface().isAuthorized("site.configuration")) )
	        {
	            // Only the branch for two or more sites fills selectedRows, with every site. A
	            // user with site.configuration then sees the list, while a call.control-only user
	            // gets the single page.
	            return mapping.findForward("list");
	        }
	        else 
	        {
	            return mapping.findForward("maicagcmepage");
	        }
	    }
	    else
	    {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
			return null;
	    }
    }

    // This sets up data in the form.
    private void doFormInitialization(MAICAGForm form, SessionProperties sp, HttpServletRequest request) throws AVMException
	{
        GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE);
        // These flags show the site section and the SIP section separately, matching the two
        // rights that performSave checks.
        form.setShowSite(sp.getCueAAAInterface().isAuthorized("site.configuration"));
        form.setShowSip(sp.getCueAAAInterface().isAuthorized("call.control"));
        
	    ArrayList sites = null;
		AesopSite currentSite = null;
		try
		{
			sites = AesopSiteHelper.getAllSites();
		}
		catch (SiteException e)
		{
            // On SiteException the list becomes empty, so the page is built as if no site were
            // configured instead of failing.
            sites = new ArrayList();
			Trace.log_str(Trace.prxy_ref, 1, T_EMPTY, "SiteException: " + e.getMessage());
		}

		form.setMaxSiteCount(SiteConstants.MAX_SITES);
		
		// If there are no sites, log an error and skip loading site data
		int siteCount = sites.size ();
		if (siteCount == 0)
		{
		    Trace.log_str(Trace.prxy_ref, 1, T_EMPTY, "Error condition: no sites configured");
		}
		// If there is only one site, get the data for the site
	    else if (siteCount == 1)
		{
			// With exactly one site, its fields are copied into the form. The site object is kept
			// so performSave can read its stored passwords and write changes back to it.
			currentSite = (AesopSite)sites.get(0);
			form.setSiteName(currentSite.getName());
			form.setHostname(currentSite.getHostname());
			form.setUserid(currentSite.getWebUsername());
			// A non-empty stored password is replaced by AVMUtil's placeholder characters, never
			// by the real value; an empty one stays empty. performSave treats a submitted
			// placeholder as unchanged.
			form.setPassword(currentSite.getWebPassword().length()==0?"":AVMUtil.getPasswordCharacters());
			form.setXmlUsername(currentSite.getXmlUsername());
			form.setXmlPassword(currentSite.getXmlPassword().length()==0?"":AVMUtil.getPasswordCharacters());
			form.setPaUsername(currentSite.getPhoneAuthenticationUsername());
			form.setPaPassword(currentSite.getPhoneAuthenticationPassword().length()==0?"":AVMUtil.getPasswordCharacters());
			form.setCurrentSite(currentSite);
		}
		else
		{
			form.setSelectedRows(sites);
		}
		
		// If the max number of sites has already been reached, do not show the add button
		form.setShowAddButton((SiteConstants.MAX_SITES == sites.size() || !sp.getCueAAAInterface().isAuthorized("site.configuration")) ? false : true);
		
		form.setSecondaryHost(SysdbCRSRepository.getSipHostname());
		
		// The snapshot has to be taken after every field is set, because performSave finds edits
		// by comparing against getOldForm().
		form.saveForm();
	}

	/**
	 * This method is static and does not reference any instance data or methods.
	 * 
	 * This returns a non-empty string if the attempt fails, and is intended to
	 * be a localized error string.  If the connectivity checks succeed, returns
	 * an empty string.
	 */
	static String performConnectivityChecks(String hostname, String userId, String webPassword, 
	        String xmlUsername, String xmlPassword, String paUsername, String paPassword,
	        MessageResources resources)
	{
		ITSConnection itsc = null;
		try
		{
			// The checks run in order: web login, XML login, phone login. The first failure
			// returns its localized message, and the later checks are skipped. The XML and phone
			// checks run only when both their username and password are non-empty. For example, a
			// phone username with an empty password skips the phone check and can still return "".
			String ret = "";
			
			// check authentication to Web Services
			itsc = new ITSConnection(hostname, userId, webPassword, xmlUsername, xmlPassword);

			try {
				itsc.login();
			} catch (LoginException e) {
				return (resources.getMessage("ca.conf.cme.loginfail"));
			}
		
			// check XML Services if login information is specified
			try
			{
				if (xmlUsername.length() > 0 && xmlPassword.length() > 0)
				{
					itsc.xmlLogin();
				}
			} catch (ITSException ite) {
				ret = resources.getMessage("cme.error.site.xmllogin");
				return (ret);
			}
			
			// check Phone Authentication if credentials were given
			if (paUsername.length() > 0 && paPassword.length() > 0)
			{
			    if (itsc.phoneLogin(paUsername, paPassword) == false)
			    {
			        ret = resources.getMessage("cme.error.site.palogin");
			        return (ret);
			    }
			}
			
			return ("");
		}
		finally
		{
			// Logout runs on every return path, including after a failed login.
			itsc.logout();
		}
	}
	
    private void performSave(MAICAGForm form, SessionProperties sp, HttpServletRequest request)
    {
        // This is whatever site doFormInitialization last stored in the form. It supplies the
        // stored passwords and receives the changed attributes.
        AesopSite currentSite = form.getCurrentSite();
		MessageResources resources = getResources();
        try
        {
			String soap_feedback = "";
			String webPassword = "";
			String xmlPassword = "";
			String paPassword = "";
			if (sp.getCueAAAInterface().isAuthorized("site.configuration"))
			{				
				// Check to see if the user is trying to save the default password place holders.
				// If so, then set the password to the password already set for the site.
				// If not, then the user can be trying to connect using a wrong password,
				// so do not set the password to the site's current password.
				if(form.getPassword().equals(AVMUtil.getPasswordCharacters()))
				{
					webPassword = currentSite.getWebPassword();
				}
				else
				{
					webPassword = form.getPassword();
				}
				if(form.getXmlPassword().equals(AVMUtil.getPasswordCharacters()))
				{
					xmlPassword = currentSite.getXmlPassword();
				}
				else
				{
					xmlPassword = form.getXmlPassword();
				}
				if(form.getPaPassword().equals(AVMUtil.getPasswordCharacters()))
				{
					paPassword = currentSite.getPhoneAuthenticationPassword();
				}
				else
				{
					paPassword = form.getPaPassword();
				}
		
				// The check uses the real passwords, taking the stored ones wherever placeholders
				// were submitted, so a site can be re-verified without typing its passwords again.
				soap_feedback = performConnectivityChecks(form.getHostname(), form.getUserid(), webPassword, 
				    form.getXmlUsername(), xmlPassword, form.getPaUsername(), paPassword,
				    resources);
				
				// A failed check returns before any site attribute or SIP host is written, so the
				// call.control section below is skipped as well.
				if (soap_feedback.length() > 0)
				{
					Trace.log_str(Trace.sess_ref, 1, T_EMPTY, soap_feedback);
					request.setAttribute("feedback", soap_feedback);
					return;
				}

				// Changed fields are collected here and applied in one setAttributes call, so an
				// exception from a DNS check writes nothing to the site.
				HashMap attributeMap = new HashMap();
				if (form.getHostname().equals(form.getOldForm().getHostname()) == false)
				{
					try
					{
						// Any exception from the DNS check is rethrown as AVMException with the
						// same message. The outer catch audits it as a failed save and shows the
						// message as feedback.
						DNSHelper.DnsEnabled(form.getHostname());
					}
					catch(Exception e)
					{
						Trace.log_str(Trace.sess_ref, 1, T_EMPTY, e.getMessage());
						throw new AVMException(e.getMessage());
					}

					attributeMap.put("hostname", form.getHostname());
					GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Save" + ": Hostname: " + form.getHostname());
				}
				if (!form.getUserid().equals(form.getOldForm().getUserid()))
				{
					attributeMap.put("webUsername", form.getUserid());
					GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Save" + ": Web Username: " + form.getUserid());
				}
				// The web password is stored only when it differs from the snapshot and is not the
				// placeholder. A placeholder left unchanged keeps the stored password.
				if (!form.getPassword().equals(form.getOldForm().getPassword()) && !form.getPassword().equals(AVMUtil.getPasswordCharacters()))
				{
				    attributeMap.put("webPassword", form.getPassword());
					GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Save" + ": Web Password: *****");
				}
				if (!form.getXmlUsername().equals(form.getOldForm().getXmlUsername()))
				{
				    attributeMap.put("xmlUsername", form.getXmlUsername());
					GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Save" + ": XML Username: " + form.getXmlUsername());
				}
				// The XML and phone passwords are stored whenever they are not the placeholder,
				// with no comparison to the snapshot. An empty field therefore stores an empty
				// password.
				if (!form.getXmlPassword().equals(AVMUtil.getPasswordCharacters()))
				{
				    attributeMap.put("xmlPassword", form.getXmlPassword());
					GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Save" + ": XML Password: *****");
				}
				if (!form.getPaUsername().equals(form.getOldForm().getPaUsername()))
				{
				    attributeMap.put("paUsername", form.getPaUsername());
					GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Save" + ": Phone Username: " + form.getPaUsername());
				}
				if (!form.getPaPassword().equals(AVMUtil.getPasswordCharacters()))
				{
				    attributeMap.put("paPassword", form.getPaPassword());
					GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Save" + ": Phone Password: *****");
				}								
								
				if (attributeMap.size() > 0)
				{
					currentSite.setAttributes(attributeMap);				
				}
										
				// This message may be replaced by the SIP section below, with its own success text
				// or a hostname warning.
				request.setAttribute("feedback", resources.getMessage("operation.save.success"));
			}
			
			if (sp.getCueAAAInterface().isAuthorized("call.control"))
			{
				boolean bDisplaySuccess = true;
	            // The SIP host is written only when it differs from the snapshot.
	            if (form.getSecondaryHost().equals(form.getOldForm().getSecondaryHost()) == false)
	            {
					try
					{
						DNSHelper.DnsEnabled(form.getSecondaryHost());
					}
					catch(Exception e)
					{
						Trace.log_str(Trace.sess_ref, 1, T_EMPTY, e.getMessage());
						throw new AVMException(e.getMessage());
					}
	            	// The host is stored before the resolution check below. A name that does not
	            	// resolve is still saved, and only a warning replaces the success message.
	            	SysdbCRSRepository.setSipProviderHostname(form.getSecondaryHost());
	                GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Save" + ": SIP Gateway: " + form.getSecondaryHost());
	                
	                // check for valid host name
					try
					{
					    // Resolving the name is the whole check; the returned address is not used.
					    InetAddress ipAddr = InetAddress.getByName(form.getSecondaryHost());
					}
					catch (UnknownHostException uhe)
					{
						Trace.log_str(Trace.sess_ref, 1, T_EMPTY, uhe.getMessage());
						request.setAttribute("feedback", resources.getMessage("hostnameWarning"));
						bDisplaySuccess = false;
					}
	            }	                             		                    

				if (true == bDisplaySuccess)
				{
	                request.setAttribute("feedback", resources.getMessage("operation.save.success"));
				}
			}
        }
        catch (AVMException e)
        {
            // AVMException comes from the DNS checks, and the multi-catch below takes errors from
            // the site store. Both paths audit the failure and show the exception message as
            // feedback.
            GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE + ": Save", e.getMessage());
            Trace.log_str(Trace.ctrl_ref, 1, T_EMPTY, e.getMessage());
            request.setAttribute("feedback", e.getMessage());
        }
        catch (BadSyntaxException | SiteException e)
        {
            GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE + ": Save", e.getMessage());
            Trace.log_str(Trace.sess_ref, 1, T_EMPTY, e.getMessage());
            request.setAttribute("feedback", e.getMessage());
        }
    }
    
    /**
     * This writes the SIP host without comparing it to the snapshot and without a connectivity
     * check. The DNS check, store, resolution warning and success message follow the same order as
     * in performSave.
     */
    private void performSaveSip(MAICAGForm form, SessionProperties sp, HttpServletRequest request)
    {
		MessageResources resources = getResources();
        try
        {
			boolean bDisplaySuccess = true;
			try
			{
				DNSHelper.DnsEnabled(form.getSecondaryHost());
			}
			catch(Exception e)
			{
				Trace.log_str(Trace.sess_ref, 1, T_EMPTY, e.getMessage());
				throw new AVMException(e.getMessage());
			}
        	SysdbCRSRepository.setSipProviderHostname(form.getSecondaryHost());
            GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Save" + ": SIP Gateway: " + form.getSecondaryHost());
            
            // check for valid host name
			try
			{
			    InetAddress ipAddr = InetAddress.getByName(form.getSecondaryHost());
			}
			catch (UnknownHostException uhe)
			{
				Trace.log_str(Trace.sess_ref, 1, T_EMPTY, uhe.getMessage());
				request.setAttribute("feedback", resources.getMessage("hostnameWarning"));
				bDisplaySuccess = false;
			}
           		                    
			if (true == bDisplaySuccess)
			{
                request.setAttribute("feedback", resources.getMessage("operation.save.success"));
			}
        }
        catch (AVMException e)
        {
            GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE + ": Save SIP Gateway", e.getMessage());
            Trace.log_str(Trace.ctrl_ref, 1, T_EMPTY, e.getMessage());
            request.setAttribute("feedback", e.getMessage());
        }
    }
    
    private void performDelete(MAICAGForm form, SessionProperties sp, HttpServletRequest request)
    {
        request.getSession();
		MessageResources resources = getResources();
        String error = "";
        
        // Hash Sites to be deleted
        HashSet siteCheck = new HashSet(form.getRowsCheck().length);
        for (int i=0; i<form.getRowsCheck().length; i++)
        {
            siteCheck.add(form.getRowsCheck()[i]);
        }
        
        AesopSite currentSite = null;
        ArrayList sites = form.getSelectedRows();
        for (int i=0; i<sites.size(); i++)
        {
            // The scan stops as soon as every checked name has been matched.
            if (siteCheck.isEmpty()) break;
            
            currentSite = (AesopSite)sites.get(i);
            if (siteCheck.contains(currentSite.getName()))
            {
                siteCheck.remove(currentSite.getName());
                try
                {
                    Trace.log_str(Trace.prxy_ref, 1, 0, "Going to backend to delete site: " + currentSite.getName());
                    currentSite.delete();
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Delete: " + currentSite.getName());
                    
                    // Removing the deleted site and stepping i back keeps the next site from being
                    // skipped. For example, with sites A, B, C and A and B checked, A is removed
                    // at index 0 and i returns to 0. B, now at index 0, is examined next.
                    sites.remove(i);
                    i--;
                }
                catch (SiteException e)
                {
                    GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE + ": Delete: " + currentSite.getName(), e.getMessage());
                    Trace.log_str(Trace.prxy_ref, 1, 0, "Error: " + e.getErrorCode() + " " + e.getMessage());
                    // A failed delete leaves the site in the list and adds its name and message to
                    // the error text. The loop continues with the remaining checked sites.
                    error += currentSite.getName() + ": " + e.getMessage() + "\\n";
                }
            }
        }
        // Feedback is set only when some delete failed; if every delete succeeds, no feedback is
        // set.
        if (error.length() != 0)
        {
            request.setAttribute("feedback", resources.getMessage("error.del.failed") + "\\n\\n" + error); 
        }
    }
}
