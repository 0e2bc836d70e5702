/*
 * Prints whether cueShutdownRequest is enabled, reading the same sysdb attribute the config
 * command writes. eval binds the out writer to the tty output and then calls format. format pads
 * the label and colon to 21 characters and appends the value. Because format prints nothing while
 * out is null, eval must assign out first.
 */
package com.cisco.aesop.mgmt.snmp.snmp_CISCO_UNITY_EXPRESS_MIB_cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class show_mib_config implements Command {

    //
    // clone - falls back to a no-op command if cloning fails
    //
    public final Object clone() {
	try {
	    return super.clone();
	} catch (Exception e) {
	    System.out.println(e);
	    return new nop();
	}
    }

    private static final String DIR  = "/sw/proto/snmp/mibs";
    private static final String NODE = "CISCO-UNITY-EXPRESS-MIB";
    private static final String ATTR = "cueShutdownRequestEnable";

    PrintWriter out;

    private void format(String fmtStr, String fmtParm) {
	StringBuffer sb = new StringBuffer();
	if (fmtStr == null || fmtParm == null || sb == null || out == null) return;

	sb.append(fmtStr);
	sb.append(':');
	// Example: "cueShutdownRequest:" is 19 characters, padded to 21, plus one space, so the value
	// starts at column 23. Longer labels get only the single space.
	while(sb.length() < 21) {
	    sb.append(" ");
	}
	sb.append(" ");
	sb.append(fmtParm);
	out.println(sb);
    }

    private void format(String fmtStr, int fmtParm) {
	format(fmtStr, String.valueOf(fmtParm));
    }

    private void format(String fmtStr, long fmtParm) {
	format(fmtStr, String.valueOf(fmtParm));
    }

    private void format(String fmtStr, double fmtParm) {
	format(fmtStr, String.valueOf(fmtParm));
    }

    //
    // eval
    //
    public Response eval(ModeState ms, Gram gram, List options, List args, TtyDriver tty) throws IOException {
	if (tty == null) return new Response(3, "tty is null");
	
	Object outdata = null;
	Response r;
	out = new PrintWriter(tty.getOutput());
	try {
	    // Any nonzero value shows as enabled, whereas nvgen emits its line only for exactly 1.
	    if (SysdbUtil.getInt(DIR, NODE, ATTR) != 0) {
		format("cueShutdownRequest", "enabled");
	    } else {
		format("cueShutdownRequest", "disabled");
	    }
	    r = new Response(1);
	} catch (sysdbException e) {
	    r = new Response(3,e.getMessage());
	}
	return r;
    }

}
