/*
 * Display data for one selectable device: an id, a full name, a short name, a description and
 * whether the device is local. The texts are either given directly or read from a resource bundle
 * under a key base. UIController's getRenderDevices and getRecordDevices return arrays of this
 * type.
 */
package com.cisco.aesop.mediamaster.ui;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;

public class UIDevice {

	public static final String RESOURCES_DEVICE_BASE_KEY = "gui.device.";
	/**
	 * The suffixes are appended to a caller-given key base; for example, "gui.device.x" yields
	 * "gui.device.x.name", "gui.device.x.name.short" and "gui.device.x.description".
	 */
	public static final String RESOURCES_NAME_SUFFIX = ".name";
	public static final String RESOURCES_NAME_SMALL_SUFFIX = ".name.short";
	public static final String RESOURCES_DESCRIPTION_SUFFIX = ".description";

	protected String id;

	protected String name;

	protected String nameShort;

	protected String description;

	protected boolean isLocal;

	public UIDevice(String id, String name, String nameShort,
			String description) {
		init(id, name, nameShort, description, false);
	}

	/**
	 * A null bundle falls back to the shared instance. The key base is used as given, without
	 * RESOURCES_DEVICE_BASE_KEY being prepended, so a missing key leaves that text as whatever
	 * getString returns.
	 */
	public UIDevice(String id, String resourceKeyBase, boolean isLocal,
			MediaMasterResourceBundle resources) {

		if (resources == null) {
			resources = MediaMasterResourceBundle.getInstance();
		}

		String name =
			resources.getString(resourceKeyBase + RESOURCES_NAME_SUFFIX);
		String nameShort =
			resources.getString(resourceKeyBase + RESOURCES_NAME_SMALL_SUFFIX);
		String description =
			resources.getString(resourceKeyBase + RESOURCES_DESCRIPTION_SUFFIX);

		init(id, name, nameShort, description, isLocal);
	}

	/**
	 * The four-argument constructor sets isLocal to false, and the next line then overwrites it.
	 */
	public UIDevice(String id, String name, String nameShort,
			String description, boolean isLocal) {
		this(id, name, nameShort, description);
		this.isLocal = isLocal;
	}

	protected void init(String id, String name, String nameShort,
			String description, boolean isLocal) {
		this.id = id;
		this.name = name;
		this.nameShort = nameShort;
		this.description = description;
		this.isLocal = isLocal;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return nameShort;
	}

	public String getDescription() {
		return description;
	}

	public boolean isLocal() {
		return isLocal;
	}
}
