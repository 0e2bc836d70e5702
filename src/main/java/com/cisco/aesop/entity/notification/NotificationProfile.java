package com.cisco.aesop.entity.notification;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopConstants;

/**
 * This class represents notification profile. It provides methods to get various
 * attributes of a profile and the devices that belong to it.
 *
 */
public class NotificationProfile {


    /**
     * Constructor
     *
     * @param profileId   Profile Id
     * @param profileName Profile name
     * @param devices     Array of devices that belong to this profile
     */
    protected NotificationProfile(int profileId, String profileName, Device[] devices,
                                  Notifiable owner) {
        if (atraceLog.if_trace(_traceHandle, _T_EDIT)) {
            atraceLog.log_str(_traceHandle,
                    getString() + "Entering constructor" +
                            "for owner: " + owner +
                            ", profileName: " + profileName +
                            ", profileId: " + profileId,
                    0);
        }
        _profileId = profileId;
        _profileName = profileName;
        // The array reference is stored as given. Later changes to it by the caller show through
        // getDevices() and getDevice().
        _devices = devices;
        _owner = owner;
    }

    /**
     * Constructor
     *
     * @param profileId   Profile Id
     * @param profileName Profile name
     * @param owner       profile owner
     */
    protected NotificationProfile(int profileId, String profileName, Notifiable owner)
            throws NotificationException {
        if (atraceLog.if_trace(_traceHandle, _T_EDIT)) {
            atraceLog.log_str(_traceHandle,
                    getString() + "Entering constructor" +
                            "for owner: " + owner +
                            ", profileName: " + profileName +
                            ", profileId: " + profileId,
                    0);
        }
        // The id, name and owner are assigned before getDevices(this) runs, because that call
        // receives this partly built profile and may read them.
        _profileId = profileId;
        _profileName = profileName;
        _owner = owner;
        // Loading devices here means each profile built through this constructor costs one device
        // lookup. A failure there surfaces as NotificationException from the constructor.
        _devices = NotificationDB.getDevices(this);
    }

    /**
     * Get the Devices that belong to this Profile
     *
     * @return Device array
     */
    public Device[] getDevices() {
        // Returns the internal array itself, not a copy.
        return _devices;
    }

    /**
     * Gets the device of the given device type
     *
     * @param deviceType The type of the device
     * @return Device match deviceType if found else null
     */
    public Device getDevice(int deviceType) {
        Device d = null;

        if (atraceLog.if_trace(_traceHandle, _T_READ)) {
            atraceLog.log_str(_traceHandle,
                    getString() + "getDevice(): " +
                            "deviceType: " + deviceType,
                    0);
        }

        // Requires _devices to be non-null. When several devices share a type, the first one in
        // array order wins.
        for (int i = 0; i < _devices.length; i++) {
            if (_devices[i].getType() == deviceType) {
                d = _devices[i];
                break;
            }
        }

        if (atraceLog.if_trace(_traceHandle, _T_READ)) {
            if (d == null) {
                atraceLog.log_str(_traceHandle,
                        getString() + "getDevice(): " +
                                "deviceType: " + deviceType + ": Device not found",
                        0);
            } else {
                atraceLog.log_str(_traceHandle,
                        getString() + "getDevice(): " +
                                "deviceType: " + deviceType + ": " +
                                "Device found",
                        0);
            }
        }
        // Null when no device has the requested type.
        return d;
    }

    /**
     * Get a profile id
     *
     * @return Profile Id
     */
    protected int getProfileId() {
        return _profileId;
    }

    /**
     * Get a profile name
     *
     * @return Profile name
     */
    public String getName() {
        return _profileName;
    }

    // Supporting methods

    /**
     * Returns the classname and method name for tracing
     *
     * @return The classname and method name
     */
    private String getString() {
        return "NotificationProfile::";
    }


    ////////////////////////////////////////////////////////////////////////////
    private int _profileId = -1;
    private String _profileName = null;
    private Device[] _devices = null;
    private Notifiable _owner = null;

    /**
     * Trace attributes
     */
    private static int _T_READ = 1;
    private static int _T_EDIT = 2;
    private static int _traceHandle = atraceLog.sysdb_lkup(AesopConstants.T_ENTITYMANAGER,
            AesopConstants.T_NTF_PROFILE);

} // End of class NotificationProfile
