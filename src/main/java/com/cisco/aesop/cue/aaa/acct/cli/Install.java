/*
 * Names the accounting CLI grammar file, and on class load seeds default accounting configuration
 * into sysdb, printing rather than propagating any failure.
 */
package com.cisco.aesop.cue.aaa.acct.cli;

import com.cisco.aesop.cli.Installer;

public class Install implements Installer {
    public String grammarFile() {
        return "com/cisco/aesop/cue/aaa/acct/cli/cue_acct.xml";
    }

    static { 
        try {
            CueAcctSysdbAccessor.initializeConfig();
        } catch (Exception ex) {
            ex.printStackTrace();           
        }
    }
}
