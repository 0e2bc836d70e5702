/*
 * Discovers GUI subsystems when the servlet starts and drives their lifecycle. initSubsystems
 * lists the directory named by the configDirectory init parameter and loads each file ending in
 * .gui as a Properties file. For each one it instantiates the class named by subsystem.class and
 * sets its menubar order from subsystem.menubarOrder. Each subsystem is stored in the servlet
 * context under its class name and added to the list held by a GUIApplicationData; that list is
 * sorted, and the GUIApplicationData is itself stored in the context. init then starts the
 * directory layer and runs each subsystem's setup hooks in list order; destroy shuts the directory
 * layer down and calls each subsystem's destroy.
 */
package com.cisco.aesop.vmgui.framework;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.SubsystemComparator;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.AVMDirectory;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import javax.servlet.http.HttpServlet;

/** This servlet is responsible for application Initialization and destruction.
 * It reads the directory provided as the init parameter, opens all .gui files,
 * looks for GUISubsystem class declarations and instantiates the subsystems.
 * It then calls the individual initialization methods in each subsystem, storing
 * the subsystem instance for later use.
 *
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ApplicationInitServlet
    extends HttpServlet
{
     // Trace category passed to every log call in this servlet.
     private static int T_EMPTY = 2;
     public void init() {
        Trace.log_str(Trace.ctrl_ref, 2, T_EMPTY, "Beginning Initialization Servlet");
        GUIApplicationData appData = initSubsystems();
        ArrayList subs = appData.getSubsystemList();
        try {
        	// A failed directory initialization is only logged, so subsystem setup below still
        	// runs.
        	AVMDirectory.doStaticInit();
        } catch (AVMException e) {
        	Trace.log_str(Trace.ctrl_ref, 2, T_EMPTY, e.getMessage());
        }

        // Each subsystem runs all three hooks before the next one starts, in sorted order; a
        // runtime exception from any hook ends the loop and leaves init.
        for (int i = 0; i < subs.size(); i++) {
            GUISubsystem s = (GUISubsystem)subs.get(i);
            s.init(appData);
            s.initializePageConstants(appData);
            s.initializeObservables(appData);
        }
        Trace.log_str(Trace.ctrl_ref, 2, T_EMPTY, "Exit Initialization Servlet");
    }

    public void destroy() {
        Trace.log_str(Trace.ctrl_ref, 2, T_EMPTY, "ApplicationInitServlet: destroy");
    	AVMDirectory.doStaticShutdown();
        // Reads the application data that initSubsystems stored in the servlet context, so destroy
        // relies on init having run first.
        GUIApplicationData appData = (GUIApplicationData)getServletConfig().getServletContext().getAttribute(GUIApplicationData.class.getName());
        ArrayList subs = appData.getSubsystemList();
        for (int i = 0; i < subs.size(); i++) {
            GUISubsystem s = (GUISubsystem)subs.get(i);
            s.destroy(appData);
        }
        Trace.log_str(Trace.ctrl_ref, 2, T_EMPTY, "ApplicationInitServlet: destroyed");
    }

    private GUIApplicationData initSubsystems() {
        // The trailing slash lets file names be appended directly; a missing init parameter yields
        // the path "null/".
        String path = getInitParameter("configDirectory") + "/";
        Trace.log_str(Trace.ctrl_ref, 2, T_EMPTY, "Attempting to discover subsystems");
        GUIApplicationData appData = new GUIApplicationData();
        ArrayList subs = appData.getSubsystemList();
        try {
            File libdir = new File(path);
            // list() returns bare names, or null for a missing or unreadable directory; the
            // resulting exception goes to the outer catch, leaving the subsystem list empty.
            String[] files = libdir.list();
            Properties p;
            String subsystem;
            for (int i = 0; i < files.length; i++) {
                if (files[i].endsWith(".gui")) {
                    p = new Properties();
                    FileInputStream in = new FileInputStream( path + files[i] );
                    try {
                        // The stream is closed even when loading fails; a load failure goes to the
                        // outer catch, which abandons the remaining files.
                        p.load(in);
                    } finally {
                        in.close();
                    }
                    subsystem = p.getProperty("subsystem.class");
                    Trace.log_str(Trace.ctrl_ref, 2, T_EMPTY, "Subsystem: " + subsystem);
                    try {
                        // Any failure from here on is logged and only this file is skipped: a
                        // missing or unknown class, a class that is not a GUISubsystem, or a
                        // missing or non-numeric menubarOrder. The subsystem is added to neither
                        // the context nor the list.
                        GUISubsystem s = (GUISubsystem) Class.forName(subsystem).newInstance();
                        s.setMenubarOrder(Integer.parseInt(p.getProperty("subsystem.menubarOrder")));
                        this.getServletContext().setAttribute(s.getClass().getName(), s);
                        subs.add(s);
                    } catch (Exception e) {
                        Trace.log_str(Trace.ctrl_ref, 2, T_EMPTY, "Instantiation/ClassNotFound Exception: " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Trace.log_str(Trace.ctrl_ref, 2, T_EMPTY, "Error: " + e.getMessage());
            e.printStackTrace();
        }
        // Sorting runs even after a discovery error, so the subsystems that did load are still
        // ordered; this order is used by init, destroy and menubar building.
        Collections.sort(subs, new SubsystemComparator(0, true));
        this.getServletContext().setAttribute(GUIApplicationData.class.getName(), appData);
        return appData;
    }


}
