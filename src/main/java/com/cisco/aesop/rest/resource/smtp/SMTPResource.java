/*
 * Exposes the SMTP server settings as an XML REST resource that can be read with GET and replaced
 * with PUT. GET copies values from the SmtpServer config API into an SMTPServer model and streams
 * it back. PUT checks the model's address, then writes each supplied value back through the same
 * API. Both handlers record an audit entry on success and another on failure. Config API errors
 * are logged and turned into a RestException with a code for each kind of error.
 */
package com.cisco.aesop.rest.resource.smtp;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.aesoputil.DNSNotEnabledException;
import com.cisco.aesop.aesoputil.MalformedHostNameException;
import com.cisco.aesop.configapi.BadSyntaxException;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.SmtpServer;
import com.cisco.aesop.rest.model.smtp.SMTPServer;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/system/smtp/server")
@Consumes("application/xml")
@Produces("application/xml")
public class SMTPResource extends BaseResource  {
	/**
	 * Used as the resource URI of the returned model and in the PUT success message.
	 */
	static final String smtpServerContext = "/system/smtp/server";
	
	static final VMResourcesTracer tracer = VMResourcesTracer.tracer;
	
	/**
	 * Prefix for every trace line, so the log shows which method of this resource wrote it.
	 */
	static final String trace_prefix = "rest.resource.smtp.SMTPResource";
	
	/**
	 * This method retrieves the SMTP server information.
	 */
	@GET
	public Response getSMTPServer()throws RestException 
	{
		try {
            // The model is read and wrapped before the success audit, so a failed read is audited
            // only as a failure and then rethrown unchanged.
            StreamingOutput output = buildStreamingOutput(readSMTPServer());
            AcctHelper.auditExec(servletReq);
			return Response.ok().entity(output).build();
		} catch (RestException restError ) {
			AcctHelper.auditExecFail(servletReq, restError.toString());
			throw restError;
		}
	}
	
	/**
	 * This method sets the SMTP server information.
	 *
	 */
	@PUT
	public Response setSMTPServer(SMTPServer smtpServ) throws RestException 
	{
		try {
			updateSMTPServer(smtpServ);
	        AcctHelper.auditConfig(servletReq);
			// The response body is this plain text message, not the stored settings.
			String message = "Updated - " + smtpServerContext;
			tracer.info(trace_prefix + ".setSMTPServer(): " + message);
			return Response.ok().entity(message).build();
		} catch (RestException restError ) {
			AcctHelper.auditConfigFail(servletReq, restError.toString());
			throw restError;
		}
	}
	
	/**
	 * This method validates the address from the JAXB-annotated object and
	 * writes the SMTP configuration through the config API.
	 *
	 */
	private static void updateSMTPServer(SMTPServer smtpServer) throws RestException {
		try {
			String address = smtpServer.getAddress();
			//Check address
			try {   
				// The address check runs before any setter, so a rejected address leaves the whole
				// stored configuration unchanged; both kinds of check failure are reported as
				// error 997.
				DNSHelper.DnsEnabled(address);
			}
			catch(DNSNotEnabledException e)
			{
				tracer.exception(trace_prefix + ".updateSMTPServer()", e );
				throw new RestException(997,
						               "Invalid address specified for SMTP server",
						                e.getMessage());
			}
			catch(MalformedHostNameException e)
			{
				tracer.exception(trace_prefix + ".updateSMTPServer()", e );
				throw new RestException(997,
						                "Invalid address specified for SMTP server", 
						                e.getMessage());
			}
			// Each value is written by its own call, so a config API error partway through leaves
			// the values written before it already changed.
			if (address != null) SmtpServer.setAddress(address);
			Integer port = smtpServer.getPort();
			if (port != null) {
				// The port is stored as text, for example 25 becomes "25".
				SmtpServer.setPort(port.toString());
			}
			// Unlike the other values, the authentication flag has no null guard and is written on
			// every update.
			SmtpServer.setAuthenticate(smtpServer.getAuthRequired());
			String userName = smtpServer.getUserName();
			if (userName != null) SmtpServer.setUserid(userName);
			String password = smtpServer.getPassword();
			// A password equal to the placeholder that reads return is skipped, so sending back a
			// read model unchanged keeps the stored password.
			if (password != null && !password.equals(AVMUtil.getPasswordCharacters())) SmtpServer.setPassword(password);
		} 
		catch (ConfigManagerException e) {
			tracer.exception(trace_prefix + ".updateSMTPServer() ", e);
			tracer.error(trace_prefix + ".updateSMTPServer(): ErrCode = " + e.getErrCode());
			// Config manager failures map to 5080 and syntax failures below map to 5081; both
			// carry the underlying error code in the detail text.
			throw new RestException(5080,
        							"Failed to update SMTP server information",
        							e.toString()+ " Error code: " + e.getErrCode() );
		}
		catch (BadSyntaxException e) {
			tracer.exception(trace_prefix + ".updateSMTPServer() ", e);
			tracer.error(trace_prefix + ".updateSMTPServer(): Error Code = " + e.getErrorCode());
			throw new RestException(5081,
        							"Failed to update SMTP server information",
        							e.toString()+ " Error code: " + e.getErrorCode() );
		}
	}
	
	private static SMTPServer readSMTPServer() throws RestException {
		try {
			SMTPServer smtpServer = new SMTPServer();
			String address = SmtpServer.getAddress();
			if (address != null) {
				smtpServer.setAddress(address);
			}
			String port = SmtpServer.getPort();
			// A missing or whitespace-only stored port leaves the model's port unset. Otherwise
			// the value is trimmed before parsing, so " 25 " becomes 25.
			if ((port != null)&&(port.trim().length() > 0)) {
				smtpServer.setPort(Integer.parseInt(port.trim()));
			}
			smtpServer.setAuthRequired(SmtpServer.getAuthenticate());
			String userName = SmtpServer.getUserId();
			if (userName != null) {
				smtpServer.setUserName(userName);
			}
			String password = SmtpServer.getPassword();
			if (password != null) {
				// A stored password is shown only as the admin GUI's placeholder; an update that sends the placeholder keeps it.
				smtpServer.setPassword(password.length() == 0 ? password : AVMUtil.getPasswordCharacters());
			}
			// The read model always carries the fixed resource path, whatever values were found.
			smtpServer.setResourceURI(smtpServerContext);
			return smtpServer;
		} 
		catch (ConfigManagerException e) {
			tracer.exception(trace_prefix + ".readSMTPServer() ", e);
			tracer.error(trace_prefix + ".readSMTPServer(): ErrCode = " + e.getErrCode());
			throw new RestException(5080,
        							"Failed to read SMTP server information",
        							e.toString()+ " Error code: " + e.getErrCode() );
		}
	}
}
