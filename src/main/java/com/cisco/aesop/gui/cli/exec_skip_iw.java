/*
 * Lets the setup wizard be skipped from the CLI by filling in the GUI's runtime application mode.
 * It reads applicationMode from /sw/apps/gui and, when it is still "NONE", copies the licensed
 * mode from /sw/limits into it. The nested try/finally blocks release each sysdb handle even when
 * a get or set throws; the sysdbException then reaches the outer catch and becomes Response(3)
 * with its message.
 */
package com.cisco.aesop.gui.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.util.List;

public class exec_skip_iw implements Command
{
        public exec_skip_iw()
     {
     }

     public Object clone() {
         try {
             return super.clone();
         } catch (CloneNotSupportedException eCNSE) {
             return new nop();              /* What else? */
         }
     }

     public Response eval(ModeState state, Gram gram,
                          List args, List pipe, TtyDriver tty)
                             throws IOException {
        Response rc;

         // If the /sw/apps/gui handle cannot be opened, no finally has been entered yet, so
         // nothing needs releasing and control goes straight to the catch.
         try {
             sysdbAccess guiRoot = new sysdbAccess("/sw/apps/gui");
             try {
             String applicationMode = guiRoot.get("runtime",
                                           "applicationMode",
                                           attrType.STR).str();

             // A GUI runtime mode of NONE (the wizard not yet run) is set to the licensed mode
             // from /sw/limits. Any other mode is left unchanged.
             if (applicationMode.equals("NONE")) {
                 sysdbAccess root = new sysdbAccess("/sw/limits");
                 try {
                 applicationMode =
                 root.get("global",
                          "applicationMode",
                                  attrType.STR).str();

                 // The value is stored unchanged, so the GUI mode then matches /sw/limits exactly.
                 guiRoot.set("runtime",
                             "applicationMode",
                             new attrValue(applicationMode));
                 } finally {
                     root.relse();
                 }
             }

             } finally {
                 guiRoot.relse();
             }
             // Success is reported whether or not the mode was set.
             rc = new Response(1);
         } catch (sysdbException se) {
             rc = new Response(3, se.getMessage());
         }
         return rc;
     }

     public String sortkey() {
         return "web.skipiw";
     }
}
