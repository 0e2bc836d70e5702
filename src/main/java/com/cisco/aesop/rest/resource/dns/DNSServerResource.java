/*
 * Serves DNS settings under /system/dns: the host name, the domain name and up to four name-server
 * addresses, all kept in the sysdb tree /sw/dns. Server addresses are stored as IPv4 attributes
 * addr1 to addr4 in container serv. GET handlers read sysdb into XML models, while PUT, POST and
 * DELETE handlers validate their input and write it back. Adding or removing one server reads the
 * current list, edits it in memory and rewrites every slot through updateDNSServerList. As a
 * result, stored servers stay packed from addr1 and unused slots hold the attribute default. Reads
 * are audited with auditExec and writes with auditConfig, and each has a failure variant used on
 * RestException.
 */
package com.cisco.aesop.rest.resource.dns;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.aesoputil.DNSNotEnabledException;
import com.cisco.aesop.aesoputil.MalformedHostNameException;
import com.cisco.aesop.rest.model.dns.DNS;
import com.cisco.aesop.rest.model.dns.DNSServer;
import com.cisco.aesop.rest.model.dns.DNSServerList;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.util.RestTracerBase;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

@Path("/system/dns")
@Consumes({"application/xml"})
@Produces({"application/xml"})
public class DNSServerResource extends BaseResource {

    static final String dnsContext = "/system/dns";
    static final String dnsServersContext = dnsContext + "/servers";
    static final String dnsServerURITemplate = dnsServersContext + "/{dnsServer}";

    static final RestTracerBase tracer = RestTracerBase.tracer;
    static final String trace_prefix = "rest.resource.dns.DNSServerResource";

    // Number of server slots in sysdb. It bounds the slots read and written and the size of list
    // accepted.
    static final int MAX_DNS_SERVERS = 4;


    public static String getDNSServerResourceURI(String serverAddress) {
        return (dnsServersContext + "/" + serverAddress);
    }

    // Extracts the dnsServer segment of a URI using the template. It is used when a client
    // identifies a server by resource URI instead of by address.
    public static String getDNSServerAddress(String baseURI) throws RestException {
        return (parseURIString(baseURI, dnsServerURITemplate, "dnsServer"));
    }


    /********************  METHODS CORRESPONDING TO DNS Configuration ****************/

    @GET
    public Response getDNS() throws RestException {
        try {
            StreamingOutput soutput = buildStreamingOutput(readDNS());
            AcctHelper.auditExec(servletReq);
            return Response.ok().entity(soutput).build();
        }
        catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }

    @PUT
    public Response setDNS(DNS dns) throws RestException {
        try {
            updateDNS(dns);
            AcctHelper.auditConfig(servletReq);
            String resp = "Updated - " + dnsContext;
            tracer.info(trace_prefix + ".setDNS(): " + resp);
            return Response.ok().entity(resp).build();
        }
        catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }
    /*******************************************************************************/




    /********************  METHODS CORRESPONDING TO DNS Servers List  ****************/
    @GET
    @Path("/servers")
    public Response getDNSServers() throws RestException {
        try {
            StreamingOutput soutput = buildStreamingOutput(getDNSServerList());
            AcctHelper.auditExec(servletReq);
            return Response.ok().entity(soutput).build();
        }
        catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }

    @PUT
    @Path("/servers")
    public Response setDNSServers(DNSServerList serverList) throws RestException {
        try {
            validateDNSServer(serverList);
            // A null access makes updateDNSServerList open its own sysdb handle and release it.
            updateDNSServerList(null, serverList);
            AcctHelper.auditConfig(servletReq);
            String resp = "Updated - " + dnsServersContext;
            tracer.info(trace_prefix + ".setDNSServers(): " + resp);
            return Response.ok().entity(resp).build();
        }
        catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }


    @POST
    @Path("/servers")
    public Response addDNSServ(DNSServer server) throws RestException, URISyntaxException {
        try {
            // Adding an address that is already configured returns without writing, and this
            // handler still answers 201 Created with that address's URI.
            addDNSServer(server);
            AcctHelper.auditConfig(servletReq);
            // Validation may have replaced the address with the one taken from the resource URI,
            // so the address is read only after addDNSServer.
            String resURI = getDNSServerResourceURI(server.getAddress());
            String resp = "Added - " + resURI;
            tracer.info(trace_prefix + ".addDNSServ(): " + resp);
            return Response.created(new URI(resURI)).entity(resp).build();
        }
        catch (RestException e) {
           AcctHelper.auditConfigFail(servletReq, e.toString());
           throw e;
        }
    }


    @GET
    @Path("/servers/{dnsServerAddress}")
    public Response getDNSServer(@PathParam("dnsServerAddress") String dnsServerAddress) throws RestException {
        try {
            StreamingOutput soutput = buildStreamingOutput(readDNSServer(dnsServerAddress));
            AcctHelper.auditExec(servletReq);
            return Response.ok().entity(soutput).build();
        }
        catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }

    @DELETE
    @Path("/servers/{dnsServerAddress}")
    public Response deleteDNSServer(@PathParam("dnsServerAddress") String dsAddress) throws RestException {
        try {
            removeDNSServer(dsAddress);
            AcctHelper.auditConfig(servletReq);
            String resp = "Removed  - " + getDNSServerResourceURI(dsAddress);
            tracer.info(trace_prefix + ".deleteDNSServer(): " + resp);
            return Response.ok().entity(resp).build();
        }
        catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }
    /******************************************************************************/



    /************************** HELPER METHODS For GET operation of the resource ***************************/
    private static DNS readDNS() throws RestException {
        DNS returnDNS = new DNS();

        sysdbAccess access = null;
        try {
            access = new sysdbAccess("/sw/dns");
            returnDNS.setHostName(access.get("host", "name", attrType.STR).str());
            returnDNS.setDomainName(access.get("host", "domain", attrType.STR).str());
            // The server list is read through its own sysdbDir handle, separate from access.
            returnDNS.setDnsServers(getDNSServerList());
            returnDNS.setResourceURI(dnsContext);
            return returnDNS;
        }
        catch (sysdbException e) {
            String resp = "Failed to read DNS information";
            tracer.exception(trace_prefix + ".readDNS():  " + resp, e);
            throw new RestException(1260, resp, e.getMessage());
        }
        finally {
            try {
                // Release errors are swallowed so that they cannot replace the result or the
                // original exception.
                if (access != null) access.relse();
            }
            catch (sysdbException e) { }
        }
    }

    private static DNSServerList getDNSServerList() throws RestException {
        DNSServerList returnDNSSerList = new DNSServerList();
        returnDNSSerList.setResourceURI(dnsServersContext);
        ArrayList<DNSServer> returnArray = new ArrayList<DNSServer>(MAX_DNS_SERVERS);

        sysdbDir dir = null;
        try {
            dir = new sysdbDir("/sw/dns");
            // Slots are read in order addr1..addr4 and empty ones are skipped, so the list keeps
            // slot order with no gaps.
            for (int i = 1; i<= MAX_DNS_SERVERS; i++) {
                InetAddress addr = read_ipv4_attr(dir, "serv", "addr"+i);
                if (addr != null) {
                    DNSServer server = new DNSServer();
                    // readDNSServer and removeDNSServer compare path parameters against this
                    // dotted string, so lookups must use exactly this form.
                    server.setAddress(addr.getHostAddress());
                    server.setResourceURI(getDNSServerResourceURI(addr.getHostAddress()));
                    returnArray.add(server);
                }
            }

            returnDNSSerList.setDnsServer(returnArray);
            return returnDNSSerList;
        }
        catch (sysdbException e) {
            String resp = "Failed to read DNS server list";
            tracer.exception(trace_prefix + ".getDNSServerList():  " + resp, e);
            throw new RestException(1260, resp, e.getMessage());
        }
        finally {
            try {
                if (dir != null) dir.relse();
            }
            catch (nativeSysdbException e) { }
        }
    }

    private static InetAddress read_ipv4_attr(sysdbDir sysdbDir, String container, String name) throws sysdbException {
        InetAddress addr = null;
        String ipv4_str = new String();

        try {
            sysdbAttr sysdbAttr = new sysdbAttr(sysdbDir, container, name);
            attrValue val;
            try {
                val = sysdbAttr.get(attrType.IPV4ADDR);
            }
            finally {
                // The attribute handle is released even when get throws; the sysdbException then
                // propagates to the caller.
                sysdbAttr.relse();
            }

            byte bval[] = val.ip_addr();
            // Only the first byte is checked, so any stored address whose first octet is 0 is
            // reported as no server.
            if (bval.length == 0 || bval[0] == 0) {     // sysdb.ipaddr will be filled with 0's to indicate empty
                return null;
            }

            // create a string with ipv4 address in decimal format
            addr = getInetAddressFromBytes(bval);
        }
        catch (UnknownHostException e) {
            // A value of the wrong length is traced and the slot is reported as empty, rather than
            // failing the whole read.
            tracer.exception(e);
            addr = null;
        }
        return (addr);
    }

    private static InetAddress getInetAddressFromBytes(byte[] bval) throws UnknownHostException {
        // Only 4-byte values are accepted. Other lengths throw here, and read_ipv4_attr turns that
        // into an empty slot.
        if (bval.length != 4) {
            throw new UnknownHostException("ipv4 length should be 4 bytes, not " + bval.length);
        }

        StringBuffer ipv4_str = new StringBuffer();
        // Java bytes are signed, so masking with 0xff maps e.g. byte -64 to 192 instead of
        // printing -64.
        ipv4_str.append(bval[0] & 0xff).append("."); // print bytes as unsigned
        ipv4_str.append(bval[1] & 0xff).append(".");
        ipv4_str.append(bval[2] & 0xff).append(".");
        ipv4_str.append(bval[3] & 0xff);

        // The input is a numeric literal, so getByName parses it without doing a name lookup.
        return InetAddress.getByName(ipv4_str.toString());
    }
    /******************************************************************************/



    /***********************   HELPER METHODS FOR PUT operation on the resource **************************/
    private static void updateDNS(DNS dns) throws RestException {
        // Validation runs before sysdb is opened, so an invalid field rejects the whole request
        // and nothing is written.
        validateDNS(dns);

        sysdbAccess access = null;
        try {
            access = new sysdbAccess("/sw/dns");

            // Null fields are left unchanged, which allows partial updates. Fields are written one
            // at a time, so a sysdb failure midway leaves the earlier fields already changed.
            if (dns.getDomainName() != null) {
                access.set("host", "domain", new attrValue(dns.getDomainName()));
                tracer.info(trace_prefix + ".updateDNS(): updated domainName - " + dns.getDomainName());
            }
            if (dns.getHostName() != null) {
                access.set("host", "name", new attrValue(dns.getHostName()));
                tracer.info(trace_prefix + ".updateDNS(): updated hostName - " + dns.getHostName());
            }

            if (dns.getDnsServers() != null) {
                // The list update shares this handle and does not release it; the finally below
                // releases it.
                updateDNSServerList(access, dns.getDnsServers());
                tracer.info(trace_prefix + ".updateDNS(): updated DNS Server List");
            }
        }
        catch (sysdbException e) {
            String resp = "Failed to update DNS information";
            tracer.exception(trace_prefix + ".updateDNS():  " + resp, e);
            throw new RestException(1261, resp, e.getMessage());
        }
        finally {
            try { if (access!= null) access.relse(); } catch (sysdbException e) {}
        }
    }

    private static void validateDNS(DNS dns) throws RestException {
        if (dns.getDomainName() != null) { 
            // Matches exactly localdomain, or dot-separated labels ending in a top-level part of
            // two or more letters. Labels start and end with an alphanumeric character and allow
            // hyphens only inside. E.g. example.com matches, while example and -a.com do not.
            String domainNameRegex = "localdomain|(([a-zA-Z0-9][-a-zA-Z0-9]*[a-zA-Z0-9])|[a-zA-Z0-9])(\\.(([a-zA-Z0-9][-a-zA-Z0-9]*[a-zA-Z0-9])|[a-zA-Z0-9]))*\\.[a-zA-Z]{2,}";
            Pattern pat = Pattern.compile(domainNameRegex);
            Matcher matcher = pat.matcher(dns.getDomainName());
            if (!matcher.matches()) {
                throw new RestException(997, "Invalid value specified for domainName", "Regular expression: "+domainNameRegex);
            }
        }


        if (dns.getHostName() != null) {
            // Same label rule without a required top-level part, so a single label such as my-host
            // matches, while my_host or host. does not.
            String hostNameRegex = "(([a-zA-Z0-9][-a-zA-Z0-9]*[a-zA-Z0-9])|[a-zA-Z0-9])(\\.((([a-zA-Z0-9][-a-zA-Z0-9]*[a-zA-Z0-9])|[a-zA-Z0-9])))*";
            Pattern pat = Pattern.compile(hostNameRegex);
            Matcher matcher = pat.matcher(dns.getHostName());
            if (!matcher.matches()) {
                throw new RestException(997, "Invalid value specified for hostName", "Regular expression: "+hostNameRegex);
            }
        }

        if (dns.getDnsServers() != null) {
            validateDNSServer(dns.getDnsServers());
        }
    }

    private static void validateDNSServer(DNSServerList dnsServerList) throws RestException {
        if (dnsServerList.getDnsServer() == null) {
            tracer.info(trace_prefix + ".validateDNSServer():  serverList.getDnsServer() is null. nothing to validate");
            return; // nothing to do, just return
        }
        tracer.info(trace_prefix + ".validateDNSServer():  serverList.getDnsServer().size() =  " + dnsServerList.getDnsServer().size());
        // A list of more than four servers is rejected outright rather than truncated. A null
        // inner list is skipped above as nothing to check.
        if (dnsServerList.getDnsServer().size() > MAX_DNS_SERVERS) {
            throw new RestException(997, "Too many DNS Servers specified. Only " + MAX_DNS_SERVERS + " DNS servers can be configured");
        }

        // Now we know we have valid number of servers in the list
        ArrayList<DNSServer> listOfServers = dnsServerList.getDnsServer();
        for (DNSServer ds : listOfServers) {
            validateDNSServer(ds);
        }
    }

    private static void validateDNSServer(DNSServer dnsServer) throws RestException {
        // When resourceURI is present, the address taken from it overwrites any address field.
        // Later steps and the stored value then use that address.
        if (dnsServer.getResourceURI() != null) {
            tracer.info(trace_prefix + ".validateDNSServer():  using resourceURI to extract DNSServer Address" + dnsServer.getResourceURI());
            dnsServer.setAddress(getDNSServerAddress(dnsServer.getResourceURI()));
        }
        if (dnsServer.getAddress() == null) {
            tracer.info(trace_prefix + ".validateDNSServer(): dnsServer.getAddress() is null");
            // Error 945 is returned when neither a URI nor an address identifies the server.
            throw new RestException(945, "Resource URI or address for the DNSServer must be specified");
        }
        else {
            try {
                tracer.info(trace_prefix + ".validateDNSServer(): Now validating DNSServer Address " + dnsServer.getAddress());
                // Address checks are delegated to DNSHelper, and both of its failure exceptions
                // map to error 997.
                DNSHelper.DnsEnabled(dnsServer.getAddress());
            }
            catch (DNSNotEnabledException e) {
                tracer.exception(trace_prefix + ".validateDNSServer()", e);
                throw new RestException(997, "Invalid address specified for DNS server", e.getMessage());
            }
            catch (MalformedHostNameException e) {
                tracer.exception(trace_prefix + ".validateDNSServer()", e);
                throw new RestException(997, "Invalid address specified for DNS server", e.getMessage());
            }
        }
    }

    private static void updateDNSServerList(sysdbAccess access, DNSServerList dnsServerList) throws RestException {
        sysdbAccess myAccess = null;
        boolean createdAccess = false;

        ArrayList<DNSServer> dServers = dnsServerList.getDnsServer();
        // A null list is treated as empty, which resets all four slots to their default.
        dServers = (dServers != null)? dServers : new ArrayList<DNSServer>(0);

        try {
            myAccess = (access == null) ? new sysdbAccess("/sw/dns") : access;
            // createdAccess records ownership: only a handle opened here is released in finally. A
            // handle passed in by the caller stays open for the caller's further use.
            if (access == null) createdAccess = true;

            int i = 0;
            // Entries beyond MAX_DNS_SERVERS are ignored, and entry i is written to slot
            // addr(i+1).
            for (i = 0; (i < dServers.size() && i < MAX_DNS_SERVERS); i++) {
                // The bytes of the address returned by getByName are what is stored as the
                // attribute value.
                InetAddress iaddr = InetAddress.getByName(dServers.get(i).getAddress());
                attrValue val = attrValue.ip_addr(iaddr.getAddress());
                myAccess.set("serv", "addr"+(i+1), val);
                tracer.info(trace_prefix + ".updateDNSServerList(): Added dns server - " + dServers.get(i).getAddress());
            }

            // remaining slots are reset to their default value
            for (; i < MAX_DNS_SERVERS; i++) {
                attrValue defaultVal = myAccess.def("serv", "addr"+(i+1), attrType.IPV4ADDR);
                myAccess.set("serv", "addr"+(i+1), defaultVal);
                tracer.info(trace_prefix + ".updateDNSServerList(): Set default value for  dns server - " + i);
            }
        }
        catch (sysdbException e) {
            String resp = "Failed to update DNS Servers List";
            tracer.exception(trace_prefix + ".updateDNSServerList():  " + resp, e);
            throw new RestException(1261, resp, e.getMessage());
        }
        catch (UnknownHostException e) {
            // An address that getByName cannot resolve fails the request with 1261, after any
            // earlier slots have already been written.
            String resp = "Failed to update DNS Servers list";
            tracer.exception(trace_prefix + ".updateDNSServerList():  " + resp, e);
            throw new RestException(1261, resp, e.getMessage());
        }
        finally {
            try { if (createdAccess && myAccess != null) myAccess.relse(); }
            catch (sysdbException e) {}
        }
    }
    /********************************************************************************************************/



    /**************************** HELPER METHODS FOR GET/POST/DELETE operations on the DNSnameserver resource ***************/
    private static DNSServer readDNSServer(String serverAddress) throws RestException {
        tracer.info(trace_prefix + ".readDNSServer():  reading DNS Sever " + serverAddress);
        DNSServerList servList = getDNSServerList();
        ArrayList<DNSServer> serverArrayList = servList.getDnsServer();
        for (DNSServer dns : serverArrayList) {
            tracer.info(trace_prefix + ".readDNSServer():  try matching with address " + dns.getAddress());
            // The match is an exact string comparison with the stored dotted form; when no slot
            // matches, error 999 follows.
            if (dns.getAddress().equals(serverAddress)) { 
                return dns;
            }
        }
        throw new RestException(999, "No DNS servers configured with address " + serverAddress);
    }

    private static void addDNSServer(DNSServer server) throws RestException {
        validateDNSServer(server);

        DNSServerList servList = getDNSServerList();
        ArrayList<DNSServer> serverArrayList = servList.getDnsServer();
        for (DNSServer dns : serverArrayList) {
            // A duplicate is treated as success, with no write.
            if (dns.getAddress().equals(server.getAddress())) return; // Server with this address already exists
        }

        // This check runs after the duplicate test, so re-adding an existing address succeeds even
        // when all four slots are full.
        if (serverArrayList.size() == MAX_DNS_SERVERS) {
            throw new RestException(997, "Cannot add more DNS servers. Only " + MAX_DNS_SERVERS + " DNS servers can be configured");
        }

        // The new server is appended after the last used slot, and the whole list is rewritten.
        serverArrayList.add(server);
        updateDNSServerList(null, servList);
    }

    private static void removeDNSServer(String serverAddress) throws RestException {
        DNSServerList servList = getDNSServerList();
        ArrayList<DNSServer> serverArrayList = servList.getDnsServer();
        boolean foundServer = false;
        for (DNSServer dns : serverArrayList) {
            if (dns.getAddress().equals(serverAddress)) { 
                // The removal inside the for-each is followed at once by break, so the iterator is
                // never advanced after the list changes.
                serverArrayList.remove(dns);
                foundServer = true;
                break;
            }
        }
        if (!foundServer) {
            throw new RestException(999, "No DNS servers configured with address " + serverAddress);
        }

        // Rewriting the shortened list shifts later servers down by one slot and resets the freed
        // last slot to its default.
        updateDNSServerList(null, servList);
    }



}
