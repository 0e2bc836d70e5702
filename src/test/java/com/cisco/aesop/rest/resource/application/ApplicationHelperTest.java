/*
 * Drives the application and business-schedule helpers directly against the workflow engine, which
 * is started once on a free store port. One case creates, reads, lists and deletes an application
 * and a schedule, checking the counts around each change. The other shows that an application
 * naming a missing script is refused with error code 6012 and that the name can be used again
 * afterwards.
 */
package com.cisco.aesop.rest.resource.application;

import static org.junit.Assert.*;

import com.cisco.aesop.rest.model.application.Application;
import com.cisco.aesop.rest.model.bschedule.BusinessSchedule;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.resource.bschedule.BusSchHelper;
import com.cisco.wf.engine.WorkflowEngine;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

public class ApplicationHelperTest {

    @BeforeClass
    public static void engine() throws Exception {
        // Binding port 0 and closing gives a free port for the engine's store.
        ServerSocket free = new ServerSocket(0);
        System.setProperty("aesop.sysdb.port", String.valueOf(free.getLocalPort()));
        free.close();
        WorkflowEngine.start();
    }

    /**
     * Builds an application with a maximum of 3 sessions, which the read-back checks.
     */
    static Application app(String name, String script) {
        Application a = new Application();
        a.setAppName(name);
        a.setMaxSessions(3);
        a.setScriptName(script);
        return a;
    }

    @Test
    public void applicationsAndSchedulesAreAddedListedAndDeleted() throws Exception {
        ApplicationHelper.createApp(app("frontdesk", "aa.aef"));
        Application a = ApplicationHelper.getApplication("frontdesk", null);
        assertEquals(Integer.valueOf(3), a.getMaxSessions());
        assertEquals("aa.aef", a.getScriptName());
        // 6 with the new application and 5 after deleting it means five applications exist
        // beforehand.
        assertEquals(6, ApplicationHelper.getApplications(null, null).size());
        ApplicationHelper.deleteApp("frontdesk");
        assertEquals(5, ApplicationHelper.getApplications(null, null).size());

        BusSchHelper.createBusinessSchedule("office");
        BusinessSchedule s = BusSchHelper.readBusinessSchedule("office", null);
        assertEquals(7, s.getScheduleTuples().size());
        // Two schedules while "office" exists and one afterwards.
        assertEquals(2, BusSchHelper.readAllBusinessSchedules(null).getBaseElement().size());
        BusSchHelper.deleteBusinessSchedule("office");
        assertEquals(1, BusSchHelper.readAllBusinessSchedules(null).getBaseElement().size());
    }

    @Test
    public void anApplicationWithAMissingScriptIsRefused() throws Exception {
        try {
            ApplicationHelper.createApp(app("broken", "nosuch.aef"));
            fail();
        } catch (RestException e) {
            assertEquals(6012, e.getErrorCode());
        }
        // The refused create left nothing behind, so the same name can be created with a real
        // script and then deleted.
        ApplicationHelper.createApp(app("broken", "aa.aef"));
        ApplicationHelper.deleteApp("broken");
    }
}
