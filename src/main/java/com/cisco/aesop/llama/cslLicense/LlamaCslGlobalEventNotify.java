package com.cisco.aesop.llama.cslLicense;

import com.cisco.csl.license.LicensableUDI;
import com.cisco.csl.license.LicenseGlobalEventNotify;
import com.cisco.csl.license.LicenseNotifyInfo;

/**
 * Global event handler.<br>
 * One callback for all licensed features belonging to the application.<br>
 * Opaque to the application developer.
 */
public class LlamaCslGlobalEventNotify implements LicenseGlobalEventNotify
{
    /**
     * Applications need to create their own instances of a global event notify class.
     */
    public LlamaCslGlobalEventNotify()
    {
    }

    /**
     * Callback routine for global events.  Ignores all notifications.
     *
     * @param licensableUDI UDI of the licensable entity to which the callback pertains.
     * @param licenseNotifyInfo Instance of the licenseNotifyInfo containing the notification message and message severity.
     */
    public void onGlobalEventNotification(LicensableUDI licensableUDI, LicenseNotifyInfo licenseNotifyInfo)
    {
    }


    /**
     * Return type of implementation class.
     * @return Name of implementation class.
     */
    public String getString()
    {
        // A constant name, so trace text stays the same if the class is subclassed.
        return "LlamaCslGlobalEventNotify";
    }

}
