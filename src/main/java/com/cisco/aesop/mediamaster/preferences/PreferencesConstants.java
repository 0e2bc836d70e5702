/*
 * Names the keys stored in the preferences file and the fixed values some of those keys take.
 * Source and device keys take "local" or "phone", and playback performance takes "stream" or
 * "download".
 */
package com.cisco.aesop.mediamaster.preferences;

public interface PreferencesConstants {
    /**
     * The types of sources or destinations for data transfer.
     */
    public static final String LOCAL_VALUE    = "local";
    public static final String PHONE_VALUE    = "phone";

    public static final String STREAM_VALUE    = "stream";
    public static final String DOWNLOAD_VALUE    = "download";

	/**
	 * The following enumeration lists the constants that are used as  keys to some properties saved 
	 * in the preference file
	 */


	public static final String SPEED_KEY = "playback.speed";
	public static final String VOLUME_KEY = "playback.volume";

	public static final String LOGSYSTEM_PREFIX = "log.system";

	/**
	 * Resolves to "log.system.type"; the level key below resolves to
	 * "log.system.trace.global.level".
	 */
	public static final String LOGSYSTEM_TYPE_KEY = LOGSYSTEM_PREFIX + ".type";
	public static final String LOGSYSTEM_LEVEL_KEY = LOGSYSTEM_PREFIX + ".trace.global.level";

	/**
	 * Each trap.* key differs from its local.* counterpart, so speed and volume are stored
	 * separately for each.
	 */
	public static final String TRAP_SPEED_KEY = "trap.playback.speed";
	public static final String TRAP_VOLUME_KEY = "trap.playback.volume";
	public static final String TRAP_SERVER_KEY = "trap.server.address";
	public static final String TRAP_EXTENSION_KEY = "trap.selected.extension";
	public static final String UNITY_EXTENSION_KEY = "trap.subscriber.extension";
	public static final String PHONE_EXTENSION_KEY = "trap.preferred.phone.extension";

	public static final String LOCAL_SPEED_KEY = "local.playback.speed";
	public static final String LOCAL_VOLUME_KEY = "local.playback.volume";
	public static final String LOCAL_REVIEW_MIXER = "local.review.mixer";
	public static final String LOCAL_RECORD_MIXER = "local.record.mixer";


	public static final String ACTIVE_REVIEW_DEVICE_KEY = "active.review.device";
	public static final String ACTIVE_RECORD_DEVICE_KEY = "active.record.device";

	/**
	 * These are aliases of the shared values, so the stored text for a device choice is exactly
	 * "local" or "phone".
	 */
	public static final String ACTIVE_DEVICE_LOCAL = LOCAL_VALUE;
	public static final String ACTIVE_DEVICE_PHONE = PHONE_VALUE;

	public static final String ACTIVE_VOLUME_SRC_KEY = "active.volume.source";

	public static final String ACTIVE_VOLUME_LOCAL = LOCAL_VALUE;
	public static final String ACTIVE_VOLUME_PHONE = PHONE_VALUE;

	public static final String ACTIVE_SPEED_SRC_KEY = "active.speed.source";

	public static final String ACTIVE_SPEED_LOCAL = LOCAL_VALUE;
	public static final String ACTIVE_SPEED_PHONE = PHONE_VALUE;

	public static final String ACTIVE_PHONE_NUMBER_SRC_KEY = "active.phone.number.source";
	/**
	 * A value for the phone number source key that means no source is chosen.
	 */
	public static final String ACTIVE_PHONE_NUMBER_NONE = "no.source.selected";

	/**
	 * These two values are themselves key names, so the source setting stores
	 * "trap.subscriber.extension" or "trap.preferred.phone.extension" as its value.
	 */
	public static final String ACTIVE_PHONE_NUMBER_UNITY = UNITY_EXTENSION_KEY;
	public static final String ACTIVE_PHONE_NUMBER_OTHER = PHONE_EXTENSION_KEY;


	public static final String ACTIVE_PLAYBACK_PERFORMANCE_KEY = "active.playback.performance";

	/**
	 * Values for ACTIVE_PLAYBACK_PERFORMANCE_KEY, stored as "stream" or "download".
	 */
	public static final String ACTIVE_PLAYBACK_PERFORMANCE_STREAM = STREAM_VALUE;
	public static final String ACTIVE_PLAYBACK_PERFORMANCE_DOWNLOAD = DOWNLOAD_VALUE;

}
