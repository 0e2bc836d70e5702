/*
 * Supplies the classpath location of the XML grammar file for this notification command package.
 */
package com.cisco.aesop.cue.scheduler.notif_cli;

import com.cisco.aesop.cli.Installer;

public class Install implements Installer {
    public String grammarFile() {
        return "com/cisco/aesop/cue/scheduler/notif_cli/cue_sched_notif_cli.xml";
    }
}
