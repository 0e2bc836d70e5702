package com.cisco.aesop.gui.ccm.framework;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.gui.ccm.AXLQueryManipulator;
import com.cisco.aesop.gui.ccm.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.SysdbCRSRepository;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.common.ThreadInterrupt;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Struts action for the "Configure > CUCM" page. It serves only users authorized for
 * "call.control" while the application mode is 3. Every other request gets a 401.
 */
public class MAICAGAction extends Action
{

	private static String PAGE = "Configure > CUCM";

	public static int T_EMPTY = 2;

	/**
	 * Executes application logic for the MAIC
	 * application page.
	 *
	 * @param <tt>mapping</tt> The struts mapping object
	 * @param <tt>form</tt> The page's form
	 * @param <tt>request</tt> The HTTP request
	 * @param <tt>response</tt> The HTTP response
	 * @return <tt>ActionForward</tt> The struts forward object
	 * @throws IOException
	 * @throws ServletException
	 */
	public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		SessionProperties sessionProperties =
			(SessionProperties) request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
		MAICAGForm maicagForm = (MAICAGForm) form;

		// Both checks run on every request. On failure an error is sent and null is returned, so
		// Struts forwards nowhere.
		if (sessionProperties.getCueAAAInterface().isAuthorized("call.control")
				&& SystemPreferences.getApplicationMode() == SystemPreferences.MODE_CCM)
		{

			// JavaScript state handlers
			if (maicagForm.getSubmitType().equals("SAVE"))
			{
				// The submit type is cleared before acting, so a form bean that is reused does not
				// repeat the same action on a later request.
				maicagForm.setSubmitType("");
				performSave(maicagForm, sessionProperties, request);
			}
			else if (maicagForm.getSubmitType().equals("VERIFY"))
			{
				maicagForm.setSubmitType("");
				performVerify(maicagForm, sessionProperties, request);
			}
			else if (maicagForm.getSubmitType().equals("RELOAD")
						&& sessionProperties.getCueAAAInterface().isAuthorized("software.install"))
			{
				// RELOAD also needs "software.install". Without it the request falls through and
				// the page is simply shown again.
				maicagForm.setSubmitType("");
				GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), PAGE + ": Reload");
				SystemPreferences.setSystemReboot();
				// Returning here skips form initialization; the reload page is shown instead.
				return mapping.findForward("SystemReloading");
			}

			try
			{
				GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), PAGE);
				// This runs after SAVE and VERIFY too, so the page shows the stored values and the
				// oldForm snapshot is taken again. A failure is only logged, and the page still
				// renders with whatever fields were set before it.
				doFormInitialization(maicagForm, sessionProperties);
			}
			catch (AVMException e)
			{
				Trace.log_str(Trace.ctrl_ref, 1, T_EMPTY, "Form not initialized properly " + e.getMessage());
			}
			if (SystemPreferences.getApplicationMode() == SystemPreferences.MODE_ITS)
			{
				request.setAttribute("hostnameeditable", "false");
			}
			else
			{
				request.setAttribute("hostnameeditable", "true");
			}
			
			return mapping.findForward("maicagpage");

		}
		else
		{
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
			return null;
		}
	}

	/**
	 * Initialize the form using the current MAIC configuration.
	 *
	 * @param <tt>form</tt> The MAIC version of the Struts ActionForm object
	 * @param <tt>sessionProperties</tt> The session properties
	 * @throws AVMException for all errors
	 */
	private void doFormInitialization(MAICAGForm form, SessionProperties sessionProperties) throws AVMException
	{
		// Initially set all values to empty strings
		form.setHostname("");
		form.setSecondaryHost("");
		form.setTertiaryHost("");

		form.setShowRebootLink(sessionProperties.getCueAAAInterface().isAuthorized("software.install"));

		// Load information from MAIC preferences and CCM information at startup
		String ccmHostname = SysdbCRSRepository.getJtapiProviderIPAddress();

		// If we have multiple CCMs
		StringTokenizer stNameARR = new StringTokenizer(ccmHostname, ",");
		// The provider address is a comma-separated list. Its first three tokens fill primary,
		// secondary and tertiary, and any further tokens are ignored. For example, "a,b" gives
		// hostname "a", secondary "b" and an empty tertiary. Because StringTokenizer skips empty
		// tokens, "a,,c" puts "c" into secondary.
		if (stNameARR.hasMoreTokens())
		{
			form.setHostname(stNameARR.nextToken());
		}
		if (stNameARR.hasMoreTokens())
		{
			form.setSecondaryHost(stNameARR.nextToken());
		}
		if (stNameARR.hasMoreTokens())
		{
			form.setTertiaryHost(stNameARR.nextToken());
		}

		// Show the CUE username
		form.setUserid(SystemPreferences.getCAUsername());
		// Show placeholder characters if a password exists, otherwise an empty password
		if (SystemPreferences.getCAPassword().length() == 0)
			form.setPassword("");
		else
			form.setPassword(AVMUtil.getPasswordCharacters());

		// Show the JTAPI username
		form.setJtapiuser(SysdbCRSRepository.getJtapiProviderUsername());
		// Show placeholder characters if a JTAPI password exists, otherwise an empty password
		if (SysdbCRSRepository.getJtapiProviderPassword().length() == 0)
			form.setJtapipass("");
		else
			form.setJtapipass(AVMUtil.getPasswordCharacters());

		// The snapshot is taken after every field is set, because performSave compares edits
		// against it. Its password fields hold the placeholder characters, not the real passwords.
		form.saveForm();

	}

	/**
	 * Perform a SAVE operation that attempts to save all the registration information for
	 * MAIC. In case of AVM Exception, appropriate message will be initialized and
	 * exception traced.
	 *
	 * @param <tt>form</tt> The MAIC version of the Struts ActionForm object
	 * @param <tt>sessionProperties</tt> The session properties
	 * @param <tt>request</tt> The HTTP request
	 */
	private void performSave(MAICAGForm form,
		SessionProperties sessionProperties, HttpServletRequest request)
	{
		MessageResources messageResources = getResources();
		try
		{

			// Save the CUE username
			if (!(form.getUserid().equals(form.getOldForm().getUserid())))
			{
				SystemPreferences.setCAUsername(form.getUserid());
				GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), PAGE + ": Web Username: " + form.getUserid());
			}
			// Save the CUE password
			if (!(form.getPassword().equals(form.getOldForm().getPassword()))
				&& !(form.getPassword().equals(AVMUtil.getPasswordCharacters())))
			{
				// A value equal to the placeholder characters means "unchanged", so a password
				// spelled exactly like the placeholder is never stored.
				SystemPreferences.setCAPassword(form.getPassword());
				GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), PAGE + ": Web Password: *****");
			}

			// Save the MCS CCM details
			String oldAddress = null;
			String address = null;

			// Set up the old address
			oldAddress = form.getOldForm().getHostname() + "," + form.getOldForm().getSecondaryHost() + ","
							+ form.getOldForm().getTertiaryHost();

			// Set up the new address
			address = form.getHostname() + "," + form.getSecondaryHost() + "," + form.getTertiaryHost();
			// The comparison is on the joined text. Address is passed as null when all three hosts
			// are unchanged. The JTAPI user and password below are then carried in oldForm, set to
			// null when unchanged, which overwrites the snapshot values.
			if (oldAddress.equals(address))
				address = null;

			// Determine if JTAPI user name has changed
			if (form.getJtapiuser().equals(form.getOldForm().getJtapiuser()))
				form.getOldForm().setJtapiuser(null);
			else
				form.getOldForm().setJtapiuser(form.getJtapiuser());

			// Determine if JTAPI password has changed
			if (form.getJtapipass().equals(AVMUtil.getPasswordCharacters()))
				form.getOldForm().setJtapipass(null);
			else
				form.getOldForm().setJtapipass(form.getJtapipass());

			// check each host to be sure DNS is working
			try
			{
				// Empty host fields are not checked. Any DNS failure aborts before the provider
				// details are stored. A username or password change above has already been saved
				// by then and is not undone.
				if (form.getHostname().length() > 0)
					DNSHelper.DnsEnabled(form.getHostname());
				if (form.getSecondaryHost().length() > 0)
					DNSHelper.DnsEnabled(form.getSecondaryHost());
				if (form.getTertiaryHost().length() > 0)
					DNSHelper.DnsEnabled(form.getTertiaryHost());
			}
			catch (Exception e)
			{
				// A DNS failure aborts the save with an error message
				throw new AVMException(e.getMessage());
			}

			// Store the JTAPI provider address, user name and password.
			SysdbCRSRepository.setJtapiProviderDetails(address, form.getOldForm().getJtapiuser(), form.getOldForm().getJtapipass());
			// When the hosts are unchanged the audit records "Address: null".
			GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), PAGE + ": Address: " + address);
			GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(),
				PAGE + ": JTAPI Username: " + form.getJtapiuser() + ": Password: *****");

			// Copy new addr into old...
			form.getOldForm().setHostname(form.getHostname());

			// performVerify connects to oldForm's hostname, which was just set to the new primary
			// host.
			performVerify(form, sessionProperties, request);

			// Verify has already written its own feedback, and the success message goes before it.
			// The Java literal "\\n" is a backslash followed by n, not a newline.
			request.setAttribute("feedback", messageResources.getMessage("operation.save.success") + "\\n" + request.getAttribute("feedback"));

		}
		catch (AVMException e)
		{
			//To let the user know what kept them from saving this info.
			GUIAccounting.auditConfigFail(sessionProperties.getCueAAAInterface(), PAGE, e.getMessage());
				// The exception message replaces any feedback. Changes saved before the failure
				// stay in place.
				Trace.log_str(Trace.ctrl_ref, 1, T_EMPTY, e.getMessage());
			request.setAttribute("feedback", e.getMessage());
		}
	}

	/**
	 * This method tries to make a connection to ccm and check if the login info
	 * is correct by logging in.
	 *
	 * @param <tt>form</tt> The MAIC version of the Struts ActionForm object
	 * @param <tt>sessionProperties</tt> The session properties
	 * @param <tt>request</tt> The HTTP request
	 */
	private void performVerify(MAICAGForm form, SessionProperties sessionProperties,
		HttpServletRequest request)
	{
		MessageResources messageResources = getResources();
		StringBuffer buffer = new StringBuffer();
		boolean performJTAPI = true;
		Thread worker = null;
		// The web check uses oldForm's hostname and the stored CA credentials, not the values
		// typed into the form.
		AXLQueryManipulator qManipulator =
			new AXLQueryManipulator(form.getOldForm().getHostname(),
				SystemPreferences.getCAUsername(), SystemPreferences.getCAPassword(), true);
		GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), PAGE + ": Verify Connection");
		// Login to the Web interface
		if (SystemPreferences.getCAUsername().length() > 0)
		{
			// Each check gets its own ThreadInterrupt worker, built with the current thread and
			// 40000. The finally block interrupts the worker if it is still alive.
			worker = new Thread(new ThreadInterrupt(Thread.currentThread(), 40000));
			try
			{
				worker.start();
				// With an empty CA username the web check is skipped entirely, and only the JTAPI
				// check runs.
				qManipulator.checkConnection();
				buffer.append(messageResources.getMessage("ca.conf.test.web.ok"));
			}
			catch (UnknownHostException e)
			{
				buffer.append(messageResources.getMessage("ca.conf.test.web.fail"));
				buffer.append(" ");
				buffer.append(messageResources.getMessage("ca.conf.conn.net.err"));
			}
			catch (ConnectException e)
			{
				buffer.append(messageResources.getMessage("ca.conf.test.web.fail"));
				buffer.append(" ");
				buffer.append(messageResources.getMessage("ca.conf.conn.net.err"));
			}
			catch (FileNotFoundException e)
			{
				buffer.append(messageResources.getMessage("ca.conf.test.web.fail"));
			}
			catch (IOException e)
			{
				// ConnectException is a SocketException but is caught earlier, so only other
				// socket errors reach here. The catches must stay ordered from subclass to
				// IOException or the code will not compile. This case also reports JTAPI as failed
				// and skips the JTAPI check.
				if (e instanceof SocketException)
				{
					buffer.append(messageResources.getMessage("ca.conf.test.web.fail"));
					buffer.append(" ");
					buffer.append(messageResources.getMessage("ca.conf.conn.net.err"));
					buffer.append("\\n");
					buffer.append(messageResources.getMessage("ca.conf.test.jtapi.fail"));
					buffer.append(" ");
					buffer.append(messageResources.getMessage("ca.conf.conn.net.err"));
					performJTAPI = false;
				}
				else
				{
					buffer.append(messageResources.getMessage("ca.conf.test.web.fail"));
					buffer.append(" ");
					buffer.append(e.getMessage());
				}
			}
			finally
			{
				if (worker.isAlive())
					worker.interrupt();
			}
			buffer.append("\\n");
		}

		if (performJTAPI)
		{
			try
			{
				worker = new Thread(new ThreadInterrupt(Thread.currentThread(), 40000));
				worker.start();
				// The JTAPI credentials are read back from the repository, so after a save they
				// reflect what was just stored.
				qManipulator.verifyCCMUserLogin(SysdbCRSRepository.getJtapiProviderUsername(), SysdbCRSRepository.getJtapiProviderPassword());
				buffer.append(messageResources.getMessage("ca.conf.test.jtapi.ok"));
			}
			catch (UnknownHostException e)
			{
				buffer.append(messageResources.getMessage("ca.conf.test.jtapi.fail"));
				buffer.append(" ");
				buffer.append(messageResources.getMessage("ca.conf.conn.net.err"));
			}
			catch (ConnectException e)
			{
				buffer.append(messageResources.getMessage("ca.conf.test.jtapi.fail"));
				buffer.append(" ");
				buffer.append(messageResources.getMessage("ca.conf.conn.net.err"));
			}
			catch (FileNotFoundException e)
			{
				buffer.append(messageResources.getMessage("ca.conf.test.jtapi.fail"));
				buffer.append(" ");
				buffer.append(messageResources.getMessage("ca.conf.conn.ccm.err"));
			}
			catch (AVMException e)
			{
				buffer.append(messageResources.getMessage("ca.conf.test.jtapi.fail"));
			}
			catch (IOException e)
			{
				if (e instanceof SocketException)
				{
					buffer.append(messageResources.getMessage("ca.conf.test.jtapi.fail"));
					buffer.append(" ");
					buffer.append(messageResources.getMessage("ca.conf.conn.net.err"));
				}
				else
				{
					buffer.append(messageResources.getMessage("ca.conf.test.jtapi.fail"));
					buffer.append(" ");
					buffer.append(e.getMessage());
				}

			}
			finally
			{
				if (worker.isAlive())
					worker.interrupt();
			}
		}

		request.setAttribute("feedback", buffer.toString());
	}
}
