/*
 * Exposes the SIP subsystem settings kept in sysdb (attribute group "wfsip") as a REST resource
 * with three operations. GET reads the requested fields through readSubsystem and hands the result
 * to buildStreamingOutput. PUT writes each non-null field of the posted SubsystemSIP through
 * updateSubsystem. PUT /default/{fieldName} resets one attribute to its sysdb default. Each
 * operation opens its own sysdbAccess on sipDirPath and releases it in a finally block, and the
 * private helpers convert between the model enums and the comma-separated string tokens stored in
 * sysdb.
 */
package com.cisco.aesop.rest.resource.subsystem.sip;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.aesoputil.DNSNotEnabledException;
import com.cisco.aesop.aesoputil.MalformedHostNameException;
import com.cisco.aesop.rest.model.subsystem.sip.DTMFRelay;
import com.cisco.aesop.rest.model.subsystem.sip.DTMRelayList;
import com.cisco.aesop.rest.model.subsystem.sip.MWINotify;
import com.cisco.aesop.rest.model.subsystem.sip.MWINotifyList;
import com.cisco.aesop.rest.model.subsystem.sip.SubsystemSIP;
import com.cisco.aesop.rest.model.subsystem.sip.TransferMode;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.startup.StartupSync;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/subsystem/sip")
public class SubsystemSIPResource extends BaseResource {
   
   /**
    * Used both as the resourceURI of every read result and in the "Updated - ..." response text.
    */
   final static String subsystem_sip_context = "/subsystem/sip";
   /**
    * Values of the sysdb attribute useDraftRFCImplementation, which is inverted relative to the
    * boolean model field: 1 means the draft implementation is in use, 0 means full compliance.
    */
   final static int Protocol_Pre_RFC3261 = 1;
   final static int Protocol_Full_RFC3261 = 0;
   /**
    * sysdb directory holding the wfsip group; every read and write in this class uses it, except
    * isOnline and isCcmMode.
    */
   static final String sipDirPath = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp";
   final static VMResourcesTracer tracer = new VMResourcesTracer("rest.resource.subsystem.sip", true);
   
   @GET
   @Produces(MediaType.APPLICATION_XML)
   public Response readSubsystemSIP(@QueryParam("fields") FieldsSet fields)
          throws RestException
   {
      // readSubsystem throws RestException for unknown sysdb failures; the failure is audited with
      // the exception text and rethrown, and success is audited only after the output has been
      // built.
      try {
         StreamingOutput streamOut = buildStreamingOutput(readSubsystem(fields));
         AcctHelper.auditExec(servletReq);
         return Response.ok().entity(streamOut).build();
      }
      catch (RestException e) {
         AcctHelper.auditExecFail(servletReq, e.toString());
         throw e;
      }
   }  
   
   @PUT
   @Consumes(MediaType.APPLICATION_XML)
   public Response updateSubsystemSIP(SubsystemSIP sip) throws RestException {
      // Only fields the client supplied (non-null) are written, so a PUT may carry a partial
      // document.
      try {
         updateSubsystem(sip);
         AcctHelper.auditConfig(servletReq);
         String response = "Updated - " + subsystem_sip_context;
         tracer.info("SubsystemSIPResource.updateSubsystemSIP(): " + response);
         return Response.ok().entity(response).build();
      }
      catch (RestException e) {
         AcctHelper.auditConfigFail(servletReq, e.toString());
         throw e;
      }
   }
   
   /**
    * Each accepted fieldName is the same public name used by readSubsystem and maps to exactly one
    * wfsip attribute. The default is read with def and then written with set, so the stored value
    * becomes whatever sysdb declares as the default.
    */
   @PUT
   @Path("/default/{fieldName}")
   public Response setDefault(@PathParam("fieldName") String fieldName)
         throws RestException
   {
      // Left null until the constructor succeeds, so the finally block releases only a handle that
      // was actually opened.
      sysdbAccess sip = null;
      try {
         sip = new sysdbAccess(sipDirPath);
         attrValue defaultVal = null;
         
         if (fieldName.equals("cstaKeepAlive")) {
            defaultVal = sip.def("wfsip", "keepAliveTimeInterval", attrType.INT32);
            sip.set("wfsip", "keepAliveTimeInterval", defaultVal);
         }
         else if (fieldName.equals("cstaSessionSeverId")) {
            defaultVal = sip.def("wfsip", "sessionServer", attrType.STR);
            sip.set("wfsip", "sessionServer", defaultVal);
         }
         else if (fieldName.equals("dtmfRelayList")) {
            defaultVal = sip.def("wfsip", "sipDtmfRelayMethod", attrType.STR);
            sip.set("wfsip", "sipDtmfRelayMethod", defaultVal);
         }
         else if (fieldName.equals("includeMWIEnvelopeInfo")) {
            defaultVal = sip.def("wfsip", "sipRichMwiOn", attrType.INT32);
            sip.set("wfsip", "sipRichMwiOn", defaultVal);
         }
         else if (fieldName.equals("mwiNotifyList")) {
            defaultVal = sip.def("wfsip", "sipMWIMethod", attrType.STR);
            sip.set("wfsip", "sipMWIMethod", defaultVal);
         }
         else if (fieldName.equals("fullRFC3261Compliance")) {
            defaultVal = sip.def("wfsip", "useDraftRFCImplementation", attrType.INT32);
            sip.set("wfsip", "useDraftRFCImplementation", defaultVal);
         }
         else if (fieldName.equals("sipGWIPAddress")) {
            defaultVal = sip.def("wfsip", "proxyHost", attrType.STR);
            sip.set("wfsip", "proxyHost", defaultVal);
         }
         else if (fieldName.equals("sipGWPortNumber")) {
            defaultVal = sip.def("wfsip", "proxyPort", attrType.INT32);
            sip.set("wfsip", "proxyPort", defaultVal);
         }
         else if (fieldName.equals("transferMode")) {
            defaultVal = sip.def("wfsip", "sipTransferMethod", attrType.STR);
            sip.set("wfsip", "sipTransferMethod", defaultVal);
         }
         else {
            // This RestException is not a sysdbException, so it passes straight to the caller
            // without going through the failure-audit handler below.
            throw new RestException(997, fieldName +
                                    " is not a valid field name");
         }

         AcctHelper.auditConfig(servletReq);
         String response = "Updated - " + subsystem_sip_context + "/default/" + fieldName;
         return Response.ok().entity(response).build();
      }
      catch (sysdbException e) {
         AcctHelper.auditConfigFail(servletReq, e.toString());
         String errMsg = "Exception while updating Subsystem SIP";

         tracer.exception("SubsystemSIPResource.setDefault() " + errMsg, e);
         throw new RestException(6021, errMsg, e.toString());         
      }
      finally {
         // Errors from relse are swallowed so they cannot replace the response or the exception
         // already in flight.
         if (sip != null) {
            try {
               sip.relse();
            }
            catch (Exception ignore) {
            }            
         }
      }
   }
   
   /**
    * Validates and writes fields one by one in the order below. Because each set happens
    * immediately, a RestException raised for a later field leaves the earlier fields already
    * stored.
    */
   void updateSubsystem(SubsystemSIP sip) throws RestException {
      sysdbAccess rsip = null;
      try {
         rsip = new sysdbAccess(sipDirPath);
         
         if(sip.getCstaKeepAlive() != null)
            rsip.set("wfsip", "keepAliveTimeInterval", new attrValue(sip.getCstaKeepAlive().intValue()));
         if(sip.getCstaSessionSeverId() != null) {
            String sessionServerTemp = null;
            sessionServerTemp = sip.getCstaSessionSeverId();
            // A length limit of 63 characters, checked before the pattern; for example, a
            // 64-character name is rejected here.
            if (sessionServerTemp.length() > 63) {
               throw new RestException(997,
                     "Value too big for cstaSessionSeverId");
            }       
            // matches() requires the whole string to consist of letters, digits, '-', '.' or '_'.
            // The '+' also rejects an empty string.
            String regPattern = "[-._a-zA-Z0-9]+";
            Pattern pattern = Pattern.compile(regPattern);
            Matcher matcher = pattern.matcher(sessionServerTemp);
            if (! matcher.matches()) {
               throw new RestException(997,
                     "Invalid value specified for cstaSessionSeverId", 
                     "Regular expression: " + regPattern);
            }

            rsip.set("wfsip", "sessionServer", new attrValue(sessionServerTemp));
         }
         if(sip.getDtmfRelayList() != null) {
            DTMFRelay relay = null;
            StringBuffer sb = new StringBuffer();
            if (sip.getDtmfRelayList().getDtmfRelay() != null) {
               // A list longer than the number of DTMFRelay constants must repeat a value. Shorter
               // lists containing repeats pass this check and are stored as given.
               if (sip.getDtmfRelayList().getDtmfRelay().size() > DTMFRelay.values().length) {
                  throw new RestException(997, "Unable to process DTMFRelayList", "duplicate values");
               }
               
               // Joins the tokens with commas; for example, [INFO, RTP_NTE] becomes
               // "info,rtp-nte,", and the trailing comma is trimmed below.
               for(Iterator<DTMFRelay> iter = sip.getDtmfRelayList().getDtmfRelay().iterator(); iter.hasNext();) {
                  relay = iter.next();
                  sb.append(dtmfRelayToSysdb(relay)).append(",");
               }
               if (sb.length() > 0) {
                  sb.setLength(sb.length() - 1);
               }
            }
            // A dtmfRelayList element whose inner list is null or empty stores "", which
            // readSubsystem turns back into an empty list.
            rsip.set("wfsip", "sipDtmfRelayMethod", new attrValue(sb.toString()));
         }
         if(sip.getIncludeMWIEnvelopeInfo() != null) {
            attrValue mwiOn;
            if(sip.getIncludeMWIEnvelopeInfo())
               mwiOn = new attrValue(1);
            else
               mwiOn = new attrValue(0);
            rsip.set("wfsip", "sipRichMwiOn", mwiOn);
         }
         // At most two entries are allowed, and NOTIFY_OUTCALL excludes NOTIFY_UNSOLICITED. The
         // output order is fixed: outcall or unsolicited first, then sub-notify. For example,
         // [NOTIFY_SUBSCRIBE, NOTIFY_OUTCALL] stores "outcall,sub-notify", and [NOTIFY_SUBSCRIBE,
         // NOTIFY_SUBSCRIBE] collapses to "sub-notify".
         if(sip.getMwiNotifyList() != null) {
            StringBuffer sb = new StringBuffer();
            ArrayList<MWINotify> mwiNotifylist = sip.getMwiNotifyList().getMwiNotify();
            if (mwiNotifylist != null) {
               // Check for max number of entries.
               if (mwiNotifylist.size() > 2) {
                  throw new RestException(997, "Cannot set more than two values for MWINotify");
               }
               
               if (mwiNotifylist.contains(MWINotify.NOTIFY_OUTCALL)) {
                  if (mwiNotifylist.contains(MWINotify.NOTIFY_UNSOLICITED)) {
                     throw new RestException(997, "Cannot set NOTIFY_OUTCALL and NOTIFY_UNSOLICITED together");
                  }
                  else {
                     // Rejects outcall when the system is online in CCM mode; this check runs
                     // before anything is appended.
                     validateOutcallRequirements();
                     sb.append(mwiNotifyToSysdb(MWINotify.NOTIFY_OUTCALL));
                     if (mwiNotifylist.contains(MWINotify.NOTIFY_SUBSCRIBE)) {
                        sb.append(",").append(mwiNotifyToSysdb(MWINotify.NOTIFY_SUBSCRIBE));
                     }
                  }
               }
               else if (mwiNotifylist.contains(MWINotify.NOTIFY_UNSOLICITED)){
                  sb.append(mwiNotifyToSysdb(MWINotify.NOTIFY_UNSOLICITED));
                  if (mwiNotifylist.contains(MWINotify.NOTIFY_SUBSCRIBE)) {
                     sb.append(",").append(mwiNotifyToSysdb(MWINotify.NOTIFY_SUBSCRIBE));
                  }
               }
               else if (mwiNotifylist.contains(MWINotify.NOTIFY_SUBSCRIBE)) {
                  sb.append(mwiNotifyToSysdb(MWINotify.NOTIFY_SUBSCRIBE));
               }
            }
            rsip.set("wfsip", "sipMWIMethod", new attrValue(sb.toString()));
         }
         if(sip.getFullRFC3261Compliance() != null) {
            // sysdb stores whether the draft (pre-RFC3261) implementation is used
            attrValue RFCvalue;
            // true stores 0 (no draft implementation) and false stores 1, following the inverted
            // constants.
            if(sip.getFullRFC3261Compliance())
               RFCvalue = new attrValue(Protocol_Full_RFC3261);
            else
               RFCvalue = new attrValue(Protocol_Pre_RFC3261);
            rsip.set("wfsip", "useDraftRFCImplementation", RFCvalue);
         }
         if(sip.getSipGWIPAddress() != null) {
            try{
               // DNSHelper.DnsEnabled checks the host value. Both of its checked exceptions become
               // the same 997 error, carrying the helper's message as detail.
               DNSHelper.DnsEnabled(sip.getSipGWIPAddress());
            }catch(DNSNotEnabledException e){
               throw new RestException(997, "Invalid SIP gateway address", e.getMessage());
            }catch(MalformedHostNameException e){
               throw new RestException(997, "Invalid SIP gateway address", e.getMessage());
            }
            rsip.set("wfsip", "proxyHost", new attrValue(sip.getSipGWIPAddress()));
         }
         // The port value is written as given, with no range check in this method.
         if(sip.getSipGWPortNumber() != null)
            rsip.set("wfsip", "proxyPort", new attrValue(sip.getSipGWPortNumber().intValue()));
         if(sip.getTransferMode() != null)
            rsip.set("wfsip", "sipTransferMethod", new attrValue(transferModeToSysdb(sip.getTransferMode())));

      }
      catch (sysdbException e) {
         String errMsg = "Exception while updating Subsystem SIP";
         tracer.exception("SubsystemSIPResource.updateSusbsystemSIP() " + errMsg, e);
         throw new RestException(6021, errMsg, e.toString());
      }
      finally {
         if (rsip != null) {
            try {
               rsip.relse();
            }
            catch (Exception ignore) {
            }
         }
      }
   }
                  
   /**
    * A null fields set means every field is returned. An empty set returns only the resourceURI
    * without opening sysdb. Otherwise, only the named fields are read.
    */
   SubsystemSIP readSubsystem(FieldsSet fields) throws RestException {
      SubsystemSIP readsip = new SubsystemSIP();
      
      readsip.setResourceURI(subsystem_sip_context);

      if (fields != null && fields.isEmpty()) {
         return readsip;
      }
     
      sysdbAccess sip = null;
      try {
         sip = new sysdbAccess(sipDirPath);
         
      if (fields == null || fields.contains("sipGWIPAddress")) {
         String ipAddress = sip.get("wfsip", "proxyHost", attrType.STR).str();
         readsip.setSipGWIPAddress(ipAddress);
      }
      
      if (fields == null || fields.contains("sipGWPortNumber")) {
         int gwPort = sip.get("wfsip", "proxyPort", attrType.INT32).int32();
         readsip.setSipGWPortNumber(new Integer (gwPort));
      }
      
      if (fields == null || fields.contains("dtmfRelayList")) {
         String dtl = sip.get("wfsip", "sipDtmfRelayMethod", attrType.STR).str();
         DTMRelayList dtmrL = null;
         ArrayList<DTMFRelay> dtmfRelayList = new ArrayList<DTMFRelay>();
         // "".split(",") yields one empty token, which SysdbToDTMRelay would turn into INFO, so an
         // empty stored value is mapped to an empty list instead.
         String[] dtmRelays = dtl.length() == 0 ? new String[0] : dtl.split(",");
         for(int i = 0; i < dtmRelays.length; i++) {
            dtmfRelayList.add(SysdbToDTMRelay(dtmRelays[i]));
         }
         dtmrL = new DTMRelayList(dtmfRelayList);
         readsip.setDtmfRelayList(dtmrL);
      }   
      
      if (fields == null || fields.contains("mwiNotifyList")) {
         String mwiNoti = sip.get("wfsip", "sipMWIMethod", attrType.STR).str();
         MWINotifyList mwiNotl = null;
         ArrayList<MWINotify> mwiNotify = new ArrayList<MWINotify>();
         // Same empty-string guard as above; without it an empty value would read back as
         // NOTIFY_SUBSCRIBE through the fallback branch.
         String[] mwiRelays = mwiNoti.length() == 0 ? new String[0] : mwiNoti.split(",");
         for(int i = 0; i < mwiRelays.length; i++) {
            mwiNotify.add(sysdbToMWINotify(mwiRelays[i]));
         }
         mwiNotl = new MWINotifyList(mwiNotify);
         readsip.setMwiNotifyList(mwiNotl);
      }
      
      if (fields == null || fields.contains("includeMWIEnvelopeInfo")) {
         int mwiEIRep = sip.get("wfsip", "sipRichMwiOn", attrType.INT32).int32();
         // Any non-zero stored value reads as true, not only 1.
         if(mwiEIRep == 0) {
            readsip.setIncludeMWIEnvelopeInfo(Boolean.FALSE);
         } else {
            readsip.setIncludeMWIEnvelopeInfo(Boolean.TRUE);
         }
      }
      
      if (fields == null || fields.contains("transferMode")) {
         TransferMode tm = null;
         String transferModeRep = sip.get("wfsip", "sipTransferMethod", attrType.STR).str();
         tm = sysdbToTransferMode(transferModeRep);
         readsip.setTransferMode(tm); 
      }
      
      if (fields == null || fields.contains("fullRFC3261Compliance")) {
         int useDraftRFC = sip.get("wfsip", "useDraftRFCImplementation", attrType.INT32).int32();
         // Only 0 and 1 are mapped; any other stored value leaves fullRFC3261Compliance unset
         // (null) in the result.
         if(useDraftRFC == 0)
            readsip.setFullRFC3261Compliance(Boolean.TRUE);
         else if(useDraftRFC == 1)
            readsip.setFullRFC3261Compliance(Boolean.FALSE);
      }
      
      if (fields == null || fields.contains("cstaSessionSeverId")) {
         String sessionServer = sip.get("wfsip", "sessionServer", attrType.STR).str();
         readsip.setCstaSessionSeverId(sessionServer);
      }
      
      if (fields == null || fields.contains("cstaKeepAlive")) {
         int keepAliveTimeInt = sip.get("wfsip", "keepAliveTimeInterval", attrType.INT32).int32();
         readsip.setCstaKeepAlive(new Integer (keepAliveTimeInt));
      }

      }
      catch (sysdbException e) {
         String errMsg = "Exception while reading Subsystem SIP";
         tracer.exception("SubsystemSIPResource.readSubsystemSip() " + errMsg, e);
         throw new RestException(6020, errMsg, e.toString());         
      }
      finally {
         if (sip != null) {
            try {
               sip.relse();
            }
            catch (Exception ignore) {
            }            
         }
      }
      return readsip;
   }
   
   /**
    * Unrecognised tokens, including "info" itself, fall through to INFO, so reading never fails on
    * an unknown value.
    */
   private static DTMFRelay SysdbToDTMRelay(String relay) {
      if(relay.equals("sip-notify"))
         return DTMFRelay.SIP_NOTIFY;
      else if(relay.equals("sub-notify"))
         return DTMFRelay.SUB_NOTIFY;
      else if(relay.equals("rtp-nte"))
         return DTMFRelay.RTP_NTE;
      else
         return DTMFRelay.INFO;
   }
   
   /**
    * The final branch returns "sub-notify" for SUB_NOTIFY and for any other constant not tested
    * above.
    */
   private static String dtmfRelayToSysdb(DTMFRelay relay) {
      if (relay == DTMFRelay.INFO)
         return "info";
      else if (relay == DTMFRelay.RTP_NTE)
         return "rtp-nte";
      else if (relay == DTMFRelay.SIP_NOTIFY)
         return "sip-notify";
      else
         return "sub-notify";
   }
   
   /**
    * "sub-notify", as written by mwiNotifyToSysdb, has no explicit branch and reaches
    * NOTIFY_SUBSCRIBE through the fallback, as does any unknown token.
    */
   private static MWINotify sysdbToMWINotify(String mwiNotify) {
      if(mwiNotify.equals("outcall"))
         return MWINotify.NOTIFY_OUTCALL;
      else if(mwiNotify.equals("unsolicited"))
         return MWINotify.NOTIFY_UNSOLICITED;
      else
         return MWINotify.NOTIFY_SUBSCRIBE;
   }
   
   /**
    * NOTIFY_OUTCALL and any constant other than the first two map to "outcall".
    */
   private static String mwiNotifyToSysdb(MWINotify mwiNotify) {
      if (mwiNotify == MWINotify.NOTIFY_SUBSCRIBE)
         return "sub-notify";
      else if (mwiNotify == MWINotify.NOTIFY_UNSOLICITED)
         return "unsolicited";
      else
         return "outcall";
   }
   
   /**
    * The final branch covers BLIND_BYE_ALSO; sysdbToTransferMode maps "bye-also" back to it
    * through its own fallback.
    */
   private static String transferModeToSysdb(TransferMode transferMode) {
      if (transferMode == TransferMode.REFER_ATTENDED)
         return "refer-attended";
      else if (transferMode == TransferMode.REFER_SEMI_ATTENDED)
         return "refer-semi-attended";
      else if (transferMode == TransferMode.REFER_BLIND)
         return "refer-blind";
      else
         return "bye-also";
   }
   
   /**
    * Any unrecognised stored string, including an empty one, reads as BLIND_BYE_ALSO.
    */
   private static TransferMode sysdbToTransferMode(String transferMode) {
      if(transferMode.equals("refer-attended"))
         return TransferMode.REFER_ATTENDED;
      else if(transferMode.equals("refer-semi-attended"))
         return TransferMode.REFER_SEMI_ATTENDED;
      else if(transferMode.equals("refer-blind"))
         return TransferMode.REFER_BLIND;
      else
         return TransferMode.BLIND_BYE_ALSO;
   }
   
   /**
    * Outcall is blocked only when both lookups return true. A sysdb error in either lookup yields
    * false, so the value is then allowed.
    */
   private void validateOutcallRequirements() throws RestException {
      if (isOnline() && isCcmMode()) {
         throw new RestException(997,
               "SIP MWI method NOTIFY_OUTCALL is not supported in CCM mode");
      }
   }
   
   /**
    * Compares the "cli"/"phase" attribute under /sw/info/ps with StartupSync.APP_ONLINE. Any
    * sysdbException is treated as not online.
    */
   private static boolean isOnline() {
      try {
         sysdbDir dir = new sysdbDir("/sw/info/ps");
         sysdbAttr aRest = new sysdbAttr(dir, "cli", "phase");
         int phase = aRest.get(attrType.INT32).int32();
         dir.relse();
         aRest.relse();
         return (phase == StartupSync.APP_ONLINE.intValue());
      } catch (sysdbException e) {
         return false;
      }
   }
   
   /**
    * Reads global applicationMode under /sw/limits. Putting the "CCM" literal first keeps the
    * comparison working if str() returns null, and a sysdb error counts as not CCM.
    */
   private static boolean isCcmMode() {
      try {
         sysdbDir dir = new sysdbDir("/sw/limits");
         sysdbAttr aRest = new sysdbAttr(dir, "global", "applicationMode");
         String mode = aRest.get(attrType.STR).str();
         dir.relse();
         aRest.relse();
         return "CCM".equals(mode);
      } catch (sysdbException e) {
         return false;
      }
   }

}
