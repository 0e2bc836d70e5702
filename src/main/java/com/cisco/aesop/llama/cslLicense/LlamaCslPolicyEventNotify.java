package com.cisco.aesop.llama.cslLicense;

import com.cisco.csl.license.LicensePolicyEventNotify;
import com.cisco.csl.license.LicensePolicyNotifyInfo;

/**
 * Handler for licensing policy messages.
 * Returns the license's default policy message for every notification.
 */

public class LlamaCslPolicyEventNotify implements LicensePolicyEventNotify
{
    private String defaultPolicyMessage;
    LlamaCslLicense license;
    
    /**
     * Create a new handler to return default message during license violations.
     * @param llamaLicense License supplying the default policy message.
     */
    public LlamaCslPolicyEventNotify(LlamaCslLicense llamaLicense)
    {
        // The message is read once here. A later change in what getDefaultPolicyMessage() returns
        // is not seen by this handler.
        defaultPolicyMessage = llamaLicense.getDefaultPolicyMessage();
        license = llamaLicense;
    }

    /**
     * Report the policy message.
     * @param licensePolicyNotifyInfo Passed argument of <code>LicensePolicyNotifyInfo</code>.
     * @return The default policy message.
     */
    public String onPolicyEventNotification(LicensePolicyNotifyInfo licensePolicyNotifyInfo)
    {
        // Every notification gets the same cached message, and the notify info is never examined.
        return defaultPolicyMessage;
    }

    /**
     * Return type of implementation class.
     * @return Name of implementation class.
     */
    public String getString()
    {
        return "LlamaCslPolicyEventNotify";
    }

}
