/*
 * Config command that switches the cueShutdownRequestEnable attribute of the
 * CISCO-UNITY-EXPRESS-MIB sysdb node on or off. eval writes 1 and noeval writes 0 through
 * SysdbUtil. nvgen reads the attribute back to regenerate the saved config line, "snmp-server
 * enable cueShutdownRequest", tagged with phase 7 and the parent "snmp-server enable". Sysdb
 * failures become a code-3 response carrying the exception text.
 */
package com.cisco.aesop.mgmt.snmp.snmp_CISCO_UNITY_EXPRESS_MIB_cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.ConfigPhase;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.IOException;
import java.util.List;

public class conf_enable_cueShutdownRequest implements ConfigCommand, ConfigPhase {

    //
    // clone - falls back to a no-op command if cloning fails
    //
    public final Object clone() {
	try {
	    return super.clone();
	} catch (Exception e) {
	    return new nop();
	}
    }

    private static final String DIR  = "/sw/proto/snmp/mibs";
    private static final String NODE = "CISCO-UNITY-EXPRESS-MIB";
    private static final String ATTR = "cueShutdownRequestEnable";

    //
    // configuration phase
    //
    public int config_phase() {
	// nvgen also uses this value as the phase of its generated line, so the two always match.
	return 7;
    }

    //
    // nvgen
    //
    public Response nvgen(ModeState ms, Gram gram, List args) {
	Object outdata = null;
	Response r;
	try {
	    // Only exactly 1 emits the line; 0 or any other stored value yields a bare code-1
	    // response.
	    if (SysdbUtil.getInt(DIR, NODE, ATTR) == 1) {
		r = new Response(ms,"snmp-server enable cueShutdownRequest",
				 config_phase(),"snmp-server enable");
	    } else {
		r = new Response(1);
	    }
	} catch (xactSysdbException xe) {
	    r = new Response(3,"errcode " + xe.errcode() + " " + xe.getMessage());
	} catch (sysdbException e) {
	    r = new Response(3,e.toString());
	}
	return r;
    }

    //
    // eval
    //
    public Response eval(ModeState ms, Gram gram, List options, List args, TtyDriver tty) throws IOException {
	Object outdata = null;
	Response r;
	try {
	    // Every sysdb failure here is reported with the exception message alone.
	    SysdbUtil.setInt(DIR, NODE, ATTR, 1);
	    r = new Response(1);
	} catch (sysdbException e) {
	    r = new Response(3,e.getMessage());
	}
	return r;
    }

    //
    // noeval
    //
    public Response noeval(ModeState ms, Gram gram, String negated, List options, List args, TtyDriver tty) throws IOException {
	Object outdata = null;
	Response r;
	try {
	    SysdbUtil.setInt(DIR, NODE, ATTR, 0);
	    r = new Response(1);
	} catch (xactSysdbException xe) {
	    r = new Response(3,"errcode " + xe.errcode() + " " + xe.getMessage());
	} catch (sysdbException e) {
	    r = new Response(3,e.getMessage());
	}
	return r;
    }

}
