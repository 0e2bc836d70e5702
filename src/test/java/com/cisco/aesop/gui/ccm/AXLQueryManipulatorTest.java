package com.cisco.aesop.gui.ccm;

import static org.junit.Assert.*;

import com.cisco.aesop.gui.workflow.CTIPort;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.wf.engine.WorkflowEngine;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/** User import and CTI port import over AXL, against the call-control server stand-in. */
public class AXLQueryManipulatorTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Port 0 yields a free port, which is released again so the server can bind it.
        ServerSocket free = new ServerSocket(0);
        System.setProperty("aesop.sysdb.port", String.valueOf(free.getLocalPort()));
        free.close();
        WorkflowEngine.start();
        File dir = File.createTempFile("axl", ".txt");
        FileWriter w = new FileWriter(dir);
        // Two users sharing one phone, the second also owning a CTI port; the phone has two lines
        // and the CTI port one.
        w.write("user jdoe John Doe 1001 SEP001122334455\nuser jtapi Jtapi User none CTIP1 SEP001122334455\n"
                + "phone SEP001122334455 Cisco_7960 1001 1002\nphone CTIP1 CTI_Port 6001\nlogin jtapi jtpw\n");
        w.close();
        free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        System.setProperty("aesop.axl.port", String.valueOf(port));
        callagent.AxlService.main(new String[] {String.valueOf(port), "axl", "pw", dir.getPath()});
    }

    @Test
    public void searchedUserIsReadWithTheLinesOfItsPhones() throws Exception {
        CCMUserPuller p = new CCMUserPuller();
        p.setParms(false, "127.0.0.1", "axl", "pw", new ArrayList(), "*", "Jo*", "*", "*", "*");
        p.run();
        assertNull(p.getRunError());
        ArrayList users = p.getUsersFromCCM();
        // Exactly one user matches the search.
        assertEquals(1, users.size());
        CCMUser u = (CCMUser) users.get(0);
        assertEquals("jdoe", u.getUsername());
        // The extensions come back as 1002 then 1001, the reverse of their order in the data file.
        assertEquals("[1002, 1001]", u.getExtensions().toString());
    }

    @Test
    public void onlyCtiPortsOfTheJtapiUserAreImported() throws Exception {
        CTIPuller p = new CTIPuller("127.0.0.1", "axl", "pw", "jtapi", false);
        p.run();
        ArrayList ports = p.getNumbers();
        // Of the jtapi user's devices only the CTI port is returned, not the phone it shares with
        // the other user.
        assertEquals(1, ports.size());
        assertEquals("6001", ((CTIPort) ports.get(0)).getNumber());
    }

    @Test
    public void jtapiUserLogsOnAtThePortOfTheAxlCalls() throws Exception {
        AXLQueryManipulator qm = new AXLQueryManipulator("127.0.0.1", "axl", "pw", false);
        // Returns without error for the right password; a wrong one must throw AVMException.
        qm.verifyCCMUserLogin("jtapi", "jtpw");
        try {
            qm.verifyCCMUserLogin("jtapi", "wrong");
            fail();
        } catch (AVMException e) {
        }
    }

    @Test
    public void unknownUserIsAnAxlFaultAndWrongPasswordIsRefused() throws Exception {
        AXLQueryManipulator qm = new AXLQueryManipulator("127.0.0.1", "axl", "pw", false);
        try {
            qm.getUser("nobody");
            fail();
        } catch (AXLError e) {
            // The fault text from the AXL service is carried in the exception message.
            assertTrue(e.getMessage(), e.getMessage().contains("not found"));
        }
        // Succeeds with the password the service was started with; the bad one below must throw
        // IOException.
        qm.checkConnection();
        try {
            new AXLQueryManipulator("127.0.0.1", "axl", "bad", false).checkConnection();
            fail();
        } catch (IOException e) {
        }
    }
}
