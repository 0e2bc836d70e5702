/*
 * Exercises the sysdb store at three levels. The first is typed reads and writes on attributes
 * declared from XML. The second is a producer whose provider serves reads and vets writes through
 * check before commit. The third is a loopback sysdbServer client that registers an RMI callback.
 * Each test uses its own directory path, because declarations live in the process-wide store and
 * would otherwise collide between tests.
 */
package com.cisco.aesop.sysdb;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.rmi.server.UnicastRemoteObject;
import org.junit.Test;

public class sysdbStoreTest {
    /**
     * Declares two CONFIG attributes under node conf: INT32 size with default 5, and STR name with
     * no default.
     */
    static final String XML = "<attrList>"
        + "<attrDecl purpose=\"CONFIG\" type=\"INT32\" maxsize=\"4\"><node>conf</node><attr>size</attr><value>5</value></attrDecl>"
        + "<attrDecl purpose=\"CONFIG\" type=\"STR\" maxsize=\"16\"><node>conf</node><attr>name</attr></attrDecl>"
        + "</attrList>";

    /** Serves "served" for name, refuses "bad", records what it commits. */
    static class provider implements sysdbProvider {
        /**
         * Holds the last committed "attr=value"; it stays null when check refused the write.
         */
        String committed;
        public void startup(sysdbProducer p) { }
        public attrValue get(sysdbProducer p, sysdbAttr a, attrValue cur) throws nativeSysdbException {
            // Serves "served" for name. For other attributes it returns null, and the test then
            // expects the stored value (size reads back 9).
            return a.name().equals("name") ? new attrValue("served") : null;
        }
        /**
         * Refuses only the value "bad"; every other value passes check.
         */
        public boolean check(sysdbProducer p, sysdbAttr a, attrValue v) { return !"bad".equals(v.str()); }
        public void commit(sysdbProducer p, sysdbAttr a, attrValue v) throws nativeSysdbException {
            committed = a.name() + "=" + v.str();
        }
    }

    @Test
    public void typedGetSetAndMissingPaths() throws Exception {
        new sysdbProducer("/test/typed").node_attach(XML);
        sysdbAccess sa = new sysdbAccess("/test/typed");
        assertEquals(5, sa.get("conf", "size", attrType.INT32).int32());
        sa.set("conf", "size", new attrValue("7"));
        assertEquals(7, sa.get("conf", "size", attrType.INT32).int32());
        // def() still returns the declared default 5 after the value was set to 7.
        assertEquals(5, sa.def("conf", "size", attrType.INT32).int32());
        assertEquals(attrType.INT32, new sysdbAttr(new sysdbDir("/test/typed"), "conf", "size").typeof());
        try {
            // An undeclared attribute, an unknown directory and an unknown node each throw
            // nativeSysdbException.
            sa.get("conf", "absent", attrType.STR);
            fail();
        } catch (nativeSysdbException e) { }
        try {
            new sysdbAccess("/test/absent");
            fail();
        } catch (nativeSysdbException e) { }
        try {
            new sysdbAttr(new sysdbDir("/test/typed"), "absent", "size");
            fail();
        } catch (nativeSysdbException e) { }
    }

    @Test
    public void producerServesReadsAndItsCheckRefusesWrites() throws Exception {
        sysdbProducer prod = new sysdbProducer("/test/served");
        prod.node_attach(XML);
        provider p = new provider();
        // Binds the provider to node conf, so reads and writes under it pass through its get,
        // check and commit.
        prod.node_handle("conf", p, "TEST");
        sysdbAccess sa = new sysdbAccess("/test/served");
        assertEquals("served", sa.get("conf", "name", attrType.STR).str());
        try {
            // A check refusal surfaces as xactSysdbException, and commit is not called (committed
            // stays null).
            sa.set("conf", "name", new attrValue("bad"));
            fail();
        } catch (xactSysdbException e) { }
        assertNull(p.committed);
        sa.set("conf", "size", new attrValue(9));
        assertEquals("size=9", p.committed);
        assertEquals(9, sa.get("conf", "size", attrType.INT32).int32());
    }

    @Test
    public void clientReachesStoreAndProducerOverLoopback() throws Exception {
        // The port is freed again right away so that sysdbServer can bind it.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        // The property is set before start(), so the server listens on the chosen port.
        System.setProperty(sysdbServer.PORT_PROPERTY, "" + port);
        sysdbServer.start();
        sysdbStore client = sysdbServer.connect(port);
        assertEquals("CCM", client.get("/sw/limits", "global", "applicationMode", false).str());

        client.mkdir("/test/remote");
        client.attach("/test/remote", XML);
        final provider p = new provider();
        final sysdbProducer prod = new sysdbProducer("/test/remote");
        // Remote callback: for "check", a[0] is the attribute name and a[1] the value, forwarded
        // to the local provider. Any other operation returns null.
        sysdbRemote cb = new sysdbRemote() {
            public Object call(String op, Object[] a) throws sysdbException {
                sysdbAttr attr = new sysdbAttr(prod.dir(), "conf", (String) a[0]);
                return op.equals("check") ? (Object) Boolean.valueOf(p.check(prod, attr, (attrValue) a[1])) : null;
            }
        };
        // exportObject on port 0 makes the callback reachable over RMI on an anonymous port; the
        // returned stub is what gets registered.
        client.handle("/test/remote", "conf", (sysdbRemote) UnicastRemoteObject.exportObject(cb, 0));
        try {
            client.set("/test/remote", "conf", "name", new attrValue("bad"));
            fail();
        } catch (xactSysdbException e) { }
        client.set("/test/remote", "conf", "name", new attrValue("good"));
        // A local sysdbAccess sees the value written through the remote client, because both reach
        // the same in-process store.
        assertEquals("good", new sysdbAccess("/test/remote").get("conf", "name", attrType.STR).str());
    }
}
