/*
 * Finds remote locations whose description or abbreviation contains a search key, and returns them
 * as an AesopEntity array in the order AesopLocationHelper lists them. A lookup failure is logged,
 * and the method then returns whatever matched before the failure.
 */
package com.cisco.aesop.voiceview.core;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;

import java.util.ArrayList;

public class LocationUtils
{
    /**
     * Returns the enabled locations with a broadcast id whose description or
     * abbreviation contains the given key, ignoring case.
     */
    public static AesopEntity[] getMatchingLocations( String s )
    {
        // Collects the matches; if no location qualifies it stays empty and the method returns a
        // zero-length array.
        ArrayList components = new ArrayList();
        try
        {
            ArrayList locationsList = AesopLocationHelper.getAllLocations();
            String name = null;
            String abbreviation = null;
            // The key is upper-cased once here, before the loop; a null key throws
            // NullPointerException, which is not caught.
            String keyUpper = s.toUpperCase();
            for ( int i = 0; i < locationsList.size(); i++ )
            {
                AesopRemoteLocation location = (AesopRemoteLocation) locationsList.get( i );
                if ( location.isEnabled() && location.getVpimBroadcastId().length() > 0 )
                {
                    name = location.getDescription();
                    abbreviation = location.getAbbreviation();
                    String nameUpper = name.toUpperCase();
                    String abbreviationUpper = abbreviation.toUpperCase();
                    // Either field may match, so key "ny" picks a location described as
                    // "Sunnyvale" (SUNNYVALE contains NY) even if its abbreviation is unrelated.
                    if ( ( nameUpper.indexOf( keyUpper ) != -1 )
                                    || ( abbreviationUpper.indexOf( keyUpper ) != -1 ) )
                    {
                        components.add( location );
                    }
                }
            }
        }
        catch ( AesopEntityException aee )
        {
            aee.printStackTrace();
        }
        return (AesopEntity[]) components.toArray( new AesopEntity[] {} );
    }
}
