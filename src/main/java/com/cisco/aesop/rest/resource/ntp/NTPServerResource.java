package com.cisco.aesop.rest.resource.ntp;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.aesoputil.DNSNotEnabledException;
import com.cisco.aesop.aesoputil.MalformedHostNameException;
import com.cisco.aesop.rest.model.ntp.NTPServer;
import com.cisco.aesop.rest.model.ntp.NTPServerList;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.util.RestTracerBase;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

/**
 * Class to represent set of NTP servers
 *
 */
@Path(NTPServerResource.ntpServerContext)
@Consumes("application/xml")
@Produces("application/xml")
public class NTPServerResource extends BaseResource {

    /** Constant for NTP Server Context. */
    final static String ntpServerContext = "/system/ntp/servers";

    /** Context path parameter for NTP Server */
    final static String ntpServerURITemplate = ntpServerContext + "/{ntpServer}";

    /** Constant for Tracer context. */
    final static RestTracerBase tracer = RestTracerBase.tracer;

    /** Constant for Trace Context. */
    final static String trace_prefix = "rest.resource.ntp.NTPServerResource";

    /**
     * This is the number of sysdb slots, server_1 to server_3. It bounds reading, writing,
     * clearing and validation alike.
     */
    final static int MAX_NTP_SERV = 3;

    /**
     * Get the resource resource for NTP Server
     * 
     * @param address
     *            the NTP server address
     * @return resource path for the NTP server
     */
    public static String getNTPServerResourceURI(String address)
    {
        return ntpServerContext + "/" + address;
    }

    /**
     * Extract NTP Server address for given resource uri
     * 
     * @return address the NTP server address
     * @throws RestException in case of error
     */
    public static String getNTPServerAddress(String resourceURI) throws RestException
    {
        // This is the inverse of getNTPServerResourceURI: it returns the {ntpServer} segment of
        // the URI.
        return parseURIString(resourceURI, ntpServerURITemplate, "ntpServer");
    }

    /**
     * List all NTP Servers
     * 
     * @return Response Response object as entity
     * @throws RestException
     *             if failed to read the NTP servers
     */
    @GET
    public Response readAllNTPServers() throws RestException
    {
        try {
            StreamingOutput output = buildStreamingOutput(getNTPServerList());

            AcctHelper.auditExec(servletReq);

            // Return 200(OK) code
            return Response.ok().entity(output).build();

        } catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Update NTP Servers from list
     * 
     * @param serverList list of NTP Servers and corresponding props
     * @return Response Response object as entity
     * @throws RestException
     *             if failed to update the NTP servers
     */
    @PUT
    public Response setNTPServers(NTPServerList serverList) throws RestException {

        try {
            updateNTPServerList(serverList);

            AcctHelper.auditConfig(servletReq);

            String traceMesg = "Updated - " + ntpServerContext;
            tracer.info(trace_prefix + ".setDNSServers(): " + traceMesg);

            // Return 200(OK) code
            return Response.ok().entity(traceMesg).build();
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Add an NTP server with the given name
     * 
     * @param ntpServer the NTP Server
     * @return Response Response object as entity
     * @throws RestException
     *             if failed to add the NTP server
     * @throws URISyntaxException
     *             if failed to parse the URI
     */
    @POST
    public Response addNTPServer(NTPServer ntpServer) throws RestException, URISyntaxException
    {
        try {
            addServer(ntpServer);
            AcctHelper.auditConfig(servletReq);
            // The address is read after addServer, because validation may have set it from the
            // resourceURI.
            String newResourceURI = getNTPServerResourceURI(ntpServer.getAddress());
            String traceMesg = "Created - " + newResourceURI;
            if (tracer.isInfo()) {
                tracer.info(trace_prefix + ".addNTPServer(): " + traceMesg);
            }
            // Return 201 code
            return Response.created(new URI(newResourceURI)).entity(traceMesg).build();
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Get the NTP Server with given address
     * 
     * @param address the NTP server address
     * @return Response Response object as entity
     * @throws RestException
     *             if no NTP Server found with given address
     */
    @GET
    @Path("/{address}")
    public Response readNTPServer(@PathParam("address") String address) throws RestException {

        try {
            // get the NTP Server
            NTPServer ntpServer = getNTPServer(address);

            AcctHelper.auditExec(servletReq);
            StreamingOutput output = buildStreamingOutput(ntpServer);
            // Return 200 (OK) code
            return Response.ok().entity(output).build();
        } catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Delete the NTP Server with provided address.
     * 
     * @param address the NTP Server address
     * @return Response Response object as entity
     * @throws RestException
     *             if no NTP server found with given address
     */
    @DELETE
    @Path("/{address}")
    public Response removeNTPServer(@PathParam("address") String address) throws RestException {

        try {
            deleteServer(address);

            AcctHelper.auditConfig(servletReq);

            String traceMesg = "Deleted - " + getNTPServerResourceURI(address);
            if (tracer.isInfo()) {
                tracer.info(trace_prefix + ".removeNTPServer(): " + traceMesg);
            }
            // Return 200 (OK) code
            return Response.ok().entity(traceMesg).build();

        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Get the NTP Server with given address
     * 
     * @param address the NTP server address
     * @return the NTPServer
     * @throws RestException
     *             if no NTP Server found with given address
     */
    private static NTPServer getNTPServer(String address) throws RestException {
        tracer.info(trace_prefix + ".getNTPServer():  reading NTP Sever " + address);
        // The list is read fresh from sysdb on every call. The address must match exactly,
        // character for character.
        for (NTPServer server : getNTPServerList().getNtpServer()) {
            tracer.info(trace_prefix + ".getNTPServer():  try matching with address " + server.getAddress());
            if (server.getAddress().equals(address)) {
                return server;
            }
        }
        throw new RestException(999, "No NTP server configured with address "
                + address);
    }

    /**
     * Get the list of configured NTP Servers
     * 
     * @return the NTPServerList
     * @throws RestException
     *             if the list of NTP servers could not be fetched
     */
    private static NTPServerList getNTPServerList() throws RestException {
        sysdbAccess sdbHandle = null;
        try {
            sdbHandle = new sysdbAccess("/sw/proto/ntp/conf");
            ArrayList<NTPServer> ntpServerRecords = new ArrayList<NTPServer>(MAX_NTP_SERV);
            for (int idx = 1; idx <= MAX_NTP_SERV; idx++) {
                String instanceName = "server_" + idx;
                String address = sdbHandle.get(instanceName, "addr", attrType.STR).str();
                String systemDefaultAddress = sdbHandle.def(instanceName, "addr", attrType.STR).str();
                // A slot counts as configured only if it is non-blank and differs from its sysdb
                // default. clearNTPServers resets slots to that default, so cleared slots drop out
                // here. Empty slots are skipped, which compacts the list: if server_2 is at
                // default, server_1 and server_3 become entries 0 and 1.
                if (address != null && address.trim().length() > 0 && !address.equals(systemDefaultAddress)) {
                    NTPServer ntpServer = new NTPServer();
                    ntpServer.setAddress(address);
                    ntpServer.setResourceURI(getNTPServerResourceURI(address));
                    ntpServerRecords.add(ntpServer);
                }
            }
            sdbHandle.relse();
            sdbHandle = null;
            NTPServerList ntpServerList = new NTPServerList();
            ntpServerList.setResourceURI(ntpServerContext);
            ntpServerList.setNtpServer(ntpServerRecords);
            return ntpServerList;
        } catch (sysdbException e) {
            String errorMsg = "Failed to read NTP server list";
            tracer.exception(trace_prefix + ".readHostNames():  " + errorMsg, e);
            throw new RestException(1250, errorMsg, e.getMessage());
        } finally {
            try {
                if (sdbHandle != null) {
                    sdbHandle.relse();
                }
            } catch (sysdbException e) {
                // Ignore
            }
        }
    }

    /**
     * Add a NTP Server with given address
     * 
     * @param newServer the NTP server to add
     * @throws RestException
     *             if failed add
     */
    private void addServer(NTPServer newServer) throws RestException {
        // Validation may replace the address with the one parsed from resourceURI. The duplicate
        // check and the returned URI both use that derived address.
        validateNTPServer(newServer);
        NTPServerList ntpServerList = getNTPServerList();
        ArrayList<NTPServer> servers = ntpServerList.getNtpServer();
        boolean exists = false;

        for (NTPServer server : servers) {
            if (server.getAddress().equals(newServer.getAddress())) {
                exists = true;
                break;
            }
        }

        // An address that is already configured is accepted without writing anything, so a
        // repeated POST still answers 201.
        if (exists == true) {
            return;
        }

        // This check runs after the duplicate check, so re-adding an existing server at the limit
        // does not fail.
        if (servers.size() == MAX_NTP_SERV) {
            String errorMesg = "Cannot add more NTP servers. Only " + MAX_NTP_SERV + " NTP servers can be configured";
            tracer.error(trace_prefix + ".addServer():  " + errorMesg);
            throw new RestException(997, errorMesg);
        }
        servers.add(newServer);
        updateNTPServerList(ntpServerList);
    }

    /**
     * Delete a NTP Server with given address
     * 
     * @param address the NTP server address to delete
     * @throws RestException
     *             if failed delete
     */
    private static void deleteServer(String address) throws RestException {
        NTPServerList ntpServerList = getNTPServerList();
        ArrayList<NTPServer> servers = ntpServerList.getNtpServer();
        boolean deleted = false;
        for (NTPServer server : servers) {
            if (server.getAddress().equals(address)) {
                // Removing while iterating works only because the loop breaks right after.
                servers.remove(server);
                deleted = true;
                break;
            }
        }

        if (deleted == false) {
            throw new RestException(999, "No NTP server configured with address "
                    + address);
        }
        // The rewrite compacts the remaining servers from server_1 upward. Deleting server_1 of
        // three moves server_2 and server_3 into slots 1 and 2 and resets slot 3.
        updateNTPServerList(ntpServerList);
    }

    /**
     * Update the NTP Server list as specified
     * 
     * @param newServerList the NTP server list to add
     * @throws RestException
     *             if failed update
     */
    private static void updateNTPServerList(NTPServerList newServerList) throws RestException {
        // Validation runs before sysdb is opened, so rejected input leaves the configuration
        // untouched.
        validateNTPServers(newServerList);

        ArrayList<NTPServer> newServers = newServerList.getNtpServer();
        // A missing list is treated as empty, so a PUT without servers clears all slots.
        if (newServers == null) {
            newServers = new ArrayList<NTPServer>(0);
        }

        sysdbAccess sdbHandle = null;
        try {
            sdbHandle = new sysdbAccess("/sw/proto/ntp/conf");
            // clear the existing server list
            clearNTPServers(sdbHandle);

            // set the new list
            for (int idx = 0; idx < newServers.size() && idx < MAX_NTP_SERV; idx++) {
                // Slot names are 1-based, so index 0 is written to server_1. All slots were
                // cleared first, so a shorter list leaves no stale addresses in higher slots. If a
                // write fails partway, the slots not yet written stay at their default.
                String instanceName = "server_" + (idx + 1);
                NTPServer server = newServers.get(idx);
                sdbHandle.set(instanceName, "addr", new attrValue(server.getAddress()));
            }
        } catch (sysdbException e) {

            String errorMsg = "Failed to update NTP server list";
            tracer.exception(trace_prefix + ".updateNTPServerList():  " + errorMsg, e);
            throw new RestException(1251, errorMsg, e.getMessage());
        } finally {
            // A release failure is swallowed so it cannot replace the original exception or turn a
            // completed update into an error.
            try {
                if (sdbHandle != null) {
                    sdbHandle.relse();
                }
            } catch (sysdbException e) {
                // Ignore
            }
        }
    }

    /**
     * Validate the given set of NTP Servers
     * 
     * @param serverList the list of servers to be validated
     * @throws RestException
     *             if validation fails
     */
    private static void validateNTPServers(NTPServerList serverList) throws RestException {

        // A null list passes validation, and updateNTPServerList then writes it as empty.
        if (serverList.getNtpServer() == null) {
            tracer.info(trace_prefix + ".validateNTPServers():  serverList.getNtpServer() is null. nothing to validate");
            return;
        }

        tracer.info(trace_prefix + ".validateNTPServers():  serverList.getNtpServer().size() =  "
                + serverList.getNtpServer().size());

        // Exactly MAX_NTP_SERV entries are allowed. A fourth entry is rejected with 997.
        if (serverList.getNtpServer().size() > MAX_NTP_SERV) {
            throw new RestException(997,
                    "Too many NTP Servers specified. Only " + MAX_NTP_SERV + " NTP servers can be configured");
        }
        for (NTPServer server : serverList.getNtpServer()) {
            validateNTPServer(server);
        }
    }

    /**
     * Validate a NTP server
     * 
     * @param ntpServer NTP Server to be validated
     * @throws RestException
     *             if validation error occurs
     */
    private static void validateNTPServer(NTPServer ntpServer) throws RestException {
        // When a resourceURI is given, it overrides any explicit address. The derived address is
        // written back into the passed object.
        if (ntpServer.getResourceURI() != null) {
            tracer.info(trace_prefix + ".validateNTPServer():  using resourceURI to extract NTPServer Address "
                    + ntpServer.getResourceURI());
            ntpServer.setAddress(getNTPServerAddress(ntpServer.getResourceURI()));
        }

        if (ntpServer.getAddress() == null) {
            tracer.info(trace_prefix + ".validateNTPServer(): ntpServer.getAddress() is null");
            throw new RestException(945,
                    "Resource URI or address for the NTPServer must be specified");
        }
        try {
            tracer.info(trace_prefix + ".validateNTPServer(): Now validating NTPServer Address"
                    + ntpServer.getAddress());
            // Both failures from the DNSHelper check map to the same 997 error, with the helper's
            // message as detail.
            DNSHelper.DnsEnabled(ntpServer.getAddress());
        } catch (DNSNotEnabledException e) {
            tracer.exception(trace_prefix + ".validateNTPServer()", e);
            throw new RestException(997,
                    "Invalid address specified for NTP server", e.getMessage());
        } catch (MalformedHostNameException e) {
            tracer.exception(trace_prefix + ".validateNTPServer()", e);
            throw new RestException(997,
                    "Invalid address specified for NTP server", e.getMessage());
        }
    }

    /**
     * Clear the existing set of NTP Servers.
     * 
     * @param sdbHandle the sdbHandle
     * @throws sysdbException if error occurs while accessing sysdb
     */
    public static void clearNTPServers(sysdbAccess sdbHandle) throws sysdbException {
        for (int idx = 0; idx < MAX_NTP_SERV; idx++) {
            String instanceName = "server_" + (idx + 1);
            // Writing the sysdb default value marks the slot as empty, and getNTPServerList
            // recognizes empty slots by comparing against this default.
            sdbHandle.set(instanceName, "addr", sdbHandle.def(instanceName, "addr", attrType.STR));
        }
    }
}
