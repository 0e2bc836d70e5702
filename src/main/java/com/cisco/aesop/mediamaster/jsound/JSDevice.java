package com.cisco.aesop.mediamaster.jsound;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIDevice;

/**
 *  JSDevice class manages the interface between Media Master and the supporting
 *  JSound package.
 *
 *  <br><p>
 *  Construct a JSDevice object based on a descriptive name and either an
 *  instance of the Media Master Resource bundle, or a start key for
 *  resources, an icon file name and a resource bundle name. The device is
 *  always created as iconable.
 */
public class JSDevice extends UIDevice {

//===========================================================================//
//
//  PUBLIC CONSTANTS
//
//===========================================================================//

    /**
     *  Resources key base for any JSDevice intended to render sound.
     */
    public static final String RESOURCES_RENDER_BASE_KEY = "gui.device.jsound.render";

    /**
     *  Resources key base for any JSDevice intended to record sound.
     */
    public static final String RESOURCES_RECORD_BASE_KEY = "gui.device.jsound.record";

//===========================================================================//
//
//  CONSTRUCTOR JSDEVICE
//
//===========================================================================//

    /**
     *  Constructs a JSDevice object using a descriptive name, which also
     *  serves as the resources key, and an instance of the Media Master
     *  Resource bundle.
     *
     *  @param  name        A generic name for this JSound object.
     *  @param  bundle      A pointer to the MediaMasterResourceBundle for
     *      this application.
     */
    public JSDevice( String                 name
                    , MediaMasterResourceBundle
                                            bundle )
    {
        super( name, name, true, bundle );
    }

    /**
     *  Constructs a JSDevice object using a descriptive name, a key name used
     *  to identify the resources for the client, an icon file name, and the
     *  name of the resource bundle.
     *
     *  @param  name                A generic name for this JSound object.
     *  @param  base                The base to use when looking up resources.
     *  @param  iconName            The name (and path) to an icon.
     *  @param  bundleName          The name (and path) to the resource bundle
     *      for this application.
     */
    public JSDevice( String     name
                    , String    base
                    , String    iconName
                    , String    bundleName )
    {
        super( name, base, iconName, bundleName, true );
    }
}
