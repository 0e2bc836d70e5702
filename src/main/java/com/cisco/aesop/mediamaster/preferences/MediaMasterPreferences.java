package com.cisco.aesop.mediamaster.preferences;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * A Properties table with a profile id and a header line. The parent is also the defaults table,
 * so lookups that miss here fall through to it.
 */
public class MediaMasterPreferences extends Properties {

	public static final String MM_PREF_VERSION = "mm-conf-version";
	public static final String MM_PREF_CREATOR = "mm-conf-creator";
	public static final String MM_PREF_CREATOR_ID = "mm-conf-creator-id";
	public static final String MM_PREF_CREATE_DATE = "mm-conf-created-on";


	protected String profileId;
	protected String headerLine;

	protected MediaMasterPreferences child;
	protected MediaMasterPreferences parent;


	protected static final String DEFAULT_HEADLINE = "MediaMaster System Configuration and Management Properties";

	
	
	
	/**
	 * Creates an empty property list with no default values.
	 */
	public MediaMasterPreferences() {
		super();
		profileId = "";
		child = null;
		parent = null;
		headerLine = DEFAULT_HEADLINE;
	}

	/**
	 * Creates a property list with the given profile id and fills in the
	 * initial default values.
	 */
	public MediaMasterPreferences(String profileId) {
		super();
		if(profileId == null) profileId = "";
		this.profileId = profileId;

		child = null;
		parent = null;
		headerLine = DEFAULT_HEADLINE;

		initDefaults();

	}

	/**
	 * Creates a property list that uses 'defaultsTable' as its defaults and
	 * registers itself as the child of that table. The defaults are not
	 * copied, so later changes to 'defaultsTable' are visible through this
	 * list's lookups.
	 */
	public MediaMasterPreferences(MediaMasterPreferences defaultsTable) {
		super(defaultsTable);
		child = null;
		parent = defaultsTable;

		if(parent == null) {
			profileId = "";
		}
		else {
			profileId = parent.getProfileId();
			// The parent keeps only one child, so a second table built on the same parent replaces
			// the first in the chain.
			parent.setChild(this);
		}
	
		headerLine = DEFAULT_HEADLINE;

		initDefaults();
	}


	/**
	 * This method sets the default values for the collection of properties
	 */
	public void initDefaults() {
		String temp;


		temp = getProperty(MM_PREF_VERSION);
		if(temp == null || temp.length() <= 0) {
			setProperty(MM_PREF_VERSION, "0.0.0.0"); 

		}

		temp = getProperty(MM_PREF_CREATOR);
		if(temp == null || temp.length() <= 0) {
			// Falls back to the profile id when user.name is not set.
			setProperty(MM_PREF_CREATOR, System.getProperty("user.name", profileId)); 

		}

		temp = getProperty(MM_PREF_CREATOR_ID);
		if(temp == null || temp.length() <= 0) {
			setProperty(MM_PREF_CREATOR_ID, profileId); 

		}

		temp = getProperty(MM_PREF_CREATE_DATE);
		if(temp == null || temp.length() <= 0) {
	    	// A fixed English/US locale keeps the date text independent of the default locale.
	    	Locale currentLocale = new Locale(Locale.ENGLISH.getLanguage(), Locale.US.getCountry());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS zzzz", currentLocale);
			Date currentTime = new Date();
			String dateString = formatter.format(currentTime);
			setProperty(MM_PREF_CREATE_DATE, dateString);

		}

	}

	
	
	
	public MediaMasterPreferences getChild() {
		return child;
	}

	public void setChild(MediaMasterPreferences val) {
		child = val;
	}

	public String getHeaderLine() {
		return headerLine;
	}

	public MediaMasterPreferences getParent() {
		return parent;
	}

	public void setParent(MediaMasterPreferences val) {
		parent = val;
	}

	public String getProfileId() {
		return profileId;
	}

	public void store(OutputStream out) throws IOException {
	    super.store(out, headerLine);
	} 


}
