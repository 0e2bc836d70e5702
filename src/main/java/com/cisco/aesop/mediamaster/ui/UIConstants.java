/*
 * Shared string constants, grouped as follows. UI type ids are matched case-insensitively by
 * UIController.createUIController to pick a controller. Request ids name UI operations, settings
 * and device choices, and group ids name panels and menus. The nested LookAndFeel interface holds
 * icon resource paths. Because they are interface fields, all are implicitly public static final,
 * and an implementing class can use them unqualified.
 */
package com.cisco.aesop.mediamaster.ui;

public interface UIConstants {

	// //////////////////////////////////////
	//
	// UI Recorder Types - Defines
	//
	// //////////////////////////////////////

	public static final String UI_TYPE_HIDDEN = "hidden";

	/**
	 * createUIController gives it the player's controller.
	 */
	public static final String UI_TYPE_PLAYITEM = "playItem";

	/**
	 * createUIController maps both this type and UI_TYPE_PLAYITEM to a RecorderUIController.
	 */
	public static final String UI_TYPE_PLAYER = "player";

	/**
	 * Besides naming a type, this is the default used by createUIController and
	 * UIFactory.createUIManager when they get a null or blank type.
	 */
	public static final String UI_TYPE_RECORDER = "recorder";

	/**
	 * This type also gets a RecorderUIController from createUIController.
	 */
	public static final String UI_TYPE_RECORDITEM = "recordItem";

	// ///////////////////////////////////////////
	//
	// UI Request Constants - Defines
	//
	// ///////////////////////////////////////////

	public static final String REQ_UI_FORWARD_SEEK = "forwardSeek";

	public static final String REQ_UI_FORWARD_STEP = "forwardStep";

	public static final String REQ_UI_HELP_MENU = "helpMenu";

	public static final String REQ_UI_LOUD = "maxVolume";

	public static final String REQ_UI_MUTE = "muteVolume";

	public static final String REQ_UI_OPTIONS_MENU = "optionsMenu";

	public static final String REQ_UI_PAUSE = "pauseOp";

	public static final String REQ_UI_PLAY = "playOp";

	public static final String REQ_UI_POSITION = "repositionOp";

	public static final String REQ_UI_RECORD = "recordOp";

	public static final String REQ_UI_DISCARD = "discardOp";

	public static final String REQ_UI_REVIEW = "reviewOp";

	public static final String REQ_UI_REWIND_SEEK = "backwardSeek";

	public static final String REQ_UI_REWIND_STEP = "backwardStep";

	public static final String REQ_UI_SPEED = "speedOp";

	public static final String REQ_UI_STOP = "stopOp";

	public static final String REQ_UI_VOLUME = "volumeOp";

	public static final String REQ_UI_TRAP_SETTINGS = "trapSettings";

	public static final String REQ_UI_PLAY_AND_RECORD_SETTINGS = "playbackAndRecordingSettings";

	/**
	 * These four ids come in pairs, one for playback and one for capture, each with a phone form
	 * and a local form; the two select ids below cover device choice for each direction.
	 */
	public static final String REQ_UI_PLAY_DEVICE_PHONE = "trap-playback";

	public static final String REQ_UI_PLAY_DEVICE_LOCAL = "local-playback";

	public static final String REQ_UI_CAPT_DEVICE_PHONE = "trap-capture";

	public static final String REQ_UI_CAPT_DEVICE_LOCAL = "local-capture";

	public static final String REQ_UI_PLAY_DEVICE_SELECT = "device-select-for-playback";

	public static final String REQ_UI_CAPT_DEVICE_SELECT = "device-select-for-capture";

	/**
	 * The menu request ids use dotted keys, unlike the camel-case operation ids above.
	 */
	public static final String REQ_UI_MENU_FILE_SAVEAS = "menu.file.saveas";

	public static final String REQ_UI_MENU_FILE_OPEN = "menu.file.open";

	public static final String REQ_UI_MENU_HELP_ABOUT = "menu.help.about";

	public static final String REQ_UI_MENU_HELP_HELP = "menu.help.help";

	// ///////////////////////////////////
	//
	// UI Group Constants - Defines
	//
	// ///////////////////////////////////

	public static final String UI_GRP_ACTIVE_DEVICE = "active.device.panel.id";

	/**
	 * Every group id ends in ".id", which keeps these strings apart from the request ids.
	 */
	public static final String UI_GRP_CONTROLS = "controls.panel.id";

	public static final String UI_GRP_DOWNLOAD = "download.panel.id";

	public static final String UI_GRP_HELP = "help.menu.id";

	public static final String UI_GRP_OPTIONS = "options.menu.id";

	public static final String UI_GRP_FILE_OPS = "file.ops.id";

	public static final String UI_GRP_PROGRESS = "progress.panel.id";

	public static final String UI_GRP_RECORD_DEVICE = "record.device.panel.id";

	public static final String UI_GRP_RENDER_DEVICE = "render.device.panel.id";

	public static final String UI_GRP_SPEED = "speed.panel.id";

	public static final String UI_GRP_STATUS = "status.panel.id";

	public static final String UI_GRP_UPLOAD = "upload.panel.id";

	public static final String UI_GRP_VOLUME = "volume.panel.id";

	// /////////////////////////////////////////////////////
	//
	// UI L&F - Constants
	//
	// /////////////////////////////////////////////////////

	public static interface LookAndFeel {

		/**
		 * This is a relative, slash-separated path with a trailing slash, so a folder name can be
		 * appended directly.
		 */
		public static final String ICONS_PATH_BASE = "com/cisco/aesop/mediamaster/ui/icons/";

		public static final String ICONS_GIF_FOLDER = "gif/";

		public static final String ICONS_JPG_FOLDER = "jpg/";

		/**
		 * This resolves to "com/cisco/aesop/mediamaster/ui/icons/gif/"; the JPG folder is not part
		 * of it.
		 */
		public static final String ICONS_PATH = ICONS_PATH_BASE
				+ ICONS_GIF_FOLDER;
	}
}
