/*
 * Exposes the system fax configuration at /system/fax as a REST resource: GET reads the incoming
 * and outgoing fax gateways, print numbers, default email sender and fax restriction table name
 * into a FaxSettings model, and PUT writes them back. Reads go through FaxGateway and through
 * sysdb attributes loaded with CommonSysdbOperations. An update first passes validateFaxSettings
 * and then applies each supplied field in turn. Configuration and sysdb failures become
 * RestException 5060 on read and 5061 on update, and validation failures become 997. Both
 * endpoints write a success or failure audit record through AcctHelper before returning or
 * rethrowing.
 */
package com.cisco.aesop.rest.resource.settings;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.aesoputil.DNSNotEnabledException;
import com.cisco.aesop.aesoputil.MalformedHostNameException;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.FaxGateway;
import com.cisco.aesop.configapi.FaxPrintNumber;
import com.cisco.aesop.rest.model.restriction.RestrictionTable;
import com.cisco.aesop.rest.model.settings.fax.FaxSettings;
import com.cisco.aesop.rest.model.settings.fax.IncomingFaxGWList;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.resource.restriction.RestrictionResource;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.util.CommonSysdbOperations;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/system/fax")
public class FaxSettingsResource extends BaseResource {
	static final VMResourcesTracer tracer = VMResourcesTracer.tracer;

	public static String getFaxSettingsURI() {
		return "/system/fax";
	}

	/*
	 * REST API to read Fax settings
	 */
	@GET
	@Produces(MediaType.APPLICATION_XML)
	public Response read(@QueryParam("fields") FieldsSet fieldsSet) throws RestException {
		StreamingOutput streamingOutput;
		try {
			// The settings are read and wrapped before auditing, so a read failure never reaches
			// auditExec and is recorded only by auditExecFail.
			streamingOutput = buildStreamingOutput(readFaxSettings(fieldsSet));
			AcctHelper.auditExec(servletReq);
			return Response.ok().entity(streamingOutput).build();
		} catch (RestException re) {
			// Handle audit log
			AcctHelper.auditExecFail(servletReq, re.toString());
			throw re;
		}
	}

	/*
	 * REST API to update Fax settings
	 */
	@PUT
	@Consumes(MediaType.APPLICATION_XML)
	public Response update(FaxSettings faxSettings) throws RestException {
		try {
			updateFaxSettings(faxSettings);
			AcctHelper.auditConfig(servletReq);
			// The success body is plain text, for example "updated - /system/fax", not the stored
			// settings.
			String respText = "updated - " + getFaxSettingsURI();
			tracer.info("rest.resource.settings.FaxSettingsResource.update(): " + respText);
			// Return response with updated fax settings URI
			return Response.ok().entity(respText).build();
		} catch (RestException re) {
			// Handle audit log
			AcctHelper.auditConfigFail(servletReq, re.toString());
			throw re;
		}
	}

	/*
	 * Reads the requested fax settings
	 */
	private static FaxSettings readFaxSettings(FieldsSet fieldsSet) throws RestException {

		FaxSettings faxSettings = new FaxSettings();
		faxSettings.setResourceURI(getFaxSettingsURI());

		// A null field set means every field is wanted. An empty, non-null set returns just the
		// resource URI without reading any configuration.
		if (fieldsSet != null && fieldsSet.isEmpty()) {
			return faxSettings;
		}

		try {
			if (fieldsSet == null || fieldsSet.contains("incomingFaxGW")) {
				ArrayList<String> incFaxGWList = FaxGateway.getInboundFaxGateways();
				faxSettings.setIncomingFaxGWList(new IncomingFaxGWList(incFaxGWList));
			}

			if (fieldsSet == null || fieldsSet.contains("outgoingFaxGW")) {
				String outgoingFaxGW = FaxGateway.getOutboundFaxGatewayAddress();
				// A null gateway address, like an empty print number list below, leaves the field
				// unset, so it is left out of the output rather than shown empty.
				if (outgoingFaxGW != null) {
					faxSettings.setOutgoingFaxGW(outgoingFaxGW);
				}
			}

			if (fieldsSet == null || fieldsSet.contains("printNumber")) {
				ArrayList<FaxPrintNumber> printNumbers = FaxGateway.getFaxPrintNumbers();
				if (printNumbers != null && printNumbers.size() > 0) {
					ArrayList<com.cisco.aesop.rest.model.settings.fax.FaxPrintNumber> loclFaxPrintNumList = new ArrayList<com.cisco.aesop.rest.model.settings.fax.FaxPrintNumber>(
							printNumbers.size());
					for (FaxPrintNumber printNumber : printNumbers) {
						loclFaxPrintNumList.add(convertFromFPN(printNumber));
					}
					faxSettings.setPrintNumber(loclFaxPrintNumList);
				}
			}

			if (fieldsSet == null || fieldsSet.contains("defaultEmailFrom")) {
				String fromAddr = getFaxDefaultFrom();
				if (fromAddr != null) {
					faxSettings.setDefaultEmailFrom(fromAddr);
				}
			}

			if (fieldsSet == null || fieldsSet.contains("restrictionTable")) {
				RestrictionTable restrictionTable = null;
				String restrictionTableName = getFaxRestrictionTableName();
				// A blank name such as "  " counts as no table, so no restrictionTable element is
				// produced.
				if (restrictionTableName != null && restrictionTableName.trim().length() > 0) {
					// build the context path
					restrictionTable = new RestrictionTable();
					restrictionTable.setTableName(restrictionTableName);
					restrictionTable.setResourceURI(
							RestrictionResource.getRestrictionTableContext(restrictionTableName));
					faxSettings.setRestrictionTable(restrictionTable);
				}
			}

		} catch (ConfigManagerException cme) {
			String msg = "Exception while reading fax settings";
			tracer.exception("rest.resource.settings.FaxSettingsResource.readFaxSettings() "
					+ msg + " ConfigManagerException.errorCode = " + cme.getErrCode(), cme);
			throw new RestException(5060, msg,
					cme.getMessage());
		} catch (sysdbException e) {
			String msg = "Exception while reading fax settings";
			tracer.exception(
					"rest.resource.settings.FaxSettingsResource.readFaxSettings() " + msg, e);
			throw new RestException(5060, msg, e.getMessage());
		}

		return faxSettings;
	}

	/*
	 * Updates all fax settings
	 */
	public static void updateFaxSettings(FaxSettings faxSettings) throws RestException {
		try {
			// Validate fax settings input
			validateFaxSettings(faxSettings);

			// The incoming list is replaced, not merged. Configured gateways missing from the
			// request are deleted, and a wrapper with a null list is treated as empty, which
			// deletes every inbound gateway. Every gateway in the request is then passed to
			// addInboundFaxGateway, including ones that were already configured.
			if (faxSettings.getIncomingFaxGWList() != null) {
				ArrayList<String> restFaxGWList = faxSettings.getIncomingFaxGWList()
						.getIncomingFaxGW();
				if (restFaxGWList == null) {
					restFaxGWList = new ArrayList<String>(0);
				}
				ArrayList<String> existingFaxGWList = FaxGateway.getInboundFaxGateways();
				// Remove all missing incoming Fax GWs
				if (existingFaxGWList != null && existingFaxGWList.size() > 0) {
					for (String r : existingFaxGWList) {
						if (!restFaxGWList.contains(r)) {
							FaxGateway.deleteInboundFaxGateway(r);
							restFaxGWList.remove(r);
						}
					}
				}
				if (restFaxGWList.size() > 0) {
					// Add new FG list
					for (String s : restFaxGWList) {
						FaxGateway.addInboundFaxGateway(s);
					}
				}
			}

			// Fields left null keep their stored value, so a PUT may carry only the settings it
			// changes. The steps run in order, so a failure raised in a later step comes after the
			// earlier steps have already been called.
			if (faxSettings.getOutgoingFaxGW() != null) {
				FaxGateway.setOutboundFaxGatewayAddress(faxSettings.getOutgoingFaxGW());
			}

			if (faxSettings.getPrintNumber() != null && faxSettings.getPrintNumber().size() > 0) {
				for (com.cisco.aesop.rest.model.settings.fax.FaxPrintNumber num : faxSettings
						.getPrintNumber()) {
					// An entry without a site name is stored under the site "local". Its number is
					// passed on even when null.
					if (num.getSiteName() != null) {
						FaxGateway.setPrintFaxNumber(num.getSiteName(), num.getNumber());
					} else {
						FaxGateway.setPrintFaxNumber("local", num.getNumber()); // register local
																				// site
					}
				}
			}

			if (faxSettings.getDefaultEmailFrom() != null) {
				setFaxDefaultFrom(faxSettings.getDefaultEmailFrom());
			}

			// Restriction Table
			if (faxSettings.getRestrictionTable() != null
					&& faxSettings.getRestrictionTable().getTableName() != null) {
				// This name may be the one validateFaxSettings derived from the resource URI, so
				// validation has to run before this step.
				setFaxRestrictionTableName(faxSettings.getRestrictionTable().getTableName());
			}

		} catch (ConfigManagerException cme) {
			// Any configuration or sysdb failure during the update maps to 5061. RestExceptions
			// from validation pass through unchanged.
			String msg = "Exception while updating fax settings";
			tracer.exception("rest.resource.settings.FaxSettingsResource.updateFaxSettings() "
					+ msg + " ConfigManagerException.errorCode = " + cme.getErrCode(), cme);
			throw new RestException(5061, msg,
					cme.getMessage());
		} catch (sysdbException e) {
			String msg = "Exception while updating fax settings";
			tracer.exception(
					"rest.resource.settings.FaxSettingsResource.updateFaxSettings() " + msg, e);
			throw new RestException(5061, msg,
					e.getMessage());
		}
	}

	static String getFaxDefaultFrom() throws sysdbException {
		String defaultFrom = null;
		// This root and attribute name must match those in setFaxDefaultFrom, or reads and writes
		// would use different attributes.
		String wfcsappRoot = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp";
		defaultFrom = CommonSysdbOperations.loadStringAttr(wfcsappRoot, "wffax",
				"defFromAddress");
		return defaultFrom;
	}

	static String getFaxRestrictionTableName() throws sysdbException {
		String fappRoot = "/sw/apps/Voicemail";
		// Returns whatever is stored, possibly null or blank. readFaxSettings treats both as no
		// table.
		return CommonSysdbOperations.loadStringAttr(fappRoot, "defaults",
				"faxRestrictionTableName");
	}

	static void setFaxRestrictionTableName(String tableName) throws sysdbException {
		String fappRoot = "/sw/apps/Voicemail";
		// The name is saved as given. validateFaxSettings lets an empty string through, so an
		// empty name can be stored here.
		CommonSysdbOperations.saveStringAttr(fappRoot, "defaults", "faxRestrictionTableName",
				tableName);
	}

	public static void setFaxDefaultFrom(String value)
			throws xactSysdbException, nativeSysdbException {
		String wfcsappRoot = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp";
		CommonSysdbOperations.saveStringAttr(wfcsappRoot, "wffax", "defFromAddress", value);
		// Each time an address is saved, the integer attribute aeEnd under wffax is also set to 1.
		CommonSysdbOperations.saveIntAttr(wfcsappRoot, "wffax", "aeEnd", 1);
	}

	static com.cisco.aesop.rest.model.settings.fax.FaxPrintNumber convertFromFPN(
			FaxPrintNumber faxPNum) {
		// Copies only the number and the site name from the configuration object into the REST
		// model.
		com.cisco.aesop.rest.model.settings.fax.FaxPrintNumber restFaxNum = new com.cisco.aesop.rest.model.settings.fax.FaxPrintNumber();
		restFaxNum.setNumber(faxPNum.getNumber());
		restFaxNum.setSiteName(faxPNum.getSiteName());
		return restFaxNum;
	}

	// Validate incoming fax settings
	private static void validateFaxSettings(FaxSettings faxSettings) throws RestException {
		// A label must start with a letter, end with a letter or digit and hold only letters,
		// digits, '-', '_' or '.' in between. This forces at least two characters: "ab" and "a.1"
		// match, while "a" and "a-" do not.
		String regExLabel = "[a-zA-Z][-a-zA-Z0-9_\\.]*[a-zA-Z0-9]";
		if (faxSettings.getDefaultEmailFrom() != null
				&& faxSettings.getDefaultEmailFrom().length() > 0) {
			// The 320-character limit is checked before the regex. An empty string skips both
			// checks and is later stored as is.
			if (faxSettings.getDefaultEmailFrom().length() > 320) {
				throw new RestException(997,
						"Value too big for defaultEmailFrom");
			}
			// The pattern is compiled without a case-insensitive flag, so an address with any
			// uppercase letter fails to match.
			Pattern p = Pattern.compile(
					"[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?");
			Matcher m = p.matcher(faxSettings.getDefaultEmailFrom());
			if (!m.matches()) {
				throw new RestException(997,
						"Invalid value specified for defaultEmailFrom");
			}
		}

		if (faxSettings.getIncomingFaxGWList() != null
				&& faxSettings.getIncomingFaxGWList().getIncomingFaxGW() != null
				&& faxSettings.getIncomingFaxGWList().getIncomingFaxGW().size() > 0) {
			for (String extn : faxSettings.getIncomingFaxGWList().getIncomingFaxGW()) {
				try {
					// Any DNSNotEnabledException or MalformedHostNameException from DnsEnabled
					// becomes error 997. Validation stops at the first rejected gateway.
					DNSHelper.DnsEnabled(extn);
				} catch (DNSNotEnabledException dnse) {
					throw new RestException(997,
							"Invalid address for incoming Fax Gateway", dnse.getMessage());
				} catch (MalformedHostNameException mhne) {
					throw new RestException(997,
							"Invalid address for incoming Fax Gateway", mhne.getMessage());
				}
			}
		}

		if (faxSettings.getOutgoingFaxGW() != null) {
			try {
				// The outgoing gateway is checked the same way, with its own message, but only
				// when the request carries one.
				DNSHelper.DnsEnabled(faxSettings.getOutgoingFaxGW());
			} catch (DNSNotEnabledException dnse) {
				throw new RestException(997,
						"Invalid address for outgoing Fax Gateway", dnse.getMessage());
			} catch (MalformedHostNameException mhne) {
				throw new RestException(997,
						"Invalid address for outgoing Fax Gateway", mhne.getMessage());
			}
		}

		if (faxSettings.getPrintNumber() != null && faxSettings.getPrintNumber().size() > 0) {
			// Zero to fifteen digits, matched possessively. The empty string matches,
			// "123456789012345" matches, and a sixteen-digit number or one with '+' or spaces does
			// not.
			String regEx = "[0-9]{0,15}+";
			Pattern pat = Pattern.compile(regEx);
			Pattern patSiteName = Pattern.compile(regExLabel);

			for (com.cisco.aesop.rest.model.settings.fax.FaxPrintNumber prntNum : faxSettings
					.getPrintNumber()) {
				if (prntNum.getNumber() != null) {
					Matcher m = pat.matcher(prntNum.getNumber());
					if (!m.matches()) {
						throw new RestException(997,
								"Invalid value specified for fax print number");
					}
				}

				if (prntNum.getSiteName() != null) {
					// Site names are limited to 32 characters and must fit the label pattern. A
					// one-character site name is therefore rejected.
					if (prntNum.getSiteName().length() > 32) {
						throw new RestException(997,
								"Value too long for fax print number Site");
					}
					Matcher m = patSiteName.matcher(prntNum.getSiteName());
					if (!m.matches()) {
						throw new RestException(997,
								"Invalid value specified for fax print number Site");
					}
				}
			}
		}
		// Restriction table validations
		if (faxSettings.getRestrictionTable() != null) {
			String tableName = null;
			// A resource URI takes precedence over an explicit table name and overwrites it in the
			// model. If the URI yields null, the name is cleared and updateFaxSettings then leaves
			// the stored table unchanged.
			if (faxSettings.getRestrictionTable().getResourceURI() != null) {
				tableName = RestrictionResource
						.getRestrictionTableName(faxSettings.getRestrictionTable().getResourceURI());
				faxSettings.getRestrictionTable().setTableName(tableName);
			} else if (faxSettings.getRestrictionTable().getTableName() != null) {
				tableName = faxSettings.getRestrictionTable().getTableName();
			}
			// An empty or null name skips the length and label checks. With a 2 to 32 limit, "ab"
			// passes, while "a" or a 33-character name is rejected.
			if (tableName != null && tableName.length() > 0) {
				if (tableName.length() > 32 || tableName.length() < 2) {
					throw new RestException(997,
							"Restriction table name must be 2 to 32 characters long");
				}
				// check for a valid label
				Pattern pat = Pattern.compile(regExLabel);
				Matcher m = pat.matcher(tableName);
				if (!m.matches()) {
					throw new RestException(997,
							"Invalid value specified for Restriction table name");
				}
			}

		}

	}
}
