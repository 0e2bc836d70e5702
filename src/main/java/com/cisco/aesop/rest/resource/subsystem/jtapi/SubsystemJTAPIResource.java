/*
 * Exposes the JTAPI call-control settings as a REST resource backed by two sysdb directories. One
 * directory holds the ccmAddressList, ccmUserName and ccmPassword values; the other holds the CTI
 * ports, MWI port and both redirect CSS values. The main GET and PUT first require the global
 * application mode to be CCM. PUT then validates the model and writes only the fields it carries,
 * while a separate PUT resets one named field to its sysdb default. Each writer sets aeEnd in
 * every directory it changed after its field writes, and each handler releases both sysdb handles
 * in a finally block.
 */
package com.cisco.aesop.rest.resource.subsystem.jtapi;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.aesoputil.DNSNotEnabledException;
import com.cisco.aesop.aesoputil.MalformedHostNameException;
import com.cisco.aesop.rest.model.base.IntegerList;
import com.cisco.aesop.rest.model.base.StringList;
import com.cisco.aesop.rest.model.subsystem.jtapi.RedirectCSS;
import com.cisco.aesop.rest.model.subsystem.jtapi.SubsystemJTAPI;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.util.Encode;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;

import java.util.ArrayList;
import java.util.Iterator;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/subsystem/jtapi")
public class SubsystemJTAPIResource extends BaseResource 
{
	/**
	 * Used as the model's resource URI and in the success messages.
	 */
	static final String subsystem_jtapi_context = "/subsystem/jtapi";
	static final VMResourcesTracer tracer = new VMResourcesTracer("rest.resource.subsystem.jtapi", true); 
	/**
	 * Directory holding the wfjtapi attributes: addresses, user name and password. A handle on it
	 * is opened per request and released afterwards.
	 */
	private static final String jtapiDirPath ="/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp";  	
	/**
	 * Directory holding the callControl attributes: CTI ports, MWI port and both redirect CSS
	 * values.
	 */
	private static final String ccgDirPath ="/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/Group/callControl/1";
	/**
	 * Upper bounds enforced by validate: at most 3 CCM addresses and 16 CTI ports per update.
	 */
	private static final int max_ccm_address = 3;
	private static final int max_ccm_ctiports = 16;
	
	@GET
	@Produces("application/xml")
	public Response readSubsystemJTAPI(@QueryParam("fields") FieldsSet fields ) throws RestException 
	{
		try {
			// A null fields parameter reads every attribute, while an empty set returns only the
			// resource URI; readSubsystem handles both cases.
			StreamingOutput output = buildStreamingOutput(readSubsystem(fields));
            AcctHelper.auditExec(servletReq);
			return Response.ok().entity(output).build();
		} catch (RestException restError ) {
			AcctHelper.auditExecFail(servletReq, restError.toString());
			throw restError;
		}
	}
	
	@PUT
	@Consumes("application/xml")
	public Response updateSubsystemJTAPI(SubsystemJTAPI subsystem) throws RestException 
	{
		try {
			// Validation and all writes happen inside updateSubsystem, so any RestException from
			// them is audited here as a config failure.
			updateSubsystem(subsystem);
	        AcctHelper.auditConfig(servletReq);
			String message = "Updated - " + subsystem_jtapi_context;
			tracer.info(SubsystemJTAPIResource.class.getSimpleName()+ ".updateSubsystemJTAPI(): " + message);
			return Response.ok().entity(message).build();
		} catch (RestException restError ) {
			AcctHelper.auditConfigFail(servletReq, restError.toString());
			throw restError;
		}
	}
	
	@Path("/default/{fieldName}")
	@PUT
	public Response setDefault(@PathParam("fieldName") String fieldName) throws RestException
	{
		// Both handles start as null, so the finally block releases only the handles that were
		// actually opened.
		sysdbAccess jtapiSA = null;
		sysdbAccess ccgSA = null;
		try
		{
			jtapiSA = new sysdbAccess(jtapiDirPath);
			ccgSA = new sysdbAccess(ccgDirPath);
			// These flags record which directory was written to, so aeEnd is set only where
			// something changed.
			boolean jtapiConnectionNeedsEnding = false;
			boolean ccgConnectionNeedsEnding = false;
			attrValue defaultValue = null;
			// Each recognised name reads the attribute's default with def and writes it back with
			// set. Names are matched exactly and are case-sensitive.
			if (fieldName.equals("ccmAddressList")) {
				defaultValue = jtapiSA.def("wfjtapi", "ciscoccnatcallmanager", attrType.STR);
				jtapiSA.set("wfjtapi", "ciscoccnatcallmanager", defaultValue);
				jtapiConnectionNeedsEnding = true;
			}
			else if (fieldName.equals("ccmUserName")) {
				defaultValue = jtapiSA.def("wfjtapi", "ciscoccnatusername", attrType.STR);
				jtapiSA.set("wfjtapi", "ciscoccnatusername", defaultValue);
				jtapiConnectionNeedsEnding = true;
			}
			else if (fieldName.equals("ccmPassword")) {
				defaultValue = jtapiSA.def("wfjtapi", "ciscoccnatpassword", attrType.STR);
				jtapiSA.set("wfjtapi", "ciscoccnatpassword", defaultValue);
				jtapiConnectionNeedsEnding = true;
			}
			else if (fieldName.equals("ccmEncodedCredential")) {
				// The encoded credential has no attribute of its own, so resetting it resets both
				// the user name and the password.
				defaultValue = jtapiSA.def("wfjtapi", "ciscoccnatusername", attrType.STR);
				jtapiSA.set("wfjtapi", "ciscoccnatusername", defaultValue);
				jtapiConnectionNeedsEnding = true;
				defaultValue = jtapiSA.def("wfjtapi", "ciscoccnatpassword", attrType.STR);
				jtapiSA.set("wfjtapi", "ciscoccnatpassword", defaultValue);
			}
			else if (fieldName.equals("ccmCTIPortList")) {
				defaultValue = ccgSA.def("callControl", "cti.ports", attrType.STR);
				ccgSA.set("callControl", "cti.ports", defaultValue);
				ccgConnectionNeedsEnding = true;
			}
			else if (fieldName.equals("mwiPortNumber")) {
				defaultValue = ccgSA.def("callControl", "mwi.port", attrType.STR);
				ccgSA.set("callControl", "mwi.port", defaultValue);
				ccgConnectionNeedsEnding = true;
			}
			else if (fieldName.equals("ctiPortCSS")) {
				defaultValue = ccgSA.def("callControl", "css.redirect", attrType.STR);
				ccgSA.set("callControl", "css.redirect", defaultValue);
				ccgConnectionNeedsEnding = true;
			}
			else if (fieldName.equals("routePointCSS")) {
				defaultValue = ccgSA.def("callControl", "css.redirect.rp", attrType.STR);
				ccgSA.set("callControl", "css.redirect.rp", defaultValue);
				ccgConnectionNeedsEnding = true;
			}
			else { //invalid field specified
				// This RestException is not a sysdbException, so it leaves the method without
				// going through the catch below. The finally block still releases both handles.
				throw new RestException(997, fieldName + " is not a valid field name");
			}
			// aeEnd is written only after the default has been stored, once for each directory
			// that changed.
			if(jtapiConnectionNeedsEnding) {
				jtapiSA.set("wfjtapi", "aeEnd", new attrValue(1));
			}
			if(ccgConnectionNeedsEnding) {
				ccgSA.set("callControl", "aeEnd", new attrValue(1));
			}
			
	        AcctHelper.auditConfig(servletReq);
			String message = "Updated - " + subsystem_jtapi_context + "/default/" + fieldName;
			return Response.ok().entity(message).build();
		}
		catch(sysdbException sex)
		{
			// Sysdb failures are audited as config failures and reported as error 6031.
			AcctHelper.auditConfigFail(servletReq, sex.toString());
			String errMsg = "Exception while updating Subsystem JTAPI";
			tracer.exception("SubsystemJTAPIResource.setDefault() " + errMsg, sex);
			throw new RestException(6031, errMsg, sex.toString());
		}
		finally {
			if (jtapiSA != null) {
				try {jtapiSA.relse();} catch(Exception e) {}
			}
			if (ccgSA != null) {
				try {ccgSA.relse();} catch(Exception e) {}
			}
		}
	}
    
	/*
	 * Function name: checkCCMEnabled
	 * 
	 * Arguments:	none
	 * 
	 * Return type:	none
	 * 
	 * Description:	This function gets the applicationMode attribute 
	 * 				from the sysdbAccess  and checks
	 * 				if the applicationMode is CCM based. The checks are
	 * 				for following values
	 * 				"applicationMode" should be "CCM"
	 * 				
	 * 				Throws a RestException in case any of these checks fail.
	 */
	static void checkCCMEnabled() throws RestException, sysdbException
	{
		// Any value other than exactly "CCM" rejects the request with error 993. The handle on
		// /sw/limits is released whether the check passes or throws.
		sysdbAccess sa = new sysdbAccess("/sw/limits");
		try {
			String appMode = sa.get("global", "applicationMode", attrType.STR).str();
			boolean valid = appMode.equals("CCM");
			if(!valid) throw new RestException(993, "CCM mode needs to be enabled for accessing JTAPI subsytem");
		}
		finally {
			try {sa.relse();} catch(Exception e) {}
		}
	}
	
	private static void updateSubsystem(SubsystemJTAPI subsystem) throws RestException
	{
		sysdbAccess jtapiSA = null;
		sysdbAccess ccgSA = null;
		try
		{
			// The mode check runs before any handle is opened. A sysdbException it throws is
			// caught below in the same way as a write failure.
			checkCCMEnabled();
			// Clearing a placeholder password before validate means it triggers neither the length
			// check nor the both-credentials check, and it is never written, so the stored
			// password is kept.
			if (AVMUtil.getPasswordCharacters().equals(subsystem.getCcmPassword())) subsystem.setCcmPassword(null);
			// Validation runs before any write, so a rejected model changes nothing in either
			// directory.
			validate(subsystem);
			jtapiSA = new sysdbAccess(jtapiDirPath);
			ccgSA = new sysdbAccess(ccgDirPath);
			boolean jtapiConnectionNeedsEnding = false;
			boolean ccgConnectionNeedsEnding = false;
			if(subsystem.getCcmAddressList() != null) {
				// Addresses are joined with commas and the trailing comma is dropped, so ["a","b"]
				// gives "a,b". A null or empty element list writes an empty string.
				StringBuffer strBuff = new StringBuffer();
				ArrayList<String> strList = subsystem.getCcmAddressList().getStringElement();
				if(strList != null) {
					Iterator<String> it = strList.iterator();
					while(it.hasNext()) {
						String val = it.next();
						strBuff.append(val).append(",");
					}
					if(strBuff.length() > 0) {
						strBuff.setLength(strBuff.length()-1);
					}
				}
				attrValue val = new attrValue(strBuff.toString());
				jtapiSA.set("wfjtapi", "ciscoccnatcallmanager", val);
				jtapiConnectionNeedsEnding = true;
			}
			if(subsystem.getCcmCTIPortList() != null) {
				// Ports are joined the same way, so [1,2] gives "1,2".
				StringBuffer strBuff = new StringBuffer();
				ArrayList<Integer> strList = subsystem.getCcmCTIPortList().getIntegerElement();
				if(strList != null) {
					Iterator<Integer> it = strList.iterator();
					while(it.hasNext()) {
						Integer val = it.next();
						strBuff.append(val).append(",");
					}
					if(strBuff.length() > 0) {
						strBuff.setLength(strBuff.length()-1);
					}
				}
				attrValue val = new attrValue(strBuff.toString());
				ccgSA.set("callControl", "cti.ports", val);
				ccgConnectionNeedsEnding = true;
			}
			if(subsystem.getCcmEncodedCredential() != null) {
                 // The encoded credential is decoded into a user name and a password, which are
                 // stored as two separate attributes. validate has already rejected a request that
                 // also carries a clear-text user name.
                 Encode encodedCredentials = new Encode(subsystem.getCcmEncodedCredential());
                 String decodedUserName = encodedCredentials.getUid();
                 String decodedPassword = encodedCredentials.getPassword();
                 attrValue strUserID = new attrValue(decodedUserName);
                 attrValue encPassword = new attrValue(decodedPassword);
                 jtapiSA.set("wfjtapi", "ciscoccnatusername", strUserID);
				 jtapiSA.set("wfjtapi", "ciscoccnatpassword", encPassword);
				 jtapiConnectionNeedsEnding = true;
			}
			if(subsystem.getCcmUserName() != null){
				attrValue val = new attrValue(subsystem.getCcmUserName());
				jtapiSA.set("wfjtapi", "ciscoccnatusername", val);
				jtapiConnectionNeedsEnding = true;
			}
			if(subsystem.getCcmPassword() != null){
				attrValue val = new attrValue(subsystem.getCcmPassword());
				jtapiSA.set("wfjtapi", "ciscoccnatpassword", val);
				jtapiConnectionNeedsEnding = true;
			}
			if(subsystem.getCtiPortCSS() != null) {
				// The enum is stored as one of the three strings produced by redirectCSSToSysdb.
				attrValue val = new attrValue(redirectCSSToSysdb(subsystem.getCtiPortCSS()));
				ccgSA.set("callControl", "css.redirect", val);
				ccgConnectionNeedsEnding = true;
			}
			if(subsystem.getMwiPortNumber() != null) {
				// The MWI port is stored as its decimal text.
				attrValue val = new attrValue(subsystem.getMwiPortNumber().toString());
				ccgSA.set("callControl", "mwi.port", val);
				ccgConnectionNeedsEnding = true;
			}
			if(subsystem.getRoutePointCSS() != null) {
				attrValue val = new attrValue(redirectCSSToSysdb(subsystem.getRoutePointCSS()));
				ccgSA.set("callControl", "css.redirect.rp", val);
				ccgConnectionNeedsEnding = true;
			}
			// aeEnd is written last, after every field write has succeeded, and only in the
			// directories that changed.
			if(jtapiConnectionNeedsEnding) {
				jtapiSA.set("wfjtapi", "aeEnd", new attrValue(1));
			}
			if(ccgConnectionNeedsEnding) {
				ccgSA.set("callControl", "aeEnd", new attrValue(1));
			}
		}
		catch(sysdbException sex)
		{
			String errMsg = "Exception while updating Subsystem JTAPI";
			tracer.exception(SubsystemJTAPIResource.class.getSimpleName()+ ".updateSubsystem() " + errMsg, sex);
			throw new RestException(6031, errMsg, sex.toString());
		}
		finally {
			if (jtapiSA != null) {
				try {jtapiSA.relse();} catch(Exception e) {}
			}
			if (ccgSA != null) {
				try {ccgSA.relse();} catch(Exception e) {}
			}
		}
	}

	private static SubsystemJTAPI readSubsystem(FieldsSet fields) throws RestException
	{
		SubsystemJTAPI subsystem = null;
		sysdbAccess jtapiSA = null;
		sysdbAccess ccgSA = null;
		try
		{
			checkCCMEnabled();
			subsystem = new SubsystemJTAPI();
			subsystem.setResourceURI(subsystem_jtapi_context);
			// A non-null but empty field set returns a model holding only the resource URI,
			// without opening either directory. The CCM mode check has still run.
			if(fields != null && fields.isEmpty()) {
				return subsystem;
			}
			jtapiSA = new sysdbAccess(jtapiDirPath);
			ccgSA = new sysdbAccess(ccgDirPath);
			// A null field set reads every attribute; otherwise only the named attributes are
			// read.
			if (fields == null || fields.contains("ccmAddressList")) {
				String strCallMgr = jtapiSA.get("wfjtapi", "ciscoccnatcallmanager", attrType.STR).str();
				ArrayList<String> strList = new ArrayList<String>();
				// Empty entries are skipped, so "a,,b" gives [a, b] and an empty attribute gives
				// an empty list. The entries that are kept are not trimmed.
				String[] arr = strCallMgr.split(",");
				for(int i = 0; i < arr.length; i++) {
					if(arr[i].trim().length() == 0) {
						continue;
					}
					strList.add(arr[i]);
				}
				subsystem.setCcmAddressList(new StringList(strList));
			}
			if (fields == null || fields.contains("ccmUserName")) {
				subsystem.setCcmUserName(jtapiSA.get("wfjtapi", "ciscoccnatusername", attrType.STR).str());
			}
			if (fields == null || fields.contains("ccmPassword")) {
				// A stored password is shown only as the admin GUI's placeholder; an update that sends the placeholder keeps it.
				String password = jtapiSA.get("wfjtapi", "ciscoccnatpassword", attrType.STR).str();
				subsystem.setCcmPassword(password.length() == 0 ? password : AVMUtil.getPasswordCharacters());
			}
			if (fields == null || fields.contains("ccmCTIPortList")) {
				String strCallMgr = ccgSA.get("callControl", "cti.ports", attrType.STR).str();
				ArrayList<Integer> strList = new ArrayList<Integer>();
				String[] arr = strCallMgr.split(",");
				// CTI ports are split and filtered the same way, then each remaining entry is
				// parsed, so "1,2" gives [1, 2].
				for(int i = 0; i < arr.length; i++) {
					if(arr[i].trim().length() == 0) {
						continue;
					}
					strList.add(Integer.parseInt(arr[i]));
				}
				subsystem.setCcmCTIPortList(new IntegerList(strList));
			}	
			if (fields == null || fields.contains("mwiPortNumber")) {
				String mwiPort = ccgSA.get("callControl", "mwi.port", attrType.STR).str();
				// A blank MWI port leaves the number unset instead of being parsed.
				if(mwiPort.trim().length() > 0) {
					subsystem.setMwiPortNumber(Integer.parseInt(mwiPort));
				}
			}
			if (fields == null || fields.contains("ctiPortCSS")) {
				String ctiPortCSS = ccgSA.get("callControl", "css.redirect", attrType.STR).str();
				// Stored strings are mapped back to enum values by sysdbToRedirectCSS.
				subsystem.setCtiPortCSS(sysdbToRedirectCSS(ctiPortCSS));
			}
			if (fields == null || fields.contains("routePointCSS")) {
				String ccgRoutePointCSS = ccgSA.get("callControl", "css.redirect.rp", attrType.STR).str();
				subsystem.setRoutePointCSS(sysdbToRedirectCSS(ccgRoutePointCSS));
			}
		}
		catch(sysdbException sex)
		{
			String errMsg = "Exception while reading Subsystem JTAPI";
			tracer.exception(SubsystemJTAPIResource.class.getSimpleName()+ ".readSubsystem() " + errMsg, sex);
			throw new RestException(6030, errMsg, sex.toString());
		}
		finally {
			if (jtapiSA != null) {
				try {jtapiSA.relse();} catch(Exception e) {}
			}
			if (ccgSA != null) {
				try {ccgSA.relse();} catch(Exception e) {}
			}
		}
		// Reached after the finally block has released both handles, including the early return
		// for an empty field set.
		return subsystem;
	}
	
	private static RedirectCSS sysdbToRedirectCSS(String sysdbVal) 
	{
		// Only these two exact strings map to specific values. Any other stored text, including
		// "ccm-default", maps to CCM, so values written by redirectCSSToSysdb read back unchanged.
		if(sysdbVal.equals("calling-party")) {
			return RedirectCSS.CALLING_PARTY;
		}
		else if(sysdbVal.equals("redirecting-party")) {
			return RedirectCSS.REDIRECTING_PARTY;
		}
		else {
			return RedirectCSS.CCM;
		}
	}
	
	private static String redirectCSSToSysdb(RedirectCSS ccs) 
	{
		// Any value other than the two party constants, including null, is stored as
		// "ccm-default".
		if(ccs == RedirectCSS.CALLING_PARTY) {
			return "calling-party";
		}
		else if(ccs == RedirectCSS.REDIRECTING_PARTY) {
			return "redirecting-party";
		}
		else {
			return "ccm-default";
		}
	}
	

	private static void validate(SubsystemJTAPI subsys) throws RestException 
	{
		// The count limit is checked first, so four addresses fail before any lookup. Each address
		// must then pass DNSHelper.DnsEnabled, and either failure is reported as error 997.
		if(subsys.getCcmAddressList() != null) {
			ArrayList<String> strList = subsys.getCcmAddressList().getStringElement();
			if(strList != null) {
				if(strList.size() > max_ccm_address) {
					throw new RestException(997, "Unable to set more than " + max_ccm_address + " CCM Address");
				}
				for(String val: strList)
				{
					//here we have to do DNS check and if the check fails throw a Restexception
					try {   
						DNSHelper.DnsEnabled(val);
					}
					catch(DNSNotEnabledException e)
					{
						throw new RestException(997,
							                   "Invalid CCM address",
							                    e.getMessage());
					}
					catch(MalformedHostNameException e)
					{
						throw new RestException(997,
								                "Invalid CCM address", 
								                e.getMessage());
					}
				}
			}
		}
		
		if(subsys.getCcmCTIPortList() != null) {
			ArrayList<Integer> strList = subsys.getCcmCTIPortList().getIntegerElement();
			if(strList != null) {
				if(strList.size() > max_ccm_ctiports) {
					throw new RestException(997, "Unable to set more than " + max_ccm_ctiports + " CTI Port Numbers");
				}
				// The MWI/CTI clash is checked only when both values arrive in the same request;
				// for example, ports [1,2] with MWI port 2 are rejected.
				if(subsys.getMwiPortNumber() != null) {
					if(strList.contains(subsys.getMwiPortNumber())) {
						throw new RestException(997, "CTI ports and MWI port must be different");
					}
				}
			}
		}
		
		// Clear-text and encoded credentials cannot be sent together. The user name and password
		// are each limited to 31 characters, so a 32-character name fails.
		if(subsys.getCcmUserName() != null) {
			if(subsys.getCcmEncodedCredential() != null) {
				throw new RestException(997, "Cannot set both encoded and clear text credentials together");
			}
			if(subsys.getCcmUserName().length() > 31) {
				throw new RestException(997, "Maimum length for ccmUserName is 31");
			}
		}
		
		if(subsys.getCcmPassword() != null) {
			if(subsys.getCcmEncodedCredential() != null) {
				throw new RestException(997, "Cannot set both encoded and clear text credentials");
			}
			if(subsys.getCcmPassword().length() > 31) {
				throw new RestException(997, "Maimum length for ccmPassword is 31");
			}
		}
		
		// The encoded credential is limited to 256 characters before it is decoded.
		if(subsys.getCcmEncodedCredential() != null) {
			if(subsys.getCcmEncodedCredential().length() > 256) {
				throw new RestException(997, "Value too long for ccmEncodedCredential");
			}
		}
	}
}
