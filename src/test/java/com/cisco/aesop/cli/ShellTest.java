/*
 * Drives Shell over the test_cli.xml grammar, feeding one line per run call and reading what it
 * writes into the shared StringWriter. The tests cover entering and leaving modes, the no form and
 * the error messages, show running-config, and a command that closes its output. Each test builds
 * its own shell and grammar, while cmd_test.value is a static field shared by all of them.
 */
package com.cisco.aesop.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.aesop.cli.security.AaaSession;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class ShellTest {
    StringWriter out = new StringWriter();

    /**
     * Each shell gets a freshly loaded grammar and an empty reader, so no command can read an
     * answer from the user.
     */
    Shell shell() throws Exception {
        Gram g = new Gram();
        g.load(getClass().getResourceAsStream("test_cli.xml"));
        return new Shell(g, new AaaSession(null), new BufferedReader(new StringReader("")), out);
    }

    @Test
    public void modesAreEnteredAndLeft() throws Exception {
        Shell sh = shell();
        sh.run("conf t");
        sh.run("sub");
        assertEquals("config-sub", sh.state.mode.prompt);
        sh.run("exit");
        assertEquals("config", sh.state.mode.getName());
        sh.run("sub");
        sh.run("end");
        // end goes straight from the nested mode back to exec, and exit in exec returns false,
        // which ends the session.
        assertTrue(sh.state == sh.exec);
        assertFalse(sh.run("exit"));
    }

    @Test
    public void noFormAndErrors() throws Exception {
        Shell sh = shell();
        sh.run("configure terminal");
        // "val" is a prefix of both value and valid, so it is refused as ambiguous, while the full
        // word is accepted.
        sh.run("val 5");
        assertEquals("% Ambiguous command: \"val\"\n", out.toString());
        sh.run("value 5");
        assertEquals("5", cmd_test.value);
        sh.run("no value");
        assertEquals(null, cmd_test.value);
        // Clearing the buffer leaves only the three error lines below to compare.
        out.getBuffer().setLength(0);
        sh.run("value");
        sh.run("vlaue 5");
        sh.run("value five");
        assertEquals("% Incomplete command.\n% Invalid input detected at \"vlaue\" in \"vlaue 5\"\n"
            + "% Invalid input detected at \"five\" in \"value five\"\n", out.toString());
        // Any of these errors sets failed, and it stays set.
        assertTrue(sh.failed);
    }

    @Test
    public void runningConfigFromNvgen() throws Exception {
        Shell sh = shell();
        sh.run("conf t");
        sh.run("value 7");
        sh.run("end");
        out.getBuffer().setLength(0);
        sh.run("show running-config");
        assertEquals("sub\n inner\n inner2\nvalue 7\nend\n", out.toString());
    }

    @Test
    public void commandClosingItsOutputKeepsTheSession() throws Exception {
        Shell sh = shell();
        sh.run("conf t");
        // Each valid writes its argument on its own line; "y" still appearing shows the first
        // command closing its output did not end the session.
        sh.run("valid x");
        sh.run("valid y");
        assertEquals("x\ny\n", out.toString());
    }
}
