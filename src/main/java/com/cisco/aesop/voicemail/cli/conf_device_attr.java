/*
 * Configures one attribute of a subscriber's message-notification device for a profile. eval and
 * noeval both start with getTokens, which fills the member fields from the command tokens. They
 * then check owner access on the parsed id and call getOwnerProfileDevice to look up the VMDevice
 * through MsgNotificationConfig. Last, they change the preference, enabled or attach-voicemail
 * setting on that device. The fields are shared instance state, so getTokens has to run before the
 * access check and the lookup, and each call overwrites what the previous one left.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.user.AuthorizeCLIUser;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfigException;
import com.cisco.aesop.voicemail.vmconfig.VMDevice;

import java.io.IOException;
import java.util.List;

public class conf_device_attr implements AuthorizeConfigCommand
{
    private String ownerType = null;
    private String id = null;
    private String profile = null;
    /**
     * Stays -1 on a fresh instance and is replaced only when the device token starts with a
     * recognised letter; otherwise the previous value is kept.
     */
    private int deviceType = -1;
    private String attribute = null;
    private String value = null;
    /**
     * Set by getOwnerProfileDevice and used by the attribute setters in eval and noeval.
     */
    private VMDevice device = null;

    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            return new nop();
        }
    }

    public conf_device_attr() {}


    public Response nvgen(ModeState m, Gram g, List p) {
        return new Response(1);
    }

    public Response eval(AuthorizeCommandContext context) throws IOException
    {
        // Start by setting the member fields with context info
        getTokens(context.tokens);

        // Check that the caller may act for this subscriber.
        if (!AuthorizeCLIUser.allowOwnerAccess(id, context)) {
            return new Response(3, "Access denied");
        }

        // Find the correct device
        try {   
            getOwnerProfileDevice();
        }
        catch (MsgNotificationConfigException e) {
            e.printStackTrace();
            return new Response(3, e.getMessage());
        }

        try 
        {
            // Attributes are matched on their first letter: p, then e, then a only when deviceType
            // is 32. Anything else, including a on another device type, returns the
            // invalid-attribute response.
            if (attribute.startsWith("p"))
            {
                // getTokens does not lower-case the value token, so both cases of u are tested;
                // any other value selects preference A.
                if (value.startsWith("u") || value.startsWith("U"))
                {
        		device.setPreference("U");
                }
                else
                {
        		device.setPreference("A");
    		}
    		
            }
            else if (attribute.startsWith("e"))
                device.setEnabled(true);

            // 32 is the e-mail device type
            else if (deviceType == 32 &&
            (attribute.startsWith("a")))
                device.setAttachVM(true);
                 
            else
                return new Response(3, 
                "Configuring invalid device attribute " + attribute);
        }
        catch (MsgNotificationConfigException e) {
            return new Response(3, e.getMessage());
        }

        return new Response(1);
    }

    public Response noeval(AuthorizeCommandContext context) throws IOException
    {
        // Start by setting the member fields with context info
        getTokens(context.tokens);

        // Check that the caller may act for this subscriber.
        if (!AuthorizeCLIUser.allowOwnerAccess(id, context)) {
            return new Response(3, "Access denied");
        }
        // Find the correct device
        try {   
            getOwnerProfileDevice();
        }
        catch (MsgNotificationConfigException e) {
            e.printStackTrace();
            return new Response(3, e.getMessage());
        }

        try 
        {
            // The no form reads no value: the preference always goes back to U.
            if (attribute.startsWith("p"))
    		device.setPreference("U");
                
            else if (attribute.startsWith("e"))
                device.setEnabled(false);

            // 32 is the e-mail device type
            else if (deviceType == 32 &&
            (attribute.startsWith("a")))
                device.setAttachVM(false);
                 
            else
                return new Response(3, 
                "Configuring invalid device attribute " + attribute);
        }
        catch (MsgNotificationConfigException e) {
            return new Response(3, e.getMessage());
        }

        return new Response(1);
    }

    public String sortkey()
    {
        return "voicemail broadcast mwi";
    }

    // Parses the command tokens into the member fields.
    private void getTokens(List tx)
    {
        // Token positions are 0 owner type, 1 subscriber id, 3 profile, 4 device, 5 attribute and,
        // for a preference, 6 value; index 2 is not read.
        ownerType = ((String)tx.get(0)).toLowerCase();
        id        = (String)tx.get(1);
        profile   = (String)tx.get(3);

        String devStr = ((String)tx.get(4)).toLowerCase();
        // Device names map by first letter to powers of two: a device token 'email' becomes 32,
        // and one starting with c becomes 4.
        if (devStr.startsWith("h"))
            deviceType = 1;
        else if (devStr.startsWith("w"))
            deviceType = 2;
        else if (devStr.startsWith("c"))
            deviceType = 4;
        else if (devStr.startsWith("n"))
            deviceType = 8;
        else if (devStr.startsWith("t"))
            deviceType = 16;
        else if (devStr.startsWith("e"))
            deviceType = 32;

        attribute = ((String)tx.get(5)).toLowerCase();
        // Only a preference carries a value token; for other attributes value is cleared, so
        // nothing from an earlier command remains.
        if ( attribute.startsWith("p"))
        {
            value = (String)tx.get(6);
        }
        else
            value = null;
    }

    private void getOwnerProfileDevice() 
    throws MsgNotificationConfigException
    {
        device = MsgNotificationConfig.getVMDevice(id, profile, deviceType);

    }
}
