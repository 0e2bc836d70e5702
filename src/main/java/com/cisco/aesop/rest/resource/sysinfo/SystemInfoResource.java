/*
 * Serves GET /system/info as XML by building a SystemInfo from sysdb reads: uptime from
 * /hw/cpu/cpu0, then chassis and module type, serial and memory size from /hw/platform.
 * getSystemInfo wraps the result in a streaming entity and audits success, or audits failure and
 * rethrows any RestException. Sysdb errors become RestException code 1270.
 */
package com.cisco.aesop.rest.resource.sysinfo;

import com.cisco.aesop.rest.model.sysinfo.SystemInfo;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.util.CommonSysdbOperations;
import com.cisco.aesop.rest.util.RestTracerBase;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/system/info")
@Consumes({"application/xml"})
@Produces({"application/xml"})
public class SystemInfoResource extends BaseResource {

	// Also stored as the resource URI in the returned model, matching the @Path value.
	final static String sysInfoContext 		= "/system/info";
    final static RestTracerBase tracer 		= RestTracerBase.tracer;
    final static String trace_prefix 		= "rest.resource.sysinfo.SystemInfoResource";
	
	public SystemInfoResource() {
	}

	@GET
	public Response getSystemInfo() throws RestException {
		try {
			// The sysdb read happens before auditing, so a failed read is audited as a failure and
			// never reaches auditExec.
			StreamingOutput streamer = buildStreamingOutput(readSystemInfo());
			AcctHelper.auditExec(servletReq);
			return Response.ok().entity(streamer).build();
		} catch (RestException e) {
			AcctHelper.auditExecFail(servletReq, e.toString());
			throw e;
		}
	}
	
	private static final SystemInfo readSystemInfo() throws RestException {
		SystemInfo sysInfo = new SystemInfo();
		sysInfo.setResourceURI(sysInfoContext);
		
		try {
			// Instantiate sysdbAccess object with the x:s/x:path set to CPU.
			sysdbAccess sacc = new sysdbAccess("/hw/cpu/cpu0");

			// Get the uptime (in hs) for this box (virtual or not)
			long uptime;
			try {
				// Scales the INT64 by 0.01 and truncates through the long cast, e.g. 12345 becomes
				// 123.45, then 123.
				uptime = (long) (sacc.get("time", "uptime", attrType.INT64).int64() * 0.01);
			} finally {
				// Releasing in finally frees the cpu0 handle even when get throws.
				sacc.relse();
			}
			sysInfo.setUpTime(uptime);

			sysInfo.setChasisType(CommonSysdbOperations.loadStringAttr("/hw/platform", "chassis", "type"));
			sysInfo.setChasisSerial(CommonSysdbOperations.loadStringAttr("/hw/platform", "chassis", "serial"));
			sysInfo.setModuleType(CommonSysdbOperations.loadStringAttr("/hw/platform", "module", "dsptype"));
			sysInfo.setModuleSerial(CommonSysdbOperations.loadStringAttr("/hw/platform", "module", "serial"));
			// memory size is in KBytes, converting to MBytes. Then upround to a multiple of 256 MBytes
			int mbytes = CommonSysdbOperations.loadIntAttr("/hw/platform", "module", "memorysize");
			// Widening to long before multiplying avoids int overflow; the shift divides by
			// 1048576, e.g. 4194304 KBytes gives 4096.
			mbytes = (int) (((long) mbytes * 1024) >> 20); // convert to MBytes
			
			//Additional padding
			mbytes += 255;
			
			//Round the mem size down to a multiple of 256 MBytes.
			mbytes = (mbytes >> 8) << 8;
			// The +255 and shift round up to a multiple of 256: 4000 becomes 4255, then 4096,
			// while 4096 stays 4096.
			sysInfo.setMemorySize(mbytes);
		} catch (sysdbException e) {
			// Any sysdbException from the uptime read or the loads ends here.
			tracer.exception(trace_prefix + ".readSystemInfo()",e);
			throw new RestException(1270,
					"Failed to read system information", e.getMessage());
		}
		return sysInfo;		
	}
}
