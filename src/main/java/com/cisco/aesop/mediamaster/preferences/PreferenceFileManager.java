/*
 * Keeps user preferences in one properties file under the user's home folder. When no file exists,
 * it creates the folders and a file of default values, then loads it. Loaded tables are cached in
 * a static map keyed by file path, so every instance pointing at the same path shares one
 * Properties object and sees the others' changes. setProperty marks the table dirty, and
 * storeProperties writes the whole table back and clears the flag. The constructor runs
 * createNewFile before loadProperties so that a first run loads the freshly written defaults.
 */
package com.cisco.aesop.mediamaster.preferences;

import com.cisco.aesop.mediamaster.MMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The object to maintain preference information between invocations.
 */
public class PreferenceFileManager {

    public static final MMLog _log = MMLog.Factory.getInstance();

	public static final String CISCO_UNITY_FOLDER_PATH = ".cisco/unity/";
	public static final String MEDIAMASTER_FOLDER_PATH = "mediamaster/";
	public static final String MEDIAMASTER_CONF_PREFIX = "mm";
	public static final String MEDIAMASTER_CONF_SUFFIX = ".properties";

	/**
	 * Static and unsynchronized; an entry is added only after a load succeeds.
	 */
	private static Map propertiesFileMap = new HashMap();

	protected Properties props;
	protected File prefFile;
	protected String profileId;
	protected String userHomePath;
	protected String targetFileName;
	/**
	 * Set once a value changes or a new file is being written; cleared after a successful store.
	 */
	protected boolean isDirty;

	public PreferenceFileManager() {
		this((String)null);
	}

	public PreferenceFileManager(String profileId) {
		super();
	    
	    // A null profile id falls back to the user.name system property, or "" if it is unset; the
	    // id is used in the default values written to a new file.
	    if(profileId == null) {
		    profileId = System.getProperty("user.name", "");
	    }
	    
	    this.profileId = profileId;

		// The base path is the user's home folder, and the profile id plays no part in it. Every
		// profile therefore uses the same file, for example
		// "<user.home>/.cisco/unity/mediamaster/mm.properties" where the separator is "/".
		userHomePath = System.getProperty("user.home");
		
		
        targetFileName = new String(userHomePath + java.io.File.separator
        		                + CISCO_UNITY_FOLDER_PATH
        		                + MEDIAMASTER_FOLDER_PATH
        		                + MEDIAMASTER_CONF_PREFIX
        		                + MEDIAMASTER_CONF_SUFFIX);
        
		prefFile = new File(targetFileName);
		createNewFile();
		loadProperties();
        
	}


	
	/**
	 * Does nothing when the file exists. Otherwise it creates missing parent folders, creates the
	 * empty file, and writes a fresh MediaMasterPreferences table seeded with defaults for this
	 * profile id, following its child chain.
	 */
	protected void createNewFile() {

		if(prefFile == null) {
			return;
		}
		if(prefFile.exists()) {	
			return;
		}
		
		int propertiesCount = 0;
		int exceptionCount = 0;

		try {
			File parentFile = prefFile.getParentFile();
			if(parentFile != null) {
				if(_log.isInfoEnabled()) {
					_log.info(getClass().getName() + "::createNewFile() - " 
							+ "Parent Folder path: "
							+ parentFile.getPath());
				}
				if(!parentFile.exists()) {
					parentFile.mkdirs();
				}
			}
			else {
				_log.warn(getClass().getName() + "::createNewFile() - " 
						+ "Missing parent directory/folder descriptor: "
						+ prefFile.getPath()
						);
			}
		}
		catch(Exception e) {
			_log.error(getClass().getName() + "::createNewFile() - out - " 
					+ "Failed to create parent directory/folder path: "
					+ prefFile.getParent()
					+ ", for file: "
					+ prefFile
					, e);
			return;
		}

		try {
			// A false result means the file appeared in the meantime, so it is left untouched.
			if(!prefFile.createNewFile()) {
				return;
			}
		}
		catch(Exception e) {
			_log.error(getClass().getName() + "::createNewfile() - out - " 
					+ "Failed to create file: "
					+ prefFile
					, e);
			return;
		}
		
		MediaMasterPreferences initPreferenceTable = new MediaMasterPreferences(profileId);

		isDirty = true;

		try { 
			MediaMasterPreferences pt;
			OutputStream out = new FileOutputStream(prefFile);
		
			// A new table built from a profile id has no child, so this loop normally stores a
			// single table.
			for ( pt = initPreferenceTable; pt != null; pt = pt.getChild() ) {
				try {
					propertiesCount++;
					pt.store( out );
				} catch ( Exception e ) {
					e.printStackTrace();
					exceptionCount++;
				}
			} 
			// The flag clears when at least one table was stored: one table with no failure gives
			// 0 exceptions and clears it, while one table that failed (1 of 1) leaves it true.
			if(exceptionCount == 0) {
		        isDirty = false;
			}
			else if(propertiesCount > exceptionCount) {
		        isDirty = false;
			}

			else {
		        isDirty = true;
			}

			out.flush();
			out.close();
			
		}
		catch(Exception e) {
			_log.error(getClass().getName() + "::createNewfile() - out - " 
					+ "Failed to initialize file: "
					+ prefFile
					, e);
		}
		return;

	}



	public String getProfileId() {
		return profileId;
	}

	public boolean isDirty() {
		return isDirty;
	}

	protected void loadProperties() {

		if(prefFile == null) {
			return;
		}

		if(!prefFile.exists()) {
			createNewFile();
		}

		if(!prefFile.exists()) {
			_log.error(getClass().getName() + "::loadProperties() - out - " 
					+ "Preference file is missing."
					);
			return;
		}

		// A table already loaded for this path is reused instead of reading the file again.
		props = (MediaMasterPreferences) propertiesFileMap.get(targetFileName);
		if(props != null) {
			return;
		}
		

		// If the load fails, this empty table stays in use for this instance but is not cached, so
		// the next instance tries to load again.
		props = new MediaMasterPreferences();
		FileInputStream in = null;
		try { 
		  in = new FileInputStream(prefFile);
		  props.load(in);
		  propertiesFileMap.put(targetFileName, props);
		}
		catch(Exception e) {
			_log.error(getClass().getName() + "::loadProperties() - out - " 
					+ "Error while loading local preferences."
					, e);		    	
	    }
		finally {
			if(in != null) {
				try {
					in.close();
				}
				catch(Exception e) {
				}
			}
		}
	    
	}


	/**
	 * Associates a property with the specified name; a null value removes it.
	 */
	public void setProperty(String name, String value) {
		// Before any load has succeeded, a plain Properties is made here; it is not put in the
		// shared map.
		if( props == null ) {
			props = new Properties();
		}
		
		if( value != null ) {
			props.setProperty(name, value);
			isDirty = true;
		}
		else if( props.remove(name) != null ) {
			isDirty = true;
		}
	}

	/**
	 * Returns the property that was registered with the specified name, or
	 * null if no property is registered.
	 */
	public String getProperty(String name) {
		
		if( props == null ) {
			return null;
		}
		
		return props.getProperty(name);
	}

	/**
	 * Returns the property that was registered with the specified name, or
	 * defaultValue if no property is registered.
	 */
	public String getProperty(String name, String defaultValue) {

		if( props == null ) {
			return defaultValue;
		}
		
		return props.getProperty(name, defaultValue);
	}

	/**
	 * Writes the contents of the property list to the preference file.
	 */
	public void storeProperties() {

		if( props == null ) {
			return;
		}
		if( prefFile == null ) {
			return;
		}

		if(!prefFile.exists()) {	
			createNewFile();
		}

		if(!prefFile.exists()) {
			_log.warn(getClass().getName() + "::storeProperties() - out - " 
					+ "Preference file is missing."
					);
			return;
		}
		
		try {
			FileOutputStream out = new FileOutputStream(prefFile);
			// The whole file is overwritten with the current contents; a null comment means only
			// the timestamp line is written, not the header line of MediaMasterPreferences.
			props.store(out, null);
			//	Clear the dirty flag
			isDirty = false;
			out.close();
		}
		
		catch(Exception e) {
			_log.error(getClass().getName() + "::storeProperties() - out - " 
					+ "Storing preference to file failed: "
					+ e.getMessage()
					, e);
		}
		return;
	}

	/**
	 * Returns contents of the property list as a printable string.
	 */
	public String printProperties() {

		if( props == null ) {
			return null;
		}
		return props.toString();
	}
	
	/**
	 * Clears the loaded properties and detaches the preference file.
	 */
	public void clear() {
		// props may be the shared cached object, so clearing it also empties the table seen by
		// other instances for the same file; with prefFile null, later loads and stores return
		// without touching disk.
		isDirty = false;
		if( props != null ) {
			props.clear();
		}
		if( prefFile != null ) {
			prefFile = null;
		}
	}
	
}
