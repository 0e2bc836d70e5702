package com.cisco.aesop.gui.reporting.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.wf.subsystems.corereporting.CoreRemoteReport;

import java.io.IOException;
import java.rmi.Naming;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The struts Action for the Reporting-RealTimeApplet page.
 *
 * Extends {@link org.apache.struts.action.Action}
 */
public class RealTimeAppletAction extends Action
{
	private static String PAGE = "Reports > Real Time Reports";

	/**
	 * Once the user has entered in their data, this method is called
	 * to process the request.
	 *
	 * @param mapping ActionMapping associated with this ActionBean
	 * @param formIn ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return Next ActionForward destination
	 */
	@Override
	public ActionForward perform(
			ActionMapping mapping,
			ActionForm formIn,
			HttpServletRequest request,
			HttpServletResponse response)
			throws IOException, ServletException
	{
		// Initialize all the things
		HttpSession session = request.getSession();
		SessionProperties sessionProperties = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");

		CoreRemoteReport reportRemote;
		// If the lookup or the token call fails, the method returns before writing the page, so a
		// 0 is never sent to the applet.
		long authToken = 0;

		// Check authorization
		if(!sessionProperties.getCueAAAInterface().isAuthorized("report.realtime"))
		{
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
			return null;
		}

		// Audit open event
		GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), PAGE);
		// Make a connection to the remote engine to get an authentication token
		try
		{
			// Use the local address the request was received on
			String host = request.getLocalAddr();
			// An IPv6 literal must be bracketed in the rmi URL, or its colons would be read as the
			// port separator. For example, ::1 becomes [::1].
			if(host.indexOf(':') >= 0 && !host.startsWith("["))
			{
				host = "[" + host + "]";
			}
			// This is the standard RMI registry port; the applet is given the same port in
			// DATA_PORT below.
			String port = "1099";
			String remoteRef = "com.cisco.wf.subsystems.corereporting.CoreRemoteReport";

			reportRemote = (CoreRemoteReport)Naming.lookup("rmi://" + host + ":" + port + "/" + remoteRef);
			authToken = reportRemote.getAuthenticationToken();
		}
		catch (Exception e)
		{
			// Any lookup or token failure, including a remote exception, is reported as 401, and
			// no page is written.
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unable to authenticate connection");
			return null;
		}

		// These names go into the applet tag; codebase '.' makes the browser load them relative to
		// this page's URL.
		String reportsApplet = "com.cisco.wfframework.reporting.ui.applet.ReportApplet.class";

		String[] jarList =
		{
			"WFReportingCommon.jar",
			"SubsystemCoreRTR.jar",
			"RemoteSubSystemEDBS.jar",
			"CiscoAppAdmin.jar",
			"CiscoWFAPI1.0.jar",
			"CiscoWFFBase.jar",
			"CiscoWFFRemoteEngineStub.jar",
			"CiscoWFFRemoteEngineIntf.jar",
			"SubsystemEDBS.jar"
		};

		// Send the output, only if no error occurred
		ServletOutputStream out = response.getOutputStream();
		out.println("<html>");
		out.println("<body>");
		out.println("<applet code='" + reportsApplet + "'");
		out.println("    name='reportApplet'");
		out.println("        codebase='.'");
		out.print("        archive = '");
		// Joins the jar names with ", " into the archive attribute, e.g. "WFReportingCommon.jar,
		// SubsystemCoreRTR.jar, ...".
		for(int i = 0; i < jarList.length; i++)
		{
			if(i != 0)
			{
				out.print(", ");
			}
			out.print(jarList[i]);
		}
		out.println("        '");
		out.println("        align='center' height=100% width=100%>");
		out.println("    <param name='ENABLE_DB' value='true' />");
		// The applet connects to the host name the browser used, while the token came from the
		// local address the request arrived on.
		out.println("    <param name='DATA_HOST' value='" + request.getServerName() + "' />");
		out.println("    <param name='DATA_PORT' value='1099' />");
		out.println("    <param name='AUTH_TOKEN' value='" + authToken + "' />");
		out.println("</applet>");
		out.println("</body>");
		out.println("</html>");
		// Returns null because the whole response was written here and there is nothing to forward
		// to.
		return null;
	}
}
