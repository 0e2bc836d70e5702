package com.cisco.aesop.llama.cslLicense;

import com.cisco.csl.license.LicensableUDI;
import com.cisco.csl.license.LicenseHandle;
import com.cisco.csl.license.LicenseHandleEventNotify;
import com.cisco.csl.license.LicenseNotifyInfo;

/**
 * Handle event handler, with respect to each feature being licensed.<br>
 * Opaque to the application developer.
 */
public class LlamaCslHandleEventNotify implements LicenseHandleEventNotify
{
    /**
     * The license whose handle this notifier serves. Every notification is ignored, so handle
     * events never update its status or count.
     */
    LlamaCslLicense license;

    /**
     * Applications need to create their own instances of a handle event notify class.
     */
    public LlamaCslHandleEventNotify(LlamaCslLicense cslLicense)
    {
        license = cslLicense;
    }


    /**
     * Callback routine for handle events.  Ignores all notifications.
     */
    public void onHandleEventNotification(LicensableUDI licensableUDI, LicenseHandle licenseHandle, LicenseNotifyInfo licenseNotifyInfo)
    {
    }

    /**
     * Return type of implementation class.
     * @return Name of implementation class.
     */
    public String getString()
    {
        return "LlamaCslHandleEventNotify";
    }

}
