/*
 * Checks an administrator's address and throws on any failure: an IPv4 literal returns at once,
 * anything else must pass a host-name syntax check and then resolve as an A record. The DNS server
 * is the first usable one of the sysdb attributes addr1 to addr4 of node serv. A sysdb error
 * counts as no server configured.
 */
package com.cisco.aesop.aesoputil;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.net.URL;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

/**
 * Checks addresses typed by the administrator. An IP address passes as it is. A host name needs
 * DNS: at least one DNS server in sysdb <code>/sw/dns</code>, and the name must resolve. The
 * resolver asked is the one the system property <code>aesop.dns.resolver</code> names, else the
 * first configured DNS server.
 */
public class DNSHelper {

    public static void DnsEnabled(URL url) throws DNSNotEnabledException, MalformedHostNameException {
        DnsEnabled(url.getHost());
    }

    public static void DnsEnabled(String host) throws DNSNotEnabledException, MalformedHostNameException {
        if (host == null || host.length() == 0)
            throw new MalformedHostNameException("No host name or IP address given");
        if (isValidIp(host))
            return;
        if (host.matches("[0-9.]+"))
            throw new MalformedHostNameException("Invalid IP address " + host);
        // Each dot-separated label is 1 to 63 letters, digits or hyphens and does not start or end
        // with a hyphen; one trailing dot is allowed.
        if (host.length() > 255 || !host.matches("([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)*[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.?"))
            throw new MalformedHostNameException("Invalid host name " + host);
        String server = null;
        try {
            sysdbAccess dns = new sysdbAccess("/sw/dns");
            try {
                // Stops at the first usable address, so addr1 wins over addr2 when both are set.
                for (int i = 1; i <= 4 && server == null; i++) {
                    byte[] ip = dns.get("serv", "addr" + i, attrType.IPV4ADDR).ip_addr();
                    // A first octet of 0 marks an unset entry; masking with 0xff turns a signed
                    // byte such as -64 into 192.
                    if (ip.length == 4 && ip[0] != 0)
                        server = (ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[3] & 0xff);
                }
            } finally {
                // Released in finally so the access is freed even when get throws.
                dns.relse();
            }
        } catch (sysdbException e) {
        }
        if (server == null)
            throw new DNSNotEnabledException("DNS is not configured: use an IP address instead of " + host);
        try {
            Lookup lookup = new Lookup(host, Type.A);
            SimpleResolver resolver = new SimpleResolver(System.getProperty("aesop.dns.resolver", server));
            resolver.setPort(Integer.getInteger("aesop.dns.port", 53).intValue());
            lookup.setResolver(resolver);
            lookup.setCache(null);
            lookup.run();
            if (lookup.getResult() != Lookup.SUCCESSFUL)
                throw new MalformedHostNameException("Host name " + host + " does not resolve: " + lookup.getErrorString());
        } catch (TextParseException e) {
            throw new MalformedHostNameException("Invalid host name " + host);
        } catch (java.net.UnknownHostException e) {
            throw new DNSNotEnabledException("DNS server " + e.getMessage() + " is not reachable");
        }
    }

    /** A dotted IPv4 address with four parts of 0 to 255. */
    public static boolean isValidIp(String ip) {
        // The -1 limit keeps empty trailing parts, so "1.2.3." gives four parts with an empty last
        // one and fails.
        String[] p = ip.split("\\.", -1);
        if (p.length != 4)
            return false;
        for (int i = 0; i < 4; i++)
            if (!p[i].matches("[0-9]{1,3}") || Integer.parseInt(p[i]) > 255)
                return false;
        return true;
    }
}
