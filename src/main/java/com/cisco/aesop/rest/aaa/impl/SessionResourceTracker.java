package com.cisco.aesop.rest.aaa.impl;

import com.cisco.aesop.rest.aaa.intf.SessionResourceIntf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used to associate terminate-able resources with 
 * a single HTTP session pessistant id.  Upon cleanup of the session, 
 * all of the resources are cleaned up.
 */
public class SessionResourceTracker
{

    /**
     * A single map shared by every caller in the JVM. Each HTTP session id maps to a list of its
     * resources, and every access must hold this object's lock.
     */
    private static HashMap sessions = new HashMap();
 
    /**
     * Add a resource to a session
     */
    public static void addResource(String sessionid, SessionResourceIntf res)
    {
        /* 
        * Make sure no conflict with other request threads under the same
        * HTTP session
        */
        synchronized(sessions)
        {
            List lista = (List)sessions.get(sessionid);
            
            /* Add a new list of resources to the HTTP session id key */
            if (lista == null)
            {
                lista = new ArrayList();
                sessions.put(sessionid, lista);
            }
            // Duplicates are allowed, so the same resource added twice is cleaned up twice.
            lista.add(res);
        }
    }

    /** Remove a resource from a session.
     * @return true if resource was removed, false if resource not found
     */
    public static boolean removeResource(String sessionid, SessionResourceIntf res)
    {
        /* Make sure to update the session under sesson mutual exclusion */
        boolean result = false;
        synchronized(sessions)
        {
            /* Remove the resource if it is in the list */
            List lista = (List)sessions.get(sessionid);
            if (lista != null)
            {
                if (lista.indexOf(res) != -1)
                {
                    // Only the first occurrence is removed. A list left empty stays in the map
                    // until terminate.
                    lista.remove(res);
                    result = true;
                }
            }
        }
        return(result);
    }

    /**
     * Terminate all of the resource associated with an HTTP session
     * @param sessionid HTTP session id (essentially)
     * @param reason Reason for termination
     */
    public static void terminate(String sessionid, int reason)
    {
        List lista = null;
        /* If valid sesssion, terminate resources */
        synchronized(sessions)
        {
            lista = (List)sessions.get(sessionid);
            if (lista == null)
            {
                return;
            }
            /* Remove the session from the list to prevent recursive cleanup */
            sessions.remove(sessionid);
        }
        /* Terminate outside of mutex */
        for(Iterator itr = lista.iterator(); itr.hasNext();)
        {
            SessionResourceIntf sr = (SessionResourceIntf)itr.next();
            sr.cleanup(reason);
        }
    }

}
