package com.cisco.aesop.entity;

import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.entity.user.UserHelper;

import java.util.ArrayList;

/**
 * Class that implements temporary utilities used internally by the
 * library itself.
 */
public class AesopTempEntityUtils extends AesopUmgSettings
{
    protected static String name = AesopTempEntityUtils.class.getName();

    /**
     * Finds an AESOPEntity in the given AESOPEntity[] matching the ID
     * @param array <code>AesopEntity[]</code>
     * @param id <code>String</code>
     * @return <code>AesopEntity</code>
     */
    public static AesopEntity findEntityInArray(AesopEntity[] array, String id)
    {
        // The match ignores case, and the first match wins. A null element, or an element with a
        // null id, throws inside the try; the error is printed and the element skipped, so the
        // scan continues.
        if ((array == null) || (id == null))   return null;
        AesopEntity entity = null;
        for (int i=0; i<array.length; i++)
        {
            try
            {
                entity = array[i];
                if (id.compareToIgnoreCase(entity.getId()) == 0)    return entity;
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Finds an AESOPEntity in the given ArrayList
     * matching the ID
     * @param list <code>ArrayList</code>
     * @param id <code>String</code>
     * @return <code>AesopEntity</code>
     */
    public static AesopEntity findEntityInArrayList(ArrayList list, String id)
    {
        if ((list == null) || (id == null))    return null;
        AesopEntity entity = null;
        for (int i=0; i<list.size(); i++)
        {
            try
            {
                // An element that is not an AesopEntity fails the cast and is skipped, just like a
                // null one.
                entity = (AesopEntity) list.get(i);
                if (id.compareToIgnoreCase(entity.getId()) == 0)    return entity;
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Convert the given ArrayList to AesopEntity[]
     * @param list <code>ArrayList</code>
     * @return <code>AesopEntity[]</code>
     */
    public static AesopEntity[] ArrayList2AesopEntityArray(ArrayList list)
    {
        if ((list == null) || (list.size() == 0))
        {
            return new AesopEntity[0];
        }
        // All or nothing: a single element that is not an AesopEntity makes the whole result an
        // empty array, not a partial one.
        AesopEntity[] entityArray = null;
        try
        {
            entityArray = new AesopEntity[list.size()];
            for (int i=0; i<list.size(); i++)
                entityArray[i] = (AesopEntity) list.get(i);
            trace("ArrayList2AesopEntityArray()::converted " + entityArray.length);
            return entityArray;

        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return new AesopEntity[0];
    }

    /**
     * Set the status of the given AesopEntity to CACHED,
     * given that the entity is a location or remoteuser.
     * @param e <code>AesopEntity</code>
     * @param bHasSpokenName <code>boolean</code>
     * @return <code>boolean</code>
     */
    public static boolean setTempToCached(AesopEntity e, boolean bHasSpokenName)
    {
        // do nothing when cache is disabled
        if (!UserHelper.isCacheEnabled())
        {
            return false;
        }

        // Only type 16384 (remote location) and type 2048 (remote user) can be cached. A null
        // entity, any other type, or a disabled cache returns false. When bHasSpokenName is true,
        // an entity without a spoken name is left as it is.
        if (e != null)
        {
            // remote location
            if (e.getType() == 16384)
            {
                try
                {
                    // Check the domain of the location being saved
                    AesopRemoteLocation rlocation = (AesopRemoteLocation) e;
                    String domain = rlocation.getDomain();
                    // A location without a domain is never cached, whatever bHasSpokenName says.
                    if (domain == null || domain.length() == 0)
                    {
                        trace("setTempToCached(e,sn)::location has no domain::"+rlocation.getId());
                        return false;
                    }

                    if (bHasSpokenName)
                    {
                        if (rlocation.hasSpokenName())
                        {
                            rlocation.setTempToCached();
                            trace("setTempToCached(e,sn)::location saved::"+rlocation.getId());
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                    else
                    {
                        rlocation.setTempToCached();
                        trace("setTempToCached(e,sn)::location saved::"+rlocation.getId());
                        return true;
                    }
                }
                catch (Throwable t)
                {
                    // Any failure here, including a failed cast, is reported as false rather than
                    // thrown.
                    t.printStackTrace();
                    return false;
                }
            }
            // remote user
            else if (e.getType() == 2048)
            {
                try
                {
                    RemoteUser ruser = (RemoteUser) e;
                    // Location id "sdl" is never cached. The comparison is case-sensitive, and a
                    // null id passes.
                    if ("sdl".equals(ruser.getLocationId()))
                    {
                        trace("setTempToCached(e,sn)::SDL not saved::"+ruser.getId());
                        return false;
                    }

                    if (bHasSpokenName)
                    {
                        if (ruser.hasSpokenName())
                        {
                            ruser.setTempToCached();
                            trace("setTempToCached(e,sn)::user saved::"+ruser.getId());
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                    else
                    {
                        ruser.setTempToCached();
                        trace("setTempToCached(e,sn)::user saved::"+ruser.getId());
                        return true;
                    }
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Set the status of the given AesopEntity to CACHED
     * @param e <code>AesopEntity</code>
     */
    public static void setTempToCached(AesopEntity e)
    {
        // Caches without the spoken-name requirement, and the result is dropped.
        setTempToCached (e, false);
    }

    /**
     * Set the status of the given ArrayList of AesopEntity to CACHED
     * @param list <code>ArrayList</code>
     * @param bHasSpokenName <code>boolean</code>
     */
    public static void setTempToCached(ArrayList list, boolean bHasSpokenName)
    {
        if (list == null)
        {
            return;
        }

        // Results are ignored. An element that is not an AesopEntity throws ClassCastException
        // here, which stops the loop.
        for (int i=0; i<list.size(); i++)
            setTempToCached ((AesopEntity) list.get(i), bHasSpokenName);
    }

    /**
     * Set the status of the given RemoteUser and the corresponding AesopRemoteLocation
     * to CACHED
     * @param e <code>AesopEntity</code>
     * @param locations <code>AesopEntity[]</code>
     * @param bHasSpokenName <code>boolean</code>
     */
    public static void setTempUserToCached(AesopEntity e,
                                           AesopEntity[] locations,
                                           boolean bHasSpokenName)
    {
        AesopRemoteLocation rl = null;

        // The prefix and domain copy runs even when the cache is disabled; only the
        // setTempToCached calls check that.
        if (e != null)
        {
            // remote user
            if (e.getType() == 2048)
            {
                RemoteUser ruser = (RemoteUser)e;

                // save the corresponding location
                rl = (AesopRemoteLocation)
                     findEntityInArray(locations, ruser.getLocationId());
                // The user is cached below whether or not its location is found. When a location
                // is found, it is cached first.
                if (rl != null)
                {
                    ruser.setCachedLocationPhonePrefix(rl.getPhonePrefix());
                    ruser.setCachedLocationDomain(rl.getDomain());

                    trace("setTempToCached(e,l,sn)::set (prefix,domain)=(" +
                          rl.getPhonePrefix() + ',' +
                          rl.getDomain() + ") to user " +
                          ruser.getId());

                    // save to the local pool
                    try
                    {
                        // always set the location to cached if the user has spoken
                        // name, otherwise it takes the value from the input
                        // parameter
                        if (ruser.hasSpokenName())
                        {
                            setTempToCached(rl, false);
                        }
                        else
                        {
                            setTempToCached(rl, bHasSpokenName);
                        }
                    }
                    catch (Throwable t)
                    {
                        t.printStackTrace();
                    }
                }
                setTempToCached(ruser, bHasSpokenName);
            }
            // blind address
            else if (e.getType() == 128)
            {
                // save the corresponding location for the blind address
                AesopBlindAddress ba = (AesopBlindAddress) e;
                // For a blind address only the matching location is cached. The blind address
                // itself is never passed to setTempToCached, and nothing happens when no location
                // matches.
                rl = (AesopRemoteLocation)
                     findEntityInArray(locations, ba.getLocationId());
                if (rl!= null)
                {
                    ba.setCachedLocationPhonePrefix(rl.getPhonePrefix());
                    ba.setCachedLocationDomain(rl.getDomain());

                    trace("setTempToCached(e,l,sn)::set (prefix,domain)=(" +
                          rl.getPhonePrefix() + ',' +
                          rl.getDomain() + ") to blind address " +
                          ba.getId());
                    setTempToCached(rl, bHasSpokenName);
                }
            }
        }
    }

    /**
     * Set the status of the given RemoteUser and the corresponding AesopRemoteLocation
     * to CACHED
     * @param e <code>AesopEntity</code>
     * @param locations <code>ArrayList</code>
     * @param bHasSpokenName <code>boolean</code>
     */
    public static void setTempUserToCached(AesopEntity e,
                                           ArrayList locations,
                                           boolean bHasSpokenName)
    {
        // With no locations a null array is passed, so findEntityInArray returns null. A remote
        // user is still cached, but it gets no prefix or domain.
        if ((locations == null) || (locations.size() <= 0))
        {
            setTempUserToCached (e, (AesopEntity[]) null, bHasSpokenName);
        }
        else
        {
            // If the conversion fails, the array is empty and the same outcome follows.
            AesopEntity[] locaArray = ArrayList2AesopEntityArray(locations);
            setTempUserToCached(e, locaArray, bHasSpokenName);
        }
    }

    /**
     * Copies the cached AesopRemoteLocation info to the given
     * remote user or blind address
     * @param o <code>Object</code>
     */
    public static void convertCachedLocationInfoToRemoteUser(Object o)
    {
        // Does nothing for null, when the cache is disabled, or for objects that are neither a
        // RemoteUser nor an AesopBlindAddress.
        if (o == null)          return;
        if (!UserHelper.isCacheEnabled())   return;

        if (o instanceof RemoteUser)
        {
            RemoteUser ruser = (RemoteUser) o;
            try
            {
                // Only a location whose type is 4096 is used. Any other result, a null, or an
                // exception clears the cached prefix to null.
                AesopRemoteLocation rl_local =
                    AesopLocationHelper.getLocationById(ruser.getLocationId(), 32768);

                // save the location domain, phone prefix for the user
                if (rl_local != null && rl_local.getType() == 4096)
                {
                    // domain
                    ruser.setCachedLocationDomain(rl_local.getDomain());

                    // prefix
                    if (rl_local.getPhonePrefix() == null)
                    {
                        // A found location without a prefix stores "", which keeps it distinct
                        // from the null stored when no usable location is found.
                        ruser.setCachedLocationPhonePrefix("");
                    }
                    else
                    {
                        ruser.setCachedLocationPhonePrefix(rl_local.getPhonePrefix());
                    }
                    trace("convertCachedLocationInfoToRemoteUser()::set (prefix,domain)=(" +
                          rl_local.getPhonePrefix() + ',' +
                          rl_local.getDomain() + ") to user " +
                          ruser.getId());
                }
                else
                {
                    // reset the cached value
                    ruser.setCachedLocationPhonePrefix(null);
                }
            }
            catch (Throwable t)
            {
                // Only the prefix is reset, here and in the else branch. A previously cached
                // domain keeps its value.
                t.printStackTrace();

                // reset the cached value
                ruser.setCachedLocationPhonePrefix(null);
            }
        }
        else if (o instanceof AesopBlindAddress)
        {
            AesopBlindAddress ba = (AesopBlindAddress) o;
            try
            {
                // Same rules as for RemoteUser above: type 4096 only, a null prefix stored as "",
                // and the prefix reset to null otherwise.
                AesopRemoteLocation rl_local =
                    AesopLocationHelper.getLocationById(ba.getLocationId(), 32768);

                // save the location domain, phone prefix
                if (rl_local != null && rl_local.getType() == 4096)
                {
                    // domain
                    ba.setCachedLocationDomain(rl_local.getDomain());

                    // prefix
                    if (rl_local.getPhonePrefix() == null)
                    {
                        ba.setCachedLocationPhonePrefix("");
                    }
                    else
                    {
                        ba.setCachedLocationPhonePrefix(rl_local.getPhonePrefix());
                    }
                    trace("convertCachedLocationInfoToRemoteUser():" +
                          "set (prefix,domain)=(" +
                          rl_local.getPhonePrefix() + ',' +
                          rl_local.getDomain() + ") to blindaddress " +
                          ba.getId());
                }
                else
                {
                    // delete the pre-fetched cached info
                    ba.setCachedLocationPhonePrefix(null);
                }
            }
            catch (Throwable t)
            {
                t.printStackTrace();

                // delete the pre-fetched cached info
                ba.setCachedLocationPhonePrefix(null);
            }
        }
    }
}
