/*
 * Static helpers that set connect and read timeouts on a URLConnection, recognise the JDK's
 * file-protocol connection by class name, and print every live thread's header and stack to
 * standard output.
 */
package com.cisco.aesop.jvmwrapper;

import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class JVMWrapper
{
    public static URLStreamHandler getHttpTimeoutHandler(int timeout)
    {
        return null;
    }
    public static void setConnectTimeout(URLConnection conn, int timeout)
    {
        // The timeout is in milliseconds: zero means wait forever, and a negative value throws
        // IllegalArgumentException.
        conn.setConnectTimeout(timeout);
    }
    public static void setReadTimeout(URLConnection conn, int timeout)
    {
        conn.setReadTimeout(timeout);
    }

    public static boolean isInstanceOfFileURLConnection(Object urlconn)
    {
    // Only the exact runtime class name matches, so subclasses are rejected, no import of the
    // internal class is needed, and null gives false.
    return (urlconn != null && urlconn.getClass().getName().equals("sun.net.www.protocol.file.FileURLConnection"));
    }


    public static void JavaDump()
    {
        Map map = Thread.getAllStackTraces();
        Set t = map.keySet();
        Iterator itr = t.iterator();

        while (itr.hasNext())
        {
            Thread th = (Thread) itr.next();
            // The stack is read again here, so it may differ from the snapshot held in the map's
            // values.
            StackTraceElement[] trace = th.getStackTrace();
            System.out.println("");
            System.out.println(th.getName() + ": " + th.getState() + ": " + th.getId() + ": " +  th.getPriority() + ": " + th.getThreadGroup());
            for (int i = 0; i < trace.length; i++)
            {
                System.out.println(trace[i].toString());
            }
        }
    }

    public static void HeapDump()
    {
    }

    public static void startGCCompact()
    {
    }
}
