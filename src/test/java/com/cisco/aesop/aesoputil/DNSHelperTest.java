/*
 * Tests DNSHelper.DnsEnabled, which accepts a literal address, throws MalformedHostNameException
 * for a malformed address or name, and throws DNSNotEnabledException for a name while sysdb holds
 * no DNS server. Once a server is configured, it resolves names through that server. The second
 * test runs a small DNS responder on loopback and points the helper at its port through the
 * aesop.dns.port property.
 */
package com.cisco.aesop.aesoputil;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Section;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;

public class DNSHelperTest {

    @Test
    public void addressesPassAndBadNamesAreRefused() throws Exception {
        DNSHelper.DnsEnabled("10.1.2.3");
        assertFalse(DNSHelper.isValidIp("10.1.2.256"));
        // Each of these must be refused as malformed: an octet above 255, a label starting with a
        // hyphen, a space inside the name, and the empty string.
        String[] bad = {"10.1.2.256", "-host.example.com", "a b", ""};
        for (int i = 0; i < bad.length; i++) {
            try {
                DNSHelper.DnsEnabled(bad[i]);
                fail(bad[i]);
            } catch (MalformedHostNameException e) {
            }
        }
    }

    @Test
    public void namesResolveThroughTheConfiguredServer() throws Exception {
        // Port 0 lets the system pick a free port, and the socket listens on loopback only.
        final DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                // Serves queries until the finally block closes the socket; the failed receive
                // then ends the loop through the empty catch.
                while (true) {
                    DatagramPacket p = new DatagramPacket(new byte[512], 512);
                    server.receive(p);
                    Message q = new Message(p.getData());
                    Message r = new Message(q.getHeader().getID());
                    r.getHeader().setFlag(Flags.QR);
                    r.addRecord(q.getQuestion(), Section.QUESTION);
                    if (q.getQuestion().getName().toString().equals("vm.example."))
                        r.addRecord(new ARecord(q.getQuestion().getName(), DClass.IN, 60, InetAddress.getByName("127.0.0.9")), Section.ANSWER);
                    else
                        r.getHeader().setRcode(Rcode.NXDOMAIN);
                    byte[] out = r.toWire();
                    server.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                }
            } catch (Exception e) {
            }
        });
        // A daemon thread blocked in receive cannot keep the test JVM from exiting.
        t.setDaemon(true);
        t.start();
        System.setProperty("aesop.dns.port", String.valueOf(server.getLocalPort()));
        try {
            try {
                // While /sw/dns holds no server address, a name cannot be checked, so
                // DNSNotEnabledException is expected.
                DNSHelper.DnsEnabled("vm.example");
                fail("no server configured");
            } catch (DNSNotEnabledException e) {
            }
            new sysdbAccess("/sw/dns").set("serv", "addr1", attrValue.ip_addr(new byte[] {127, 0, 0, 1}));
            DNSHelper.DnsEnabled("vm.example");
            try {
                DNSHelper.DnsEnabled("nowhere.example");
                fail("nowhere.example resolved");
            } catch (MalformedHostNameException e) {
            }
        } finally {
            server.close();
        }
    }
}
