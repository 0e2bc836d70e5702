/*
 * Implements the configuration command that switches the IMAP accounting event on or off and
 * reports its current state. Each change writes the enabled flag through CueAcctSysdbAccessor and
 * then asks the accounting service to refresh, so the write always comes before the refresh. A
 * sysdb failure becomes response code 3 carrying the exception message. nvgen reads the same flag
 * back to decide what to emit.
 */
package com.cisco.aesop.cue.aaa.acct.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.ConfigPhase;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.util.List;

public class ConfAcctEventImap implements ConfigCommand, ConfigPhase {
    /**
     * Integer values stored in the sysdb enabled attribute. DISABLED equals the accessor's default
     * of 0, so the "no" and "default" forms store the same value.
     */
    private static final int ENABLED = 1;
    private static final int DISABLED = 0;

    public ConfAcctEventImap() {
    }

    /**
     * If super.clone throws, a nop command is returned instead, so callers always get a command
     * object.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return new nop();
        }
    }

    public Response eval(ModeState m, Gram g, List params, List args, TtyDriver tty) throws IOException {
        try {
            CueAcctSysdbAccessor.setEventImap(ENABLED);
            CueAcctSysdbAccessor.refreshAcctService();
        } catch (sysdbException e) {
            return new Response(3, e.getMessage());
        }
        return new Response(1);
    }

    public Response noeval(ModeState m, Gram g, String str, List params, List args, TtyDriver tty) throws IOException {
        try {
            // A prefix other than "no" or "default" falls through without touching sysdb and still
            // returns code 1.
            if ( str.equals("no") ) {
                CueAcctSysdbAccessor.setEventImap(DISABLED);
                CueAcctSysdbAccessor.refreshAcctService();
            } else if ( str.equals("default") ) {
                // The no-argument overload stores ACCT_EVENT_ENABLE_STATE_DEFAULT, which is 0.
                CueAcctSysdbAccessor.setEventImap();
                CueAcctSysdbAccessor.refreshAcctService();  
            }
        } catch (sysdbException e) {
            e.printStackTrace();
            return new Response(3, e.getMessage());
        }
        return new Response(1);
    }

    public Response nvgen(ModeState m, Gram g, List params) {

        try {
            int enabled_state = CueAcctSysdbAccessor.getEventImap();
            if (enabled_state == DISABLED) {
                return new Response(1);
            }
            else  if (enabled_state == ENABLED) {
                // The sort key joins the mode's sort prefix with "imap", and config_phase places
                // the line in phase 6.
                return new Response(m,"imap", config_phase(), m.getsort() + this.sortKey());
            }
            else {
                // A stored value other than 0 or 1, such as 2, is reported as an error.
                return new Response(3, "Unknown aaa accouting event imap state");
            }
        } catch (sysdbException e) {
            return new Response(3, e.getMessage());
        }
    }

    public String sortKey() {
        return "imap";
    }


    public int config_phase() {
        return 6;
    }

}
