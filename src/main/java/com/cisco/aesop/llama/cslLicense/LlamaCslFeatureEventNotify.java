package com.cisco.aesop.llama.cslLicense;

import com.cisco.csl.license.LicensableUDI;
import com.cisco.csl.license.LicenseFeatureEventNotify;
import com.cisco.csl.license.LicenseNotifyInfo;

/**
 * Feature based event handler.<br>
 * Per-feature callback.  Opaque to the application developer.
 */
public class LlamaCslFeatureEventNotify implements LicenseFeatureEventNotify
{
    /**
     * The license this handler was created for. onFeatureEventNotification never reads it, so
     * feature events change no license state.
     */
    LlamaCslLicense license;
    /**
     * Applications need to create their own instances of feature event notify class.
     */
    public LlamaCslFeatureEventNotify(LlamaCslLicense llamaLicense)
    {
        // The caller's license object is held by reference and is not copied.
        license = llamaLicense;
    }


    /**
     * Feature based event handler.  Ignores all notifications.
     *
     * @param licensableUDI UDI of the licensable entity to which the callback pertains.
     * @param licenseNotifyInfo Instance of the licenseNotifyInfo containing the notification message
     * and message severity.
     */
     public void onFeatureEventNotification(LicensableUDI licensableUDI, LicenseNotifyInfo licenseNotifyInfo)
    {
    }


    /**
     * Return type of implementation class.
     * @return Name of implementation class.
     */
    public String getString()
    {
        return "LlamaCslFeatureEventNotify";
    }

}
