package com.cisco.aesop.mediamaster.utils;

import com.cisco.aesop.mediamaster.MMLog;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * <p>
 * <strong>Title:</strong>
 * LoaderHelper
 * </p>
 * <p>
 * <strong>Description:</strong>
 * Helpers for locating resources and loading images.
 * </p>
 */
public class LoaderHelper
{
    /**
     * _log - MMLog for this class
     */
    private static final MMLog _log = MMLog.Factory.getInstance();

    /**
     * create ImageIcon from given URL. Could be local file URL, etc.
     * @return the loaded <code>ImageIcon</code>, or <code>null</code> if no URL could be resolved
     */
    public static ImageIcon getImageIcon(String location, String description)
    {
        // Returns null when the location is neither an absolute URL nor a resource on any class
        // loader.
        ImageIcon imageIcon = null;
        URL imageURL = null;

        // first see if we can construct an URL
        try
        {
            // Absolute URLs such as file: or http: are tried first. Anything else falls through to
            // the classpath lookup.
            imageURL = new URL(location);
        }
        catch( MalformedURLException ignore )
        {
        }

        // if not, try to load as resource, probably a relative path
        if( (imageURL == null) && ((imageURL = getResource(location)) == null) )
        {
            // When nothing resolves, this warning and the one in the else branch below are both
            // logged.
            _log.warn(
                LoaderHelper.class.getName() +
                    "::getImageIcon() - Could not find resource: " +
                location +
                    ".");
        }

        if( imageURL != null )
        {
            if(_log.isDebugEnabled())
            {
                _log.debug(
                    LoaderHelper.class.getName() +
                        "::getImageIcon() - Loading Image: " +
                    imageURL);
            }

            imageIcon = new ImageIcon(imageURL, description);

            if(_log.isInfoEnabled())
            {
                _log.info(
                    LoaderHelper.class.getName() +
                        "::getImageIcon() - Loaded Image: " +
                    imageURL);
            }
        }
        else
        {
            _log.warn(
                LoaderHelper.class.getName() +
                    "::getImageIcon() - Couldn't create Image: " +
                location +
                    ", - badly specified URL");
        }

        if(_log.isInfoEnabled())
        {
            _log.info(
                LoaderHelper.class.getName() +
                    "::getImageIcon() - Exit - URL: " +
                imageURL);
        }

        return imageIcon;
    }

    /**
     * get resource from classpath. Can be used
     * to create images, etc.
     * @param   a_oResource  - name of the resource with '/' leading slashes stripped off.
     * @return  <code>URL</code> pointing to a resource.
     */
    public static URL getResource(String a_oResource)
    {
        // Tries three loaders in order: the thread context loader, this class's own loader, and
        // the system loader. The first non-null URL is returned.
        URL resourceURL = null;
        Throwable oThrown = null;

        try
        {
            ClassLoader oCL = Thread.currentThread().getContextClassLoader();

            if (oCL != null)
            {
                resourceURL = oCL.getResource(a_oResource);

                if (resourceURL != null)
                {
                    if(_log.isInfoEnabled())
                    {
                        _log.info(
                            LoaderHelper.class.getName() +
                                "::getResource() - Exit - Context ClassLoader - URL: " +
                            resourceURL);
                    }

                    return resourceURL;
                }
            }
        }
        catch (Throwable t)
        {
            // Failures are logged rather than thrown, so the next loader in the chain is still
            // tried.
            oThrown = t;
            _log.error(
                LoaderHelper.class.getName() +
                    "::getResource() - Unable to get resource or Context ClassLoader object - Throwable - ",
                oThrown);
        }

        try
        {
            ClassLoader oCL = LoaderHelper.class.getClassLoader();

            if (oCL != null)
            {
                resourceURL = oCL.getResource(a_oResource);

                if (resourceURL != null)
                {
                    if(_log.isInfoEnabled())
                    {
                        _log.info(
                            LoaderHelper.class.getName() +
                                "::getResource() - Exit - Class ClassLoader - URL: " +
                            resourceURL);
                    }

                    return resourceURL;
                }
            }
        }
        catch (Throwable t)
        {
            oThrown = t;
            _log.error(
                LoaderHelper.class.getName() +
                    "::getResource() - Unable to get resource or Class ClassLoader object - Throwable - ",
                oThrown);
        }

        // final try using default ClassLoader
        resourceURL = ClassLoader.getSystemResource(a_oResource);

        if(_log.isInfoEnabled())
        {
            _log.info(
                LoaderHelper.class.getName() +
                    "::getResource() - Exit - System ClassLoader - URL: " +
                resourceURL);
        }

        return resourceURL;
    }
}
