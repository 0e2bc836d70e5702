/*
 * Delivers pager notifications through the inherited e-mail path unchanged, differing only in
 * reporting "pager" as its type.
 */
package com.cisco.aesop.cue.scheduler.notif_cli;

public class SchedulerNotificationPager extends SchedulerNotificationEmail {

    public SchedulerNotificationPager() {
        super();
    }

    public SchedulerNotificationPager(String notifTarget, int notifTrigger,
                                      String notifTriggerString) {
        super(notifTarget, notifTrigger, notifTriggerString);
    }

    public String getTypeString() {
        return "pager";
    }
}
