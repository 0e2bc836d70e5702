/*
 * Checks that StartupSync.waitfor blocks across two instances until the other application reports
 * APP_ONLINE; reporting APP_CONF_READY alone is not enough. A helper thread waits and sets a
 * one-element flag array that the main thread reads after join().
 */
package com.cisco.aesop.startup;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartupSyncTest {

    @Test
    public void waitforReturnsOnceEveryApplicationHasArrived() throws Exception {
        final StartupSync a = new StartupSync("testA");
        StartupSync b = new StartupSync("testB");
        final boolean[] done = new boolean[1];
        Thread t = new Thread() {
            public void run() {
                try {
                    a.waitfor(StartupSync.APP_CONF_DONE);
                    done[0] = true;
                } catch (InterruptedException e) {
                }
            }
        };
        t.start();
        b.arrived(StartupSync.APP_CONF_READY);
        // This bounded join gives the waiter time to return early if it wrongly would, so the
        // false flag is meaningful.
        t.join(300);
        assertFalse(done[0]);
        b.arrived(StartupSync.APP_ONLINE);
        t.join(5000);
        assertTrue(done[0]);
    }
}
