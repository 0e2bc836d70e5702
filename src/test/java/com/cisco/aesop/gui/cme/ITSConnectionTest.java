package com.cisco.aesop.gui.cme;

import static org.junit.Assert.*;

import com.cisco.aesop.gui.cme.itsmain.ParameterComparator;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/** The router's ITSMain page read and changed through ITSConnection, against the CME router stand-in. */
public class ITSConnectionTest {

    @BeforeClass
    public static void router() throws Exception {
        File cfg = File.createTempFile("cme", ".txt");
        FileWriter w = new FileWriter(cfg);
        w.write("web admin system name admin password cisco\nversion 12.4(15)T 4.2\ntelephony-service\n voicemail 8000\n"
                + "ephone-dn 1\n number 2001\nephone-dn 2\n number 2002\nephone-dn 90\n number 8001....\n mwi on\n"
                + "ephone 1\n mac-address 0011.2233.4455\n username bjones password pw1\n button 1:1 2:2\n"
                + "ephone 2\n mac-address 0011.2233.6677\n username cdoe password pw2\n button 1:2\n");
        w.close();
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        System.setProperty("aesop.cme.port", String.valueOf(port));
        router.CmeRouter.main(new String[] {String.valueOf(port), cfg.getPath()});
    }

    @Test
    public void loginReadsVersionsAndConfigListsPhonesAndMwi() throws Exception {
        ITSConnection c = new ITSConnection("127.0.0.1", "admin", "cisco", "", "");
        c.login();
        assertEquals("12.4(15)T", c.getIOSSysVersion());
        assertEquals("4.2", c.getITSVersion());
        RouterConfig cfg = c.getConfig(true);
        assertEquals("8000", cfg.getVoicemailNumber());
        EPhone p = (EPhone) cfg.getEPhoneMapByUsername().get("bjones");
        assertEquals("2001, 2002", p.getNumbers());
        assertEquals("[8001....]", cfg.getMWIOnDns().toString());
        assertTrue(c.phoneLogin("bjones", "pw1"));
        assertFalse(c.phoneLogin("bjones", "nope"));
    }

    @Test
    public void removedPhoneAssociationReachesTheRouter() throws Exception {
        ITSConnection c = new ITSConnection("127.0.0.1", "admin", "cisco", "", "");
        c.login();
        c.getConfig(true);
        c.removePhoneAssoc(new String[] {"cdoe"});
        RouterConfig cfg = c.getConfig(true);
        assertNull(cfg.getEPhoneMapByUsername().get("cdoe"));
        assertEquals(2, cfg.getEPhoneList().size());
    }

    @Test
    public void postParametersAreOrderedByNameThenNumber() {
        ArrayList names = new ArrayList(Arrays.asList("command10", "command2", "MAC", "command1"));
        Collections.sort(names, new ParameterComparator());
        assertEquals("[MAC, command1, command2, command10]", names.toString());
    }
}
