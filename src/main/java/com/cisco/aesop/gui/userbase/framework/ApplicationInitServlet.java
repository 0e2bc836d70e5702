/*
 * On startup, scans a configured directory for user*.gui property files, creates the GUISubsystem
 * class that each file names, sorts the subsystems, and stores each one and the shared
 * GUIApplicationData in the servlet context. init then runs the static directory setup and gives
 * each subsystem its init, page-constant and observable setup in sorted order. destroy shuts down
 * the static directory and then calls destroy on every subsystem listed in the stored
 * GUIApplicationData.
 */
package com.cisco.aesop.gui.userbase.framework;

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

/**
 *
 * Servlet that loads the GUI subsystems on initialization and releases them on shutdown.
 */
public class ApplicationInitServlet extends HttpServlet
{
    /**
     * Passed as the third argument of every Trace.log_str call in this servlet.
     */
    private static int T_EMPTY = 2;


     /**
     * Perform application initialization
     **/
    public void init()
    {
        Trace.log_str( Trace.ctrl_ref,  2, T_EMPTY, "Beginning Initialization Servlet" );
        GUIApplicationData guiAppData = initSubsystems();

        ArrayList subSystems = guiAppData.getSubsystemList();

        try
        {
            // A failure here is only logged, and subsystem initialization still runs afterwards.
            AVMDirectory.doStaticInit();
        }
        catch( AVMException AVMex )
        {
            Trace.log_str(  Trace.ctrl_ref, 2, T_EMPTY, AVMex.getMessage() );
        }

        // Visits subsystems in the order initSubsystems sorted them, and each gets all three setup
        // calls before the next one starts.
        for( int i = 0; i < subSystems.size(); i++ )
        {
            GUISubsystem currentSubsystem = (GUISubsystem)subSystems.get(i);

            currentSubsystem.init( guiAppData );
            currentSubsystem.initializePageConstants( guiAppData );
            currentSubsystem.initializeObservables( guiAppData );
        }
        Trace.log_str( Trace.ctrl_ref,  2, T_EMPTY, "Exit Initialization Servlet" );
    }

    /**
     *  Called by container on server shutdown.
     *
     **/
    public void destroy()
    {
        Trace.log_str( Trace.ctrl_ref,  2, T_EMPTY, "ApplicationInitServlet: destroy" );

        // Static shutdown happens before any subsystem is destroyed.
        AVMDirectory.doStaticShutdown();
        // Fetches the instance initSubsystems stored under this class name; if the attribute is
        // absent, the next line throws NullPointerException.
        GUIApplicationData guiAppData =
            (GUIApplicationData)getServletContext().getAttribute( GUIApplicationData.class.getName() );

        ArrayList subSystems = guiAppData.getSubsystemList();

        for( int i = 0; i < subSystems.size(); i++ )
        {
             GUISubsystem currentSubsystem = (GUISubsystem)subSystems.get(i);
             currentSubsystem.destroy(guiAppData);
        }

        Trace.log_str( Trace.ctrl_ref,  2, T_EMPTY, "ApplicationInitServlet: destroyed");
    }


    /**
     * Get the init-param 'configDirectory' containing the user*.gui definition files
     *
     * Process all of the user*.gui files in the configuration directory. Each GUISubsystem
     * gets instantiated. Set the instantiated GUISubsystems into the servletContext.
     *
     */
    private GUIApplicationData initSubsystems()
    {
        Properties props;
        GUISubsystem guiSubsystem;

        String subsystem;
        String configDirectory;

        // When the init parameter is missing, string concatenation makes this "null/".
        configDirectory = getInitParameter( "configDirectory" ) + "/";


        Trace.log_str( Trace.ctrl_ref,  2, T_EMPTY, "Attempting to discover subsystems" );
	    System.out.println( "userbase AppInitServlet attempting to discover subsystems" );

        GUIApplicationData guiAppData = new GUIApplicationData();
        ArrayList guiSubsystems = guiAppData.getSubsystemList();

        try
        {
            File file = new File(configDirectory);
            String [] fileNames = file.list();
            // file.list() returns null when the path is not a readable directory; the resulting
            // NullPointerException is caught by the outer catch, leaving the list empty.
            for(int i=0;i<fileNames.length;i++)
            {if(fileNames[i].startsWith("user") && fileNames[i].endsWith(".gui"))
             {System.out.println( "userbase AppInitServlet: Processing file: " + fileNames[i]);
              props = new Properties();
              FileInputStream in = new FileInputStream(configDirectory+fileNames[i]);
              try
              {
                props.load( in );
              }
              finally
              {
                // The finally closes the stream even when load throws. That exception escapes the
                // loop to the outer catch, so any later files are not processed.
                in.close();
              }

              subsystem = props.getProperty( "subsystem.class" );

              Trace.log_str( Trace.ctrl_ref,  2, T_EMPTY, "Subsystem: " + subsystem );

             // instantiate the subsystem
              try
              {
                // A missing class, a class that is not a GUISubsystem, or a missing or non-numeric
                // subsystem.menubarOrder lands in the inner catch. That catch skips only this
                // file, before the subsystem is added to the context or the list.
                guiSubsystem = (GUISubsystem)Class.forName( subsystem ).newInstance();
                guiSubsystem.setMenubarOrder( Integer.parseInt( props.getProperty( "subsystem.menubarOrder" )));

                         // add entry of the subsystem into the servlet context
                getServletContext().setAttribute( guiSubsystem.getClass().getName(), guiSubsystem );

                guiSubsystems.add( guiSubsystem );
             }
             catch (Exception e)
             {
               Trace.log_str( Trace.ctrl_ref,  2, T_EMPTY, "Instantiation/ClassNotFound Exception: " + e.getMessage() );
             }
             }
            }
        }
        catch( Exception e )
        {
             Trace.log_str( Trace.ctrl_ref,  2, T_EMPTY, "Error: " + e.getMessage() );
             e.printStackTrace();
        }

        // The sorted list gives the order in which init and destroy visit the subsystems.
        SubsystemComparator compare = new SubsystemComparator( 0, true );

        Collections.sort( guiSubsystems, compare );

        // Stored under the class name so destroy can fetch this same instance.
        getServletContext().setAttribute( GUIApplicationData.class.getName(), guiAppData );

        return guiAppData;
    }

}
