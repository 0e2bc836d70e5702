package com.cisco.aesop.voicemail.vmconfig;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.SmtpServer;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.entity.notification.Device;
import com.cisco.aesop.entity.notification.Notifiable;
import com.cisco.aesop.entity.notification.NotificationException;
import com.cisco.aesop.entity.notification.NotificationProfile;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;
import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  Sysdb APIs to configure message notification.
 */
public final class MsgNotificationConfig implements VoicemailConfigConstants
{
    /**
     * Only the system-setting writer uses this report, to log sysdb and SMTP-lookup failures
     * before rethrowing them; the per-user and read paths throw without logging.
     */
    private static ErrReport rpt = new ErrReport("voicemail");

    /** Max allowable number of characters in pre-message text. */
    public static final int maxPreTextLength = 250;

    /** Max allowable number of characters in post-message text. */
    public static final int maxPostTextLength = 250;

    /** Prevent dynamic instantiation. */
    protected MsgNotificationConfig()
    {
    }


    /**
     *  Turn on or off message notification.
     *
     *  @param  status       true=enable, false=disable
     *
     *  @exception  MsgNotificationConfigException
     *                   thrown if setting attr fails in sysdb
    **/
    public static void setMsgNotifEnabled(boolean status)
                                    throws MsgNotificationConfigException
    {
        // Booleans are passed as "1"/"0" strings because the shared writer takes strings. It
        // parses them back to an INT32, and every system getter treats only 1 as true.
        sysdbSetSystemSetting("msgNotifEnabled", (status == true ? "1" : "0"));
    }


    /**
     *  Set the notification device preference order.  This is a list of
     *  device type names representing the order in which devices are to be
     *  tried for notification.
     *
     *  @param  types        comma-separated list of device types
     *
     *  @exception  MsgNotificationConfigException
     *                   setting attr fails in sysdb
     *
    **/
    public static void setMsgNotifPreference (String types)
                                       throws MsgNotificationConfigException
    {
        // Stored exactly as given. The list is not split or checked against device types, so any
        // string, including an empty one, is accepted.
        sysdbSetSystemSetting("msgNotifPreference", types);
    }

    /**
     *  Set the attach voicemail switch.
     *
     *  @param  status       true=enable, false=disable
     *
     *  @exception  MsgNotificationConfigException
     *                   thrown if setting attr fails in sysdb
    **/
    public static void setMsgNotifAttachVM(boolean status)
                                    throws MsgNotificationConfigException
    {
        sysdbSetSystemSetting("msgNotifAttachVmail",
                              (status == true ? "1" : "0"));
    }

    /**
     *  Set the phone connection timeout.  This value is independent of the
     *  device timeout.
     *
     *  @param  timeout       12-96
     *
     *  @exception  MsgNotificationConfigException
     *                   value out of range, or setting attr fails in sysdb
    **/
    public static void setMsgNotifConnectTimeout(int timeout)
                                    throws MsgNotificationConfigException
    {
        // The 12-96 range is enforced inside sysdbSetSystemSetting, not here. It is inclusive at
        // both ends; 11 or 97 gives INVALID_VALUE and nothing is written.
        sysdbSetSystemSetting("msgNotifConnectTimeout",
                        (new Integer(timeout)).toString());
    }

    /**
     *  Allow notifications to be reset by logging in.
     *
     *  @param  allowLogin  true iff logging in resets notifications
     *
     *  @exception  MsgNotificationConfigException
     *                   thrown if setting attr fails in sysdb
    **/
    public static void setMsgNotifAllowLogin(boolean allowLogin)
                                    throws MsgNotificationConfigException
    {
        sysdbSetSystemSetting("msgNotifAllowLogin",
                              (allowLogin == true ? "1" : "0"));
    }

    /**
     *  Specify whether message notification is enabled on a per-user basis.
     *  If enabled, the list of acceptable devices for the user is determined
     *  by the selected message notification profile, which cannot be set via
     *  this API.
     *
     *  @param  owner        required: the target user
     *  @param  status       required: true=enable, false=disable
     *
     *  @exception  MsgNotificationConfigException
     *                   thrown if setting attr fails in sysdb
    **/
    public static void setUserMsgNotifEnabled(String owner, boolean status)
                                    throws MsgNotificationConfigException
    {
        // Passed as a Boolean because the per-user writer casts it back and stores 1 or 0.
        sysdbSetSubSetting(owner, "msgNotifEnabled", new Boolean(status));
    }

    /**
     *  Specify the type of message notification to use on a per-user basis.
     *
     *  @param  owner        required: the target user
     *  @param  profileName  required: the profile name
     *  @exception  MsgNotificationConfigException
     *                   thrown if setting attr fails in sysdb
    **/
    public static void setUserMsgNotifProfile(String owner, String profileName)
                                    throws MsgNotificationConfigException
    {
        // The name is stored without checking that such a profile exists for the owner. A bad name
        // only shows up when getVMDevices or getVMDevice looks it up.
        sysdbSetSubSetting(owner, "msgNotifProfile", profileName);
    }


    /**
     *  Turn on or off live record notification.
     *
     *  @param  status       true=enable, false=disable
     *
     *  @exception  MsgNotificationConfigException
     *                   thrown if enabling but general notifications not.
     *                   or setting attr fails in sysdb
    **/
    public static void setLiveRecordNotifEnabled(boolean status)
                                    throws MsgNotificationConfigException
    {
        // Do not allow setting to true unless message notification is enabled
        if (status == true && !getMsgNotifEnabled())
        {
            throw new MsgNotificationConfigException
                  (MsgNotificationConfigException.MSG_NOTIF_NOT_ENABLED,
                   "System wide message notification not enabled." +
                   " Live Record Notification cannot be enabled.");
        }
        // Reached only when disabling or when system-wide notification is on. Disabling is never
        // blocked. If the read in the guard fails, INTERNAL_ERROR is thrown and nothing is
        // written.
        sysdbSetSystemSetting("liveRecordNotifEnabled",
                              (status == true ? "1" : "0"));
    }


    /**
     *  Enter the text that is to be delivered as the first message in a
     *  notification that includes text, and the first message delivered
     *  in a notification that requires two messages.  Newlines are stored
     *  as '^' and carriage returns are dropped.
     *
     *  @param  text      the text to deliver as the first message
     *
     *  @exception  MsgNotificationConfigException
     *                   setting attr fails in sysdb
    **/
    public static void setPreNotificationText(String text)
                                    throws MsgNotificationConfigException
    {
        // Newlines become '^' before carriage returns are dropped, so "Hi\r\nBye" is stored as
        // "Hi^Bye". A '^' typed in the text is stored unchanged and comes back as a newline when
        // read. A null text throws NullPointerException before sysdb is touched.
        sysdbSetSystemSetting("msgNotifPreText", text.replace('\n', '^').replaceAll("\r", ""));
    }

    /**
     *  Enter the text that is to be delivered as the second message in a
     *  notification that includes text, and the second message delivered
     *  in a notification that requires two messages.  Newlines are stored
     *  as '^' and carriage returns are dropped.
     *
     *  @param  text      the text to deliver as the second message
     *
     *  @exception  MsgNotificationConfigException
     *                   setting attr fails in sysdb
    **/
    public static void setPostNotificationText(String text)
                                    throws MsgNotificationConfigException
    {
        // Same encoding as the pre-text. It must stay the exact reverse of the decoding in
        // getPostNotificationText.
        sysdbSetSystemSetting("msgNotifPostText", text.replace('\n', '^').replaceAll("\r", ""));
    }


    /**
     *  Check if message notification is enabled.
     *
     *  @return  true if message notification is enabled
     *
     *  @exception  MsgNotificationConfigException
     *                   could not get attr from sysdb
    **/
    public static boolean getMsgNotifEnabled()
                                    throws MsgNotificationConfigException
    {
        // Any stored value other than 1, such as 2 or -1, reads as disabled.
        return (sysdbGetSystemSetting("msgNotifEnabled").int32() == 1);
    }

    /**
     *  Get the notification device preference order.  This is a
     *  comma-separated list of device types representing the order in which
     *  devices are to be tried for notification.
     *
     *  @return  comma-separated list of device type values
     *
     *  @exception  MsgNotificationConfigException
     *                   could not get attr from sysdb
    **/
    public static String getMsgNotifPreference()
                                    throws MsgNotificationConfigException
    {
        return sysdbGetSystemSetting("msgNotifPreference").str();
    }

    /**
     *  Get the setting for the attach voicemail switch
     *
     *
     *  @return  true if attach voicemail switch is enable
     *
     *  @exception  MsgNotificationConfigException
     *                   could not get attr from sysdb
    **/
    public static boolean getMsgNotifAttachVM()
                                    throws MsgNotificationConfigException
    {
        int status = sysdbGetSystemSetting("msgNotifAttachVmail").int32();
        return (status == 1);
    }


    /**
     *  Get the timeout delay value for connecting to phone devices.
     *
     *  @return  12-96
     *
     *  @exception  MsgNotificationConfigException
     *                   could not get attr from sysdb
    **/
    public static int getMsgNotifConnectTimeout()
                                    throws MsgNotificationConfigException
    {
        return sysdbGetSystemSetting("msgNotifConnectTimeout").int32();
    }

    /**
     *  Get whether notifications may be reset by logging in.
     *
     *  @return true iff logging in resets notifications
     *
     *  @exception  MsgNotificationConfigException
     *                   could not get attr from sysdb
    **/
    public static boolean getMsgNotifAllowLogin()
                                    throws MsgNotificationConfigException
    {
        return (sysdbGetSystemSetting("msgNotifAllowLogin").int32()==1);
    }


    /**
     *  Check if live record notification is enabled.
     *
     *  @return  true if live record notification is enabled
     *
     *  @exception  MsgNotificationConfigException
     *                   could not get attr from sysdb
    **/
    public static boolean getLiveRecordNotifEnabled()
                                    throws MsgNotificationConfigException
    {
        return (sysdbGetSystemSetting("liveRecordNotifEnabled").int32() == 1);
    }


    /**
     *  Get the text, if any, that is set to be delivered as the first
     *  message in a notification that includes text, and the first message
     *  delivered in a notification that requires two messages.  Stored '^'
     *  characters are turned back into newlines.
     *
     *  @return the text to deliver as the first message
     *
     *  @exception  MsgNotificationConfigException
     *                   could not get attr from sysdb
    **/
    public static String getPreNotificationText()
                                    throws MsgNotificationConfigException
    {
        // Reverses the setter's '^' encoding. Dropped carriage returns are not restored, so
        // "Hi\r\nBye" reads back as "Hi\nBye".
        return sysdbGetSystemSetting("msgNotifPreText").str().replace('^','\n');
    }

    /**
     *  Get the text, if any, that is set to be delivered as the second
     *  message in a notification that includes text, and the second message
     *  delivered in a notification that requires two messages.  Stored '^'
     *  characters are turned back into newlines.
     *
     *  @return the text to deliver as the second message
     *
     *  @exception  MsgNotificationConfigException
     *                   could not get attr from sysdb
    **/
    public static String getPostNotificationText()
                                    throws MsgNotificationConfigException
    {
        return sysdbGetSystemSetting("msgNotifPostText").str().replace('^','\n');
    }


    /**
     *  Set the message notification configuration - a convenience method
     *  which sets whichever of the enabled, preference, attach voicemail,
     *  allow login, connect timeout, pre-text and post-text attributes are
     *  present.  The hash is keyed on attribute name, e.g., "msgNotifEnabled".
     *
     *  @param  hashMap    hash map of attribute name-value pairs
     *
     *  @exception  MsgNotificationConfigException
     *                   could not set attr in sysdb
     *  @exception  BadSyntaxException
     *                   bad value
    **/
    public static void setMsgNotificationAttributes(HashMap hashMap)
                                      throws MsgNotificationConfigException,
                                             BadSyntaxException
    {
        // Keys are applied one at a time in this order, each as its own sysdb write. If one
        // throws, the keys before it stay written and the rest are skipped. Enabling with no SMTP
        // server configured throws after the enable is stored, so every key after it is skipped. A
        // value of the wrong type throws ClassCastException, and a present key mapped to null
        // throws NullPointerException.
        if (hashMap.containsKey("msgNotifEnabled"))
        {
            setMsgNotifEnabled(
                   ((Boolean) hashMap.get("msgNotifEnabled")).booleanValue());
        }
        if (hashMap.containsKey("msgNotifPreference"))
        {
            setMsgNotifPreference(
                    (String) hashMap.get("msgNotifPreference"));
        }
        if (hashMap.containsKey("msgNotifAttachVmail"))
        {
            setMsgNotifAttachVM(
                   ((Boolean) hashMap.get("msgNotifAttachVmail")).booleanValue());
        }
        if (hashMap.containsKey("msgNotifAllowLogin"))
        {
            setMsgNotifAllowLogin(
                 ((Boolean) hashMap.get("msgNotifAllowLogin")).booleanValue());
        }
        // The value must be an Integer, not a String. A value outside 12-96 throws INVALID_VALUE
        // and stops the remaining keys.
        if (hashMap.containsKey("msgNotifConnectTimeout"))
        {
            setMsgNotifConnectTimeout(
                 ((Integer) hashMap.get("msgNotifConnectTimeout")).intValue());
        }
        if (hashMap.containsKey("msgNotifPreText"))
        {
            setPreNotificationText(
                        (String) hashMap.get("msgNotifPreText"));
        }
        if (hashMap.containsKey("msgNotifPostText"))
        {
            setPostNotificationText(
                        (String) hashMap.get("msgNotifPostText"));
        }
    }


    /**
     *  Return a hash map of all message notification attributes.
     *
     *  @return a HashMap with all message notification attributes.
     *
     *  @exception  MsgNotificationConfigException
     *                   could not get attr from sysdb
    **/
    public static HashMap getMsgNotificationAttributes()
                                      throws MsgNotificationConfigException
    {
        //Populate hashMap
        Boolean b;
        Integer i;
        // Uses the same keys that setMsgNotificationAttributes accepts, so this map can be passed
        // back to it unchanged. Each value is a separate sysdb read, so the map is not one
        // consistent snapshot if settings change in between. Live record notification is not part
        // of the map.
        HashMap hashMap = new HashMap();

        boolean bValue = getMsgNotifEnabled();
        b = new Boolean(bValue);
        hashMap.put("msgNotifEnabled", b);

        String s = getMsgNotifPreference();
        hashMap.put("msgNotifPreference", s);

        bValue = getMsgNotifAttachVM();
        b = new Boolean(bValue);
        hashMap.put("msgNotifAttachVmail", b);

        bValue = getMsgNotifAllowLogin();
        b = new Boolean(bValue);
        hashMap.put("msgNotifAllowLogin", b);

        int iValue = getMsgNotifConnectTimeout();
        i = new Integer(iValue);
        hashMap.put("msgNotifConnectTimeout", i);

        s = getPreNotificationText();
        hashMap.put("msgNotifPreText", s);

        s = getPostNotificationText();
        hashMap.put("msgNotifPostText", s);

        return hashMap;
    }

    /**
     *  Check if message notification is enabled for a mailbox owner.
     *
     *  @param  owner        required: the target user
     *
     *  @return  true if message notification is enabled for owner
     *
     *  @exception  MsgNotificationConfigException
     *                   could not get attr from sysdb
    **/
    public static boolean getUserMsgNotifEnabled(String owner)
                                    throws MsgNotificationConfigException
    {
        // Any nonzero value counts as enabled here, whereas the system settings require exactly 1.
        // An owner without the attribute gives INTERNAL_ERROR.
        return (sysdbGetSubSetting(owner, "msgNotifEnabled").int32() != 0);
    }

    /**
     *  Get the mailbox owner's message notification profile name.  The
     *  profile name is not validated for device counting, device type,
     *  user existence, etc.
     *
     *  @param  owner        target user
     *
     *  @return  profile name
     *
     *  @exception  MsgNotificationConfigException
     *                   could not get attr from sysdb
    **/
    public static String getUserMsgNotifProfile(String owner)
                                    throws MsgNotificationConfigException
    {
        // Returns whatever string is stored, with no check that the profile exists.
        return sysdbGetSubSetting(owner, "msgNotifProfile").str();
    }


    /**
     *  Return the list of all users who have message notification enabled,
     *  or null if there are none.
    **/
    public static String[] getEnabledOwners() throws MsgNotificationConfigException
    {
        // A sysdb error releases the handles and is thrown as INTERNAL_ERROR.
        sysdbAccess sysAccess = null;
        sysdbNode node = null;
        ArrayList owners = new ArrayList();
        try
        {
            sysAccess = new sysdbAccess("/sw/apps/Voicemail/mbxSubs");
            for (Iterator e = sysAccess.node_iterator();
                 e.hasNext(); )
            {
                node = (sysdbNode) e.next();
                // Only a stored value of exactly 1 counts here, while getUserMsgNotifEnabled
                // accepts any nonzero value.
                if (sysAccess.get(node.name(), "msgNotifEnabled",
                                  attrType.INT32).int32() == 1)
                {
                    owners.add(node.name());
                }
                node.relse();
                node = null;
            }
            sysAccess.relse();
            sysAccess = null;
        }
        catch (sysdbException sde)
        {
            try
            {
                if (node != null)
                    node.relse();
            }
            catch (Exception e) { }
            try
            {
                if (sysAccess != null)
                    sysAccess.relse();
            }
            catch (Exception e) { }
            throw new MsgNotificationConfigException
                                    (MsgNotificationConfigException.INTERNAL_ERROR,
                                     sde.getMessage());
        }

        // An empty result is returned as null, not as a zero-length array, so callers must check
        // for null.
        if (owners.size() > 0)
        {
            String[] ownersArray = (String[]) owners.toArray(
                                                new String[owners.size()]);
            return ownersArray;
        }
        return null;
    }


    /**
     *  Return the list of all devices associated with the passed notification
     *  profile.  Devices are returned in order of preference for the owner.
     *
     *  @param  owner          owner for whom profile is defined
     *  @param  profileName    profile name
     *
     *  @return array of all devices associated with profile
     *
     *  @exception  MsgNotificationConfigException
     *                       owner not found
    **/
    public static VMDevice[] getVMDevices (String owner, String profileName)
                                    throws MsgNotificationConfigException
    {
        Notifiable notifiable = null;
        VMDevice [] vmDevices = null;
        ArrayList deviceList = new ArrayList();

        // See if it's a local user
        notifiable = (Notifiable) UserHelper.getLocalUser(owner);
        // Falls back to a collection lookup only when no local user has this id, so a local user
        // always takes precedence.
        if (notifiable == null)
        {
            try
            {
                // Maybe a distribution list belonging to this site
                ArrayList lists = AesopCollectionHelper.getCollectionById(owner,
                                       64, null, null, 4);
                if (lists != null && lists.size() > 0)
                    notifiable = (Notifiable) lists.get(0);
            }
            catch(AesopCollectionException e)
            {
                // Collection lookup failures are reported as a missing owner rather than
                // INTERNAL_ERROR, and the cause is not kept.
                throw new MsgNotificationConfigException(
                        MsgNotificationConfigException.OWNER_NOT_FOUND,
                                "Owner not found");
            }
            catch(AesopUnsupportedOpException e)
            {
                throw new MsgNotificationConfigException(
                        MsgNotificationConfigException.OWNER_NOT_FOUND,
                                "Owner not found");
            }
        }

        // Reached with null when the collection lookup returned null or an empty list.
        if (notifiable == null)
            throw new MsgNotificationConfigException(
                    MsgNotificationConfigException.OWNER_NOT_FOUND,
                            "Owner not found");
        try
        {
            NotificationProfile vmProfile = notifiable.
                                            getNotificationProfile(profileName);
            // Devices are added in the profile's own order, which is the preference order promised
            // to callers. An empty profile yields a zero-length array, not null.
            Device [] nDevices = vmProfile == null ? new Device[0] : vmProfile.getDevices();
            for (int i = 0; i < nDevices.length; i++)
            {
                VMDevice vmDevice = new VMDevice(nDevices[i]);
                deviceList.add(vmDevice);
            }
        }
        catch (NotificationException e)
        {
            // The detail text is empty, so getMessage returns "; nested exception is: " followed
            // by the cause.
            throw new MsgNotificationConfigException(MsgNotificationConfigException.
                                                     INTERNAL_ERROR, "", e);
        }
        vmDevices = (VMDevice[]) deviceList.toArray(new VMDevice[deviceList.size()]);
        return vmDevices;
    }


    /**
     *  Return the device associated with the passed notification
     *  profile.
     *
     *  @param  owner          owner for whom profile is defined
     *  @param  profileName    profile name
     *  @param  profilePos     the position of the device in the profile
     *
     *  @return The device corresponding to the 'profilePos' device of
     *          profile 'profileName' for the user 'owner'.
     *
     *  @exception  MsgNotificationConfigException
     *                       Profile not found
     *                       Owner not found
     *                       No device corresponding to 'profilePos'
     *                           is defined by the specified notification
     *                           profile
    **/
    public static VMDevice getVMDevice (String owner, String profileName,
                                              int profilePos)
                                    throws MsgNotificationConfigException
    {
        VMDevice vmDevice = null;
        Notifiable notifiable = null;

        // See if it's a local user
        notifiable = (Notifiable) UserHelper.getLocalUser(owner);
        if (notifiable == null)
        {
            try
            {
                // Maybe a distribution list belonging to this site
                ArrayList lists = AesopCollectionHelper.getCollectionById(owner,
                                            64, null, null, 4);
                if (lists != null && lists.size() > 0)
                    notifiable = (Notifiable) (lists.get(0));
            }
            catch (AesopCollectionException e)
            {
                throw new MsgNotificationConfigException(
                        MsgNotificationConfigException.OWNER_NOT_FOUND,
                                "Owner not found");
            }
            catch (AesopUnsupportedOpException e)
            {
                throw new MsgNotificationConfigException(
                        MsgNotificationConfigException.OWNER_NOT_FOUND,
                                "Owner not found");
            }
        }

        if (notifiable == null)
            throw new MsgNotificationConfigException(
                    MsgNotificationConfigException.OWNER_NOT_FOUND,
                            "Owner not found");
        try
        {
            NotificationProfile vmProfile = notifiable.
                                            getNotificationProfile(profileName);
            // Thrown inside the try but not a NotificationException, so it reaches the caller as
            // PROFILE_NOT_FOUND rather than being wrapped as INTERNAL_ERROR.
            if (vmProfile == null)
                throw new MsgNotificationConfigException(
                    MsgNotificationConfigException.PROFILE_NOT_FOUND,
                            "Profile " +
                            profileName +
                            " not found for owner " +
                            owner);
            // profilePos is passed straight to the profile. A NotificationException from an
            // invalid position becomes INTERNAL_ERROR.
            Device dev = vmProfile.getDevice(profilePos);
            vmDevice = new VMDevice (dev);
        }
        catch (NotificationException e)
        {
            throw new MsgNotificationConfigException(MsgNotificationConfigException.
                                                     INTERNAL_ERROR, "", e);
        }
        return vmDevice;
    }


    /**
     *  Return the list of all devices for the user's default message
     *  notification profile.  Devices are returned in order of
     *  preference for the owner.
     *
     *  @param  owner          the owner to use
     *
     *  @return array of all devices associated with user's profile
     *
     *  @exception  MsgNotificationConfigException
    **/
    public static VMDevice[] getVMDevicesByOwner(String owner)
                                    throws MsgNotificationConfigException
    {
        // Two separate steps: the profile name is read from the owner's mailbox settings and used
        // for the device lookup without further checks.
        return getVMDevices(owner, getUserMsgNotifProfile(owner));
    }


     /**
     *  Return the device at position 'profilePos' in the owner's
     *  message notification profile.
     *
     *  @param  owner          owner for whom profile is defined
     *  @param  profilePos     the device position in the profile
     *
     *  @return The device corresponding to the 'profilePos' device for
     *          the user 'owner'.
     *
     *  @exception  MsgNotificationConfigException
     *                       The owner does not have a defined profile
     *                       Owner not found
     *                       No device corresponding to 'profilePos'
     *                           is defined by the specified notification
     *                           profile
    **/
    public static VMDevice getVMDeviceByOwner(String owner, int profilePos)
                                    throws MsgNotificationConfigException
    {
        return getVMDevice(owner, getUserMsgNotifProfile(owner), profilePos);
    }




    /**
     *  local utility function to set a system setting attribute
    **/
    private static void sysdbSetSystemSetting(String attrName, String attrValue)
                                      throws MsgNotificationConfigException
    {
        // Each accepted attribute name is paired with its sysdb type. An unknown name throws
        // INVALID_ATTRIBUTE before sysdb is opened. Integer settings are parsed from the string,
        // so a non-numeric value throws NumberFormatException, which is not wrapped.
        attrValue attrsetting = null;

        if (attrName.equals("msgNotifEnabled"))
        {
            attrsetting = new attrValue(Integer.parseInt(attrValue));
        }
        else if (attrName.equals("msgNotifPreference"))
        {
            attrsetting = new attrValue(attrValue);
        }
        else if (attrName.equals("msgNotifAttachVmail"))
        {
            attrsetting = new attrValue(Integer.parseInt(attrValue));
        }
        else if (attrName.equals("msgNotifConnectTimeout"))
        {
            int value = Integer.parseInt(attrValue);
            // Inclusive: 12 and 96 pass, 11 and 97 are rejected before any write.
            if (value < 12 || value > 96)
            {
                throw new MsgNotificationConfigException(MsgNotificationConfigException.INVALID_VALUE, "Connection timeout value out of allowed range");
            }
            attrsetting = new attrValue(value);
        }
        else if (attrName.equals("msgNotifAllowLogin"))
        {
            attrsetting = new attrValue(Integer.parseInt(attrValue));
        }
        else if (attrName.equals("liveRecordNotifEnabled"))
        {
            attrsetting = new attrValue(Integer.parseInt(attrValue));
        }
        else if (attrName.equals("msgNotifPreText"))
        {
            attrsetting = new attrValue(attrValue);
        }
        else if (attrName.equals("msgNotifPostText"))
        {
            attrsetting = new attrValue(attrValue);
        }
        else
        {
            throw new MsgNotificationConfigException
                     (MsgNotificationConfigException.INVALID_ATTRIBUTE,
                      "Invalid attribute");
        }

        sysdbAccess sysdbHandle = null;
        try
        {
            // All system settings are attributes of the "defaults" node under /sw/apps/Voicemail,
            // the same node that VMDefaultsIntf reads and writes.
            sysdbHandle = new sysdbAccess("/sw/apps/Voicemail");
            sysdbHandle.set("defaults", attrName, attrsetting);
            release (sysdbHandle);

            // The SMTP check runs after the enable has been written. SMTP_NOT_CONFIGURED means
            // notification is now on, but email and text pager delivery may fail. Disabling never
            // triggers the check, and a null or empty address counts as not configured.
            if (attrName.equalsIgnoreCase("msgNotifEnabled") && attrValue.equals("1"))
            {
                String address = SmtpServer.getAddress();
                if (address == null || address.equals(""))
                {
                    throw new MsgNotificationConfigException(MsgNotificationConfigException.SMTP_NOT_CONFIGURED,
                                                             "SMTP server not configured, email and text pager notification may not work");
                }
            }
        }
        catch (sysdbException sde)
        {
            releaseAfterError(sysdbHandle);
            rpt.reportErr("voicemail", "MsgNotificationConfig", ESev.ERROR,
                         sde.toString());
            sde.printStackTrace();
            throw new MsgNotificationConfigException(MsgNotificationConfigException.INTERNAL_ERROR,
                                                     sde.getMessage());
        }
        catch (ConfigManagerException cde)
        {
            rpt.reportErr("voicemail", "MsgNotificationConfig", ESev.ERROR,
                         cde.toString());
            // A failed SMTP address lookup also comes after the write, so INTERNAL_ERROR here does
            // not mean the setting was left unchanged.
            throw new MsgNotificationConfigException(MsgNotificationConfigException.INTERNAL_ERROR,
                                                     cde.getMessage());
        }
    }

    /**
     *  local utility function to set a per-mbx submailbox attribute
    **/
    private static void sysdbSetSubSetting(String owner, String attrName,
                                           Object attrValue)
                                      throws MsgNotificationConfigException
    {
        // attrValue must be a Boolean for msgNotifEnabled and a String for msgNotifProfile; any
        // other type throws ClassCastException. Unknown names throw INVALID_ATTRIBUTE before sysdb
        // is opened.
        attrValue attrsetting = null;

        if (attrName.equals("msgNotifEnabled"))
        {
            int iValue = ((Boolean)attrValue).booleanValue()?1:0;
            attrsetting = new attrValue(iValue);
        }
        else if (attrName.equals("msgNotifProfile"))
        {
            attrsetting = new attrValue((String)attrValue);
        }
        else
        {
            throw new MsgNotificationConfigException
                     (MsgNotificationConfigException.INVALID_ATTRIBUTE,
                      "Invalid attribute");
        }

        sysdbAccess sysdbHandle = null;
        try
        {
            sysdbHandle = new sysdbAccess("/sw/apps/Voicemail/mbxSubs");
            // owner is the node name under mbxSubs; the sysdb write fails when there is no node
            // for it.
            sysdbHandle.set(owner, attrName, attrsetting);
            release (sysdbHandle);
        }
        catch (sysdbException sde)
        {
            releaseAfterError(sysdbHandle);
            // This sysdb exception may be thrown if the user has no
            // mailbox
            if (sde.getMessage().indexOf("no such attribute") != -1 ||
                sde.getMessage().indexOf("No mailbox found") != -1)

            {
                // A missing mailbox is recognised only by the text of the sysdb message. Any other
                // wording falls through to INTERNAL_ERROR.
                throw new MsgNotificationConfigException
                                        (MsgNotificationConfigException.OWNER_NOT_FOUND,
                                         "Owner does not exist or does not have a mailbox");
            }
            throw new MsgNotificationConfigException
                                    (MsgNotificationConfigException.INTERNAL_ERROR,
                                     sde.getMessage());
        }
    }


    /**
     * Releases the handle after a failed set or get. A failed release is ignored, so that the
     * first error is the one reported.
     */
    private static void releaseAfterError(sysdbAccess acc)
    {
        try
        {
            release(acc);
        }
        catch (MsgNotificationConfigException e) { }
    }

    /**
     * Accepts null. A failed release becomes INTERNAL_ERROR even after a successful set or get, so
     * the caller cannot tell whether the value was written.
     */
    private static void release(sysdbAccess acc)
                                      throws MsgNotificationConfigException
    {
        if (acc != null)
        {
            try
            {
                acc.relse();
            }
            catch (sysdbException sde)
            {
                throw new MsgNotificationConfigException
                                        (MsgNotificationConfigException.INTERNAL_ERROR,
                                         sde.getMessage());
            }
        }
    }

    /**
     *  local utility function to get a system setting attribute
    **/
    private static attrValue sysdbGetSystemSetting(String attrName)
                                      throws MsgNotificationConfigException
    {
        // The requested type must match how the writer stored the attribute: INT32 for the flags
        // and the timeout, STR for the preference list and the texts.
        attrType type = null;
        attrValue attruservalue = null;

        if (attrName.equals("msgNotifEnabled"))
        {
            type = attrType.INT32;
        }
        else if (attrName.equals("msgNotifPreference"))
        {
            type = attrType.STR;
        }
        else if (attrName.equals("msgNotifAttachVmail"))
        {
            type = attrType.INT32;
        }
        else if (attrName.equals("msgNotifConnectTimeout"))
        {
            type = attrType.INT32;
        }
        else if (attrName.equals("msgNotifAllowLogin"))
        {
            type = attrType.INT32;
        }
        else if (attrName.equals("liveRecordNotifEnabled"))
        {
            type = attrType.INT32;
        }
        else if (attrName.equals("msgNotifPreText"))
        {
            type = attrType.STR;
        }
        else if (attrName.equals("msgNotifPostText"))
        {
            type = attrType.STR;
        }
        else
        {
            throw new MsgNotificationConfigException
                     (MsgNotificationConfigException.INVALID_ATTRIBUTE,
                      "Invalid attribute");
        }

        sysdbAccess sysdbHandle = null;
        try
        {
            sysdbHandle = new sysdbAccess("/sw/apps/Voicemail");
            attruservalue = sysdbHandle.get("defaults", attrName, type);
            release (sysdbHandle);
            return attruservalue;
        }
        catch (sysdbException sde)
        {
            releaseAfterError(sysdbHandle);
            throw new MsgNotificationConfigException
                                    (MsgNotificationConfigException.INTERNAL_ERROR,
                                     sde.getMessage());
        }
    }

    /**
     *  local utility function to get a per-mbx submailbox attribute
    **/
    private static attrValue sysdbGetSubSetting(String owner, String attrName)
                                      throws MsgNotificationConfigException
    {
        attrType type = null;
        attrValue attruservalue = null;

        if (attrName.equals("msgNotifProfile"))
        {
            type = attrType.STR;
        }
        else if (attrName.equals("msgNotifEnabled"))
        {
            type = attrType.INT32;
        }
        else
        {
            throw new MsgNotificationConfigException
                     (MsgNotificationConfigException.INVALID_ATTRIBUTE,
                      "Invalid attribute");
        }

        sysdbAccess sysdbHandle = null;
        try
        {
            sysdbHandle = new sysdbAccess("/sw/apps/Voicemail/mbxSubs");
            attruservalue = sysdbHandle.get(owner, attrName, type);
            release (sysdbHandle);
            return attruservalue;
        }
        catch (sysdbException sde)
        {
            releaseAfterError(sysdbHandle);
            // Unlike the per-user writer, this reports a missing attribute as INTERNAL_ERROR, so
            // only the message text tells that case apart.
            if (sde.getMessage().indexOf("no such attribute")!= -1 )
            {
                throw new MsgNotificationConfigException
                                        (MsgNotificationConfigException.INTERNAL_ERROR,
                                         "Owner does not exist or does not have a mailbox");
            }
            else
            {
                throw new MsgNotificationConfigException
                                        (MsgNotificationConfigException.INTERNAL_ERROR,
                                         sde.getMessage());
            }
        }
    }
}
