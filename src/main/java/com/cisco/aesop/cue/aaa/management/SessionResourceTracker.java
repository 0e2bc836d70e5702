package com.cisco.aesop.cue.aaa.management;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds exernal entities that provide session cleanup and associates those entities with a session
 */
public class SessionResourceTracker 
{
	/**
	 * Maps the session id structure into the list of entries.   The synchronized use of the structure
	 * will prevent multiple threads from adding and removing entries at the same time
	 */
	private static HashMap sessions = new HashMap();



	/**
	 * Add this entry as belonging to this session 
	 * @param sessionId ID of the session that owns this entry
	 * @param resource Entity that allows the session to be cleaned-up
	 */
	public static void addResource (String sessionId, SessionResourceIntf resource)
	{
		synchronized (sessions)
		{
			List list = (List) sessions.get (sessionId);
			if (list == null)
			{
				list = new ArrayList();
				sessions.put (sessionId, list);
			}
			// Duplicates are kept, so a resource added twice is cleaned up twice.
			list.add (resource);
		}
		
	}
	/**
	 * Remove this session resource from tracking
	 * @param sessionId
	 * @param resource
	 * @return true if the session was found and the resource was part of the session
	 */
	public static boolean removeResource (String sessionId, SessionResourceIntf resource)
	{
		boolean success = false;
		synchronized (sessions)
		{
			List list = (List) sessions.get (sessionId);
			// An emptied list stays mapped until terminate.
			if (list != null)
				if (list.indexOf (resource) != -1)
				{
					list.remove (resource);
					success = true;
				}
		}
		return success;
	}
	
	/**
	 * Terminate the session and all of the session resources currently present
	 * The session structure entry will be removed
	 * @param sessionId
	 */
	public static void terminate (String sessionId, int reason)
	{
		List list;
		synchronized (sessions)
		{
			list = (List) sessions.get (sessionId);
			if (list == null)
				return;
			// Removing the entry first makes a repeated terminate return early; resources added
			// meanwhile start a new list.
			sessions.remove (sessionId);
		}
		// Cleanup runs after the lock is released, so slow cleanups don't block tracking for other
		// sessions.
		for (SessionResourceIntf resource : (List<SessionResourceIntf>) list)
			resource.cleanup (reason);
	}
}
