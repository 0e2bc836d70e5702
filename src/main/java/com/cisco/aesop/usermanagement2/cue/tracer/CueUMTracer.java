/*
 * Tracer for the um2 module's cue entity: each instance passes its own name along with these two
 * fixed ids to TracerBase.
 */
package com.cisco.aesop.usermanagement2.cue.tracer;

import com.cisco.aesop.util.tracer.TracerBase;

public class CueUMTracer extends TracerBase
{
    private static String moduleId = "um2";
    private static String entityId = "cue";

    public static int USER_FACTORY = 1;
    
    public static int NEW_USER = 1;
    
    public static int GROUP_FACTORY = 2;
    
    public static int NEW_GROUP = 1;


    public CueUMTracer(String name)
    {
        super(name, moduleId, entityId);
    }
    
}
