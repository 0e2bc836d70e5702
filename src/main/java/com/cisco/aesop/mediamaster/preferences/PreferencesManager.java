/*
 * Keeps MediaMaster preferences in a key-value store held by a PreferenceFileManager. The store
 * has global keys and keys for one active profile, which carry the profile id and a dash as a
 * prefix. The constructor settles the profile id, loads the store, then fills in global defaults
 * and aligns extension and device settings with the applet parameters. Most profile getters read
 * the profile key and, when it is missing, copy the global value into the profile, so a plain read
 * can mark the store dirty. Writes change the store in memory until savePreferences stores them,
 * while reloadPreferences drops the current store and builds a new one.
 */
package com.cisco.aesop.mediamaster.preferences;

import com.cisco.aesop.mediamaster.AppletParameters;
import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.jsound.utility.DeviceListHelper;

/**
 * MediaMaster preferences manager
 *
 * Only one active profile is handled by PreferencesManager. Profile
 * properties are stored with the active profile id as key prefix, global
 * properties without prefix.
 */
public class PreferencesManager {

    public static final MMLog _log = MMLog.Factory.getInstance();

    /**
     * Returned by the int getters for a missing, empty or unparseable value, and taken by the int
     * setters as a request to write null; a stored "-1" therefore reads the same as no value.
     */
    static public final int INVALID_INT = -1;

    /**
     * Trimmed and non-null once the constructor has run; an empty id makes profile keys
     * unprefixed, so they share names with global keys.
     */
    String activeProfileId;
    /**
     * Null when loading failed; then the property getters return null, printProperties returns an
     * empty string and the setters return false without writing.
     */
    PreferenceFileManager prefFileManager;

    AppletParameters parameters;

    /**
     * Copy of the store's dirty flag, refreshed after each reload, write and save; isDirty()
     * returns it only when there is no file manager.
     */
    boolean isDirty;



    /**
     * Constructor using active profile id as parameter
     * 
     * @param activeProfileId
     *            active profile id, taken from the parameters when null
     * @param parameters
     *            applet parameters
     */
    public PreferencesManager(String activeProfileId, AppletParameters parameters) {

        // An explicit id wins over the one in the parameters; the id becomes empty only when
        // neither gives one.
        if (activeProfileId == null && parameters != null) {
            activeProfileId = parameters.getProfileId();
        }

        if (activeProfileId != null) {
            activeProfileId = activeProfileId.trim();
        }

        if (activeProfileId == null) {
            activeProfileId = "";
        }

        this.activeProfileId = activeProfileId;

        // The profile id must be settled before this call, since the file manager is built from
        // it; parameters are not needed yet because reloading does not apply them.
        reloadPreferences();

        if (parameters == null) {
            parameters = new AppletParameters();
        }

        this.parameters = parameters;

        // Runs once the store and the parameters are both in place; a later reloadPreferences does
        // not repeat it.
        applyDefaultFromParameters();
    }



    /**
     * Fills missing global defaults, then syncs the stored subscriber extension with the primary
     * extension from the parameters. Example: stored "1001" and parameter " 1002 " trims to
     * "1002", which differs, so "1002" is written as the subscriber extension and, when the phone
     * number source is the subscriber extension, as the selected extension too. A null or blank
     * primary extension leaves both untouched.
     */
    public synchronized void applyDefaultFromParameters() {

        // Force default properties if missing
        initDefaultPreferences();

        if (parameters == null) {
            return;
        }

        String primaryExtension = parameters.getPrimaryExtension();

        if (primaryExtension != null) {
            primaryExtension = primaryExtension.trim();
        }

        boolean reset = false;

        if (primaryExtension != null && primaryExtension.length() > 0) {

            String pref_extension = getUnityExtension();

            if (pref_extension == null) {

                // Set preference if missing (first time for instance)
                reset = true;

            } else if (!primaryExtension.equals(pref_extension)) {

                // Reset preference if changed
                reset = true;
            }
        }

        if (reset) {
            setUnityExtension(primaryExtension);
            // If the phone number source is the subscriber extension, update the selected extension too
            String activePhoneSource = getActivePhoneNumberSource();
            // The source is compared ignoring case; under any other source the stored selected
            // extension is kept.
            if (activePhoneSource != null
                    && activePhoneSource.equalsIgnoreCase("trap.subscriber.extension")) {
                setTrapExtension(primaryExtension);
            }
        }

        // Override local preferences depending on device support
        if (!DeviceListHelper.isRenderDeviceSupported()) {
            // Reading the device may first copy the global default into the profile; with the
            // global default "local", a machine without render support ends up with "phone" stored
            // for the profile.
            String local_review_device = getActiveReviewDevice();
            if (local_review_device != null && local_review_device.equalsIgnoreCase("local")) {
                setActiveReviewDevice("phone");
            }
        }

        if (!DeviceListHelper.isRecordDeviceSupported()) {
            String local_record_device = getActiveRecordDevice();
            if (local_record_device != null && local_record_device.equalsIgnoreCase("local")) {
                setActiveRecordDevice("phone");
            }
        }
    }



    /**
     * Reads the profile value and, when it is missing, falls back to the global value and copies
     * it into the profile, which marks the store dirty. Once copied, later global changes no
     * longer reach this profile. The other active, local-speed, trap server and trap volume
     * getters follow the same pattern.
     */
    public String getActivePhoneNumberSource() {
        String val = getProfileProperty("active.phone.number.source");
        if (val == null) {
            val = getGlobalProperty("active.phone.number.source");
            if (val != null) {
                setProfileProperty("active.phone.number.source", val);
            }
        }
        return val;
    }



    /**
     * Same value as getTrapExtension, so it falls back to the subscriber extension.
     */
    public String getActivePhoneNumber() {
        return getTrapExtension();
    }



    public String getActivePlaybackPerformance() {
        String val = getProfileProperty("active.playback.performance");
        if (val == null) {
            val = getGlobalProperty("active.playback.performance");
            if (val != null) {
                setProfileProperty("active.playback.performance", val);
            }
        }
        return val;
    }



    public String getActiveReviewDevice() {
        String val = getProfileProperty("active.review.device");
        if (val == null) {
            val = getGlobalProperty("active.review.device");
            if (val != null) {
                setProfileProperty("active.review.device", val);
            }
        }
        return val;
    }



    public String getActiveRecordDevice() {
        String val = getProfileProperty("active.record.device");
        if (val == null) {
            val = getGlobalProperty("active.record.device");
            if (val != null) {
                setProfileProperty("active.record.device", val);
            }
        }
        return val;
    }



    /**
     * Speed has one stored value, the local one; getTrapSpeed and setTrapSpeed route here too.
     */
    public String getActiveSpeed() {
        return getLocalSpeed();
    }



    /**
     * Gives INVALID_INT when no speed is stored or the stored text is not an integer, e.g. "fast".
     */
    public int getActiveSpeedInt() {

        String value_string = getActiveSpeed();

        return parseInt(value_string);
    }



    public String getActiveSpeedSource() {
        String val = getProfileProperty("active.speed.source");
        if (val == null) {
            val = getGlobalProperty("active.speed.source");
            if (val != null) {
                setProfileProperty("active.speed.source", val);
            }
        }
        return val;
    }



    /**
     * Picks where the volume lives by an exact, case-sensitive match on the source: "local" reads
     * the local volume, "phone" reads the trap volume, and any other source names a profile key
     * built as the source plus ".key". For example, source "headset" reads profile key
     * "headset.key", with no global fallback.
     */
    public String getActiveVolume() {

        String source = getActiveVolumeSource();

        // No source, as for a target that is not local, reads the phone's volume, where
        // setActiveVolume stores it.
        if (source == null) {
            return getTrapVolume();
        }

        String val;
        if (source.equals("local")) {
            val = getLocalVolume();
        } else if (source.equals("phone")) {
            val = getTrapVolume();
        } else {
            val = getProfileProperty(source + ".key");
        }

        return val;
    }



    public int getActiveVolumeInt() {

        String value_string = getActiveVolume();

        return parseInt(value_string);
    }



    public String getActiveVolumeSource() {
        String val = getProfileProperty("active.volume.source");
        if (val == null) {
            val = getGlobalProperty("active.volume.source");
            if (val != null) {
                setProfileProperty("active.volume.source", val);
            }
        }
        return val;
    }



    /**
     * Reads the unprefixed key and trims it, so a stored " 500 " comes back as "500"; unlike the
     * profile getters it never writes.
     */
    protected String getGlobalProperty(String key) {

        if (prefFileManager == null) {
            return null;
        }

        String val = prefFileManager.getProperty(key);
        if (val != null) {
            val = val.trim();
        }
        return val;
    }



    /**
     * The profile key and the global key differ: the profile keeps "local.playback.speed" while
     * the global default sits under "playback.speed".
     */
    public String getLocalSpeed() {
        String val = getProfileProperty("local.playback.speed");
        if (val == null) {
            val = getGlobalProperty("playback.speed");
            if (val != null) {
                setProfileProperty("local.playback.speed", val);
            }
        }
        return val;
    }



    /**
     * Shares the global "playback.volume" fallback with getTrapVolume but copies it into a
     * separate profile key, so the two volumes can differ once either one is set.
     */
    public String getLocalVolume() {

        if (prefFileManager == null) {
            return null;
        }

        String val = getProfileProperty("local.playback.volume");
        if (val == null) {
            val = getGlobalProperty("playback.volume");
            if (val != null) {
                setProfileProperty("local.playback.volume", val);
            }
        }
        return val;
    }



    /**
     * Log settings are global only; no profile copy is made.
     */
    public String getLogSystemType() {
        if (prefFileManager == null) {
            return null;
        }

        return getGlobalProperty("log.system.type");
    }



    public String getLogSystemGlobalTraceLevel() {
        if (prefFileManager == null) {
            return null;
        }

        return getGlobalProperty("log.system.trace.global.level");
    }



    /**
     * Returns the profile value only, with no global fallback and no copy.
     */
    public String getPhoneExtension() {
        return getProfileProperty("trap.preferred.phone.extension");
    }



    /**
     * Get a profile property
     * 
     * @param key
     * @return the requested value
     */
    protected String getProfileProperty(String key) {

        if (prefFileManager == null) {
            return null;
        }

        String propertyKey = key;

        // Profile "p1" and key "active.review.device" give "p1-active.review.device"; an empty id
        // reads the bare key, the same one getGlobalProperty reads. Values come back trimmed.
        if (activeProfileId != null && activeProfileId.length() > 0) {
            propertyKey = activeProfileId + "-" + key;
        }

        String val = prefFileManager.getProperty(propertyKey);
        if (val != null) {
            val = val.trim();
        }
        return val;
    }



    /**
     * Falls back to the subscriber extension, not to a global key, and stores that value as the
     * selected extension.
     */
    public String getTrapExtension() {
        String val = getProfileProperty("trap.selected.extension");
        if (val == null) {
            val = getUnityExtension();
            if (val != null) {
                setProfileProperty("trap.selected.extension", val);
            }
        }
        return val;
    }



    public String getTrapServer() {
        String val = getProfileProperty("trap.server.address");
        if (val == null) {
            val = getGlobalProperty("trap.server.address");
            if (val != null) {
                setProfileProperty("trap.server.address", val);
            }
        }
        return val;
    }



    public String getTrapSpeed() {
        return getActiveSpeed();
    }



    public String getTrapVolume() {
        String val = getProfileProperty("trap.playback.volume");
        if (val == null) {
            val = getGlobalProperty("playback.volume");
            if (val != null) {
                setProfileProperty("trap.playback.volume", val);
            }
        }
        return val;
    }



    /**
     * Profile value only; applyDefaultFromParameters keeps it equal to the primary extension from
     * the parameters.
     */
    public String getUnityExtension() {
        return getProfileProperty("trap.subscriber.extension");
    }



    protected void initDefaultPreferences() {

        // These global defaults are only written when missing, so a stored global value is kept.
        setOrResetGlobalDefault("playback.speed", "500");
        setOrResetGlobalDefault("playback.volume", "500");
        setOrResetGlobalDefault("active.record.device", "phone");
        setOrResetGlobalDefault("active.review.device", "local");
        setOrResetGlobalDefault("active.phone.number.source", "trap.subscriber.extension");
        setOrResetGlobalDefault("active.playback.performance", "stream");
        setOrResetGlobalDefault("log.system.type", "mmlog");

        if (getLogSystemGlobalTraceLevel() == null) {
            setOrResetGlobalDefault("log.system.trace.global.level", "WARN");
        }

        // Remove old profile defaults
        if (activeProfileId != null && activeProfileId.length() > 0) {
            // Reached only with a non-empty profile id. With an empty id these keys would be the
            // global "playback.speed" and "playback.volume" defaulted just above, and clearing
            // them would erase those defaults.
            setOrResetProfileDefault("playback.speed", null);
            // These unprefixed profile keys are no longer written; a value left in them is cleared.
            setOrResetProfileDefault("playback.volume", null);
        }
    }



    private void setOrResetGlobalDefault(String key, String value) {
        if (key == null) {
            return;
        }

        // A null value is passed straight to the file manager. A non-null value is written only
        // when missing, so a stored value is kept and does not mark the file dirty.
        if (value == null) {
            setGlobalProperty(key, value);
        } else {

            String oldval = getGlobalProperty(key);

            if (oldval == null) {
                setGlobalProperty(key, value);
            }
        }
    }



    /**
     * Unlike the global variant, this overwrites an existing profile value that differs, so a
     * non-null default is forced rather than only filled in; a null value is passed on as with the
     * global variant.
     */
    private void setOrResetProfileDefault(String key, String value) {
        if (key == null) {
            return;
        }

        if (value == null) {
            setProfileProperty(key, value);
        } else {
            String oldval = getProfileProperty(key);
            if (oldval == null || !oldval.equals(value)) {
                setProfileProperty(key, value);
            }
        }
    }



    /**
     * Prefers the live flag of the file manager; the field serves only when there is no file
     * manager, and every path that leaves it null also sets the field to false.
     */
    public boolean isDirty() {
        if (prefFileManager == null) {
            return isDirty;
        }

        return prefFileManager.isDirty();
    }



    /**
     * Null and empty strings give INVALID_INT without parsing; any parse failure, such as "12a" or
     * "3000000000" (past the int range), also gives INVALID_INT.
     */
    private int parseInt(String value_string) {

        if (value_string == null) {
            return INVALID_INT;
        }

        if (value_string.length() <= 0) {
            return INVALID_INT;
        }

        int value = INVALID_INT;
        try {
            value = Integer.parseInt(value_string);
        } catch (Exception e) {
            value = INVALID_INT;
        }

        return value;
    }



    /**
     * Return the concatenated key = value with break line
     * 
     * @return the properties as text, empty if no preference file manager
     */
    public String printProperties() {

        if (prefFileManager == null) {
            return "";
        }

        return prefFileManager.printProperties();
    }



    /**
     * Reload the preferences from the preferences file
     * 
     * @return true if reload is OK
     */
    public synchronized boolean reloadPreferences() {

        // The old store is cleared and dropped first, so if building the new one throws, the
        // manager is left with no file manager instead of stale values.
        if (prefFileManager != null) {
            prefFileManager.clear();
            prefFileManager = null;
        }

        try {
            // Loads for the current profile id; the defaults and parameter adjustments made by the
            // constructor are not applied again here.
            prefFileManager = new PreferenceFileManager(activeProfileId);
            isDirty = prefFileManager.isDirty();

            if (_log.isDebugEnabled()) {
                _log.debug(getClass().getName() + "::reloadPreferences - Loaded Properties: " + printProperties());
            }

            return true;

        } catch (Exception e) {
            _log.error(getClass().getName() + "::reloadPreferences() - Failed to obtain Preference File Manager", e);
        }

        // Reached only after a failure, with the file manager still null.
        isDirty = false;
        return false;
    }



    /**
     * Save the preferences to the preference file
     * 
     * @return true if save is OK
     */
    public synchronized boolean savePreferences() {

        // With no file manager nothing can be stored, and the flag is reset.
        if (prefFileManager == null) {
            isDirty = false;
            return false;
        }

        if (_log.isDebugEnabled()) {
            _log.debug(getClass().getName() + "::savePreferences - To save Properties: " + printProperties());
        }

        // The dirty flag is read back from the file manager after storing rather than cleared
        // here, so the store decides whether it is clean.
        prefFileManager.storeProperties();
        isDirty = prefFileManager.isDirty();

        return true;
    }



    public void setActivePlaybackPerformance(String value) {
        setProfileProperty("active.playback.performance", value);
    }



    public void setActivePhoneNumberSource(String value) {
        setProfileProperty("active.phone.number.source", value);
    }



    public void setActiveRecordDevice(String value) {
        setProfileProperty("active.record.device", value);
    }



    public void setActiveReviewDevice(String value) {
        setProfileProperty("active.review.device", value);
    }



    public void setActiveSpeed(String value) {
        setLocalSpeed(value);
    }



    public void setActiveSpeed(int value) {

        // INVALID_INT is written as null rather than "-1", matching getActiveSpeedInt, which
        // reports a missing value as INVALID_INT.
        if (value == INVALID_INT) {
            setActiveSpeed((String) null);
            return;
        }

        setActiveSpeed(Integer.toString(value));
    }



    public void setActiveSpeedSource(String value) {
        setProfileProperty("active.speed.source", value);
    }



    public void setActiveVolume(String value) {

        String source = getActiveVolumeSource();

        if (source == null) {
            // Without a volume source the value goes to the phone's volume, which getActiveVolume
            // reads back then.
            setTrapVolume(value);
            return;
        }

        // Routes by source just as getActiveVolume does, so a value written here is read back
        // there while the source is unchanged; changing the source in between makes
        // getActiveVolume read a different key.
        if (source.equals("local")) {
            setLocalVolume(value);
        } else if (source.equals("phone")) {
            setTrapVolume(value);
        } else {
            setProfileProperty(source + ".key", value);
        }
    }



    public void setActiveVolume(int value) {

        // As with speed, INVALID_INT writes null to whichever key the current source selects.
        if (value == INVALID_INT) {
            setActiveVolume((String) null);
            return;
        }

        setActiveVolume(Integer.toString(value));
    }



    public void setActiveVolumeSource(String value) {
        setProfileProperty("active.volume.source", value);
    }



    /**
     * Set a global property
     * 
     * @param key
     * @param value
     * @return false if there is no preference file manager
     */
    protected synchronized boolean setGlobalProperty(String key, String value) {

        if (prefFileManager == null) {
            return false;
        }

        prefFileManager.setProperty(key, value);
        // Returns true once the value is handed to the file manager, whether or not the stored
        // value changed.
        isDirty = prefFileManager.isDirty();

        return true;
    }



    public void setLocalSpeed(String value) {
        setProfileProperty("local.playback.speed", value);
    }



    public void setLocalVolume(String value) {
        setProfileProperty("local.playback.volume", value);
    }



    public void setPhoneExtension(String value) {
        setProfileProperty("trap.preferred.phone.extension", value);
    }



    /**
     * Set a profile property
     * 
     * @param key
     * @param value
     * @return false if there is no preference file manager
     */
    protected synchronized boolean setProfileProperty(String key, String value) {

        // Logs the bare key and value on entry; with no file manager, a warning is logged and
        // nothing is written.
        if (_log.isInfoEnabled()) {
            _log.info(getClass().getName() + "::setProfileProperty - in - Profile: " + activeProfileId + ", Key: " + key
                    + ", Value: " + value);
        }

        if (prefFileManager == null) {
            _log.warn(getClass().getName() + "::setProfileProperty - out - Missing Preference File Manager - Profile: "
                    + activeProfileId + ", Key: " + key + ", Value: " + value);
            return false;
        }

        String propertyKey = key;

        // The prefix must be built exactly as in getProfileProperty, or values written here would
        // not be found when read.
        if (activeProfileId != null && activeProfileId.length() > 0) {
            propertyKey = activeProfileId + "-" + key;
        }

        prefFileManager.setProperty(propertyKey, value);
        isDirty = prefFileManager.isDirty();

        if (_log.isInfoEnabled()) {
            _log.info(getClass().getName() + "::setProfileProperty - out - Value Setted - isDirty: " + isDirty
                    + ", Profile: " + activeProfileId + ", Key: " + propertyKey + ", Value: " + value);
        }

        return true;
    }



    public void setTrapExtension(String value) {
        setProfileProperty("trap.selected.extension", value);
    }



    /**
     * Trap speed has no key of its own; this writes the local speed.
     */
    public void setTrapSpeed(String value) {
        setActiveSpeed(value);
    }



    /**
     * Writes only the trap volume key; the local volume is set separately, even though both
     * default from the same global value.
     */
    public void setTrapVolume(String value) {
        setProfileProperty("trap.playback.volume", value);
    }



    public void setUnityExtension(String value) {
        setProfileProperty("trap.subscriber.extension", value);
    }

}
