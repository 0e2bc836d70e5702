package com.cisco.aesop.entity.user;

import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.dbclient.Debug;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.DBRegister;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Remote user entity whose attributes are stored in the users table.
 * The constructors taking only id and type, or id, type and a create flag,
 * populate the attributes from the database; the create flag marks a user
 * that is still to be inserted into the database.
 */
public class RemoteUser extends UserImpl implements AesopConstants, AesopError
{
	transient Database db = null; // instance to execute database queries
	private String givenName = null;
	private String displayName = null;
	private String surName = null;
	private String keyPadMap = null;
	private String locationId = null;
	private boolean create = false; // indicates if user is to be created in DB
	private long accessTime = 0; //the last accessed time stamp for cached Users.
	private byte[] spokenName = null; //locally held spoken name
	HashMap hmap;

	//Location Information cached for remote users
	private String cachedLocationPhonePrefix;
	private String cachedLocationDomain;

	// Tracing handle.
	private static int traceHandle =
		atraceLog.sysdb_lkup(T_ENTITYMANAGER, T_REMOTE_USER);

	private static int T_GET_ATTR		   = 1;
	private static int T_SET_ATTR		   = 1 << 1;
	private static int T_GET_ALL_ATTRS	   = 1 << 2;
	private static int T_SET_ALL_ATTRS	   = 1 << 3;
	private static int T_DELETE			   = 1 << 4;
	private static int T_VALIDATE		   = 1 << 5;
	private static int T_REFRESH		   = 1 << 6;
	private static int T_GET_SPOKEN_NAME		   = 1 << 7;
	private static int T_SET_SPOKEN_NAME           = 1 << 8;
	private static int T_RELEASE		   = 1 << 9;

	private static int M_GET_ATTR		   = 1;
	private static int M_SET_ATTR		   = 2;
	private static int M_DELETE		   = 3;
	private static int M_REFRESH		   = 4;
	private static int M_SET_ALL_ATTRS	   = 5;
	private static int M_QUERY			   = 6;
	private static int M_KEYPADMAP			   = 7;
	private static int M_VALIDATE			   = 8;
	private static int M_SPOKEN_NAME =9;
	private static int M_GET_ALL_ATTRS =10;
	private static int M_RELEASE			= 11;

	private static final int MAX_LOCATION_ID_LENGTH = 7;

	protected RemoteUser(String id, int type) {
		super(id, type);
		// populate the attributes
		getAllAttributes();
	}
	protected RemoteUser(String id, int type,boolean create) {
		super(id, type);
		this.create=create;
		// Populate the attributes of the objects if it exists in the database
		getAllAttributes();
	}
	protected RemoteUser(String id, int type, int dummy) {
		super(id, type);
	}

	/**
	 * Method to get type of the remote user.
	 * @return type of the entity
	 */
	public int getType() {
		return this.type;
	}
	/**
	 * Returns the ID of the Remote User.
	 * @return unique ID of the entity
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * Method to get the common name attribute of the remote user.
	 * @return common name attribute of the remote user
	 */
	public String getCommonName() {
		if ( this.commonName == null ) {
			return "";
		}
		return this.commonName;
	}
	/**
	 * Method to get the given name attribute of the remote user.
	 * @return given name attribute of the remote user
	 */
	public String getGivenName() {
		if ( this.givenName == null ) {
			return "";
		}
		return this.givenName;
	}
	/**
	 * Gets the displayName attribute of the remote user.
	 *
	 * @return displayName of the remote user, or an empty string if not set
	 */
	public String getDisplayName() {
		if ( this.displayName == null ) {
			return "";
		}
		return this.displayName;
	}
	/**
	 * Gets the surName attribute of the remote user.
	 *
	 * @return surName of the remote user, or an empty string if not set
	 */
	public String getSurName() {
		if ( this.surName == null ) {
			return "";
		}
		return this.surName;
	}
	/**
	 * Gets the description attribute of the remote user, which is its common name.
	 *
	 * @return description of the remote user, or an empty string if not set
	 */
	public String getDescription() {
		if ( this.commonName == null ) {
			return "";
		}
		return this.commonName;
	}
	/**
	 * Gets the primaryExtension attribute of the remote user.
	 *
	 * @return primaryExtension of the remote user, or an empty string if not set
	 */
	public String getPrimaryExtension() {
		if ( this.primaryExtension == null ) {
			return "";
		}
		return this.primaryExtension;
	}
	/**
	 * Gets the keypad mapping attribute of the remote user.
	 *
	 * @return keypad mapping of the remote user, or an empty string if not set
	 */
	public String getKeyPadMapping() {
		if ( this.keyPadMap == null ) {
			return "";
		}
		return this.keyPadMap;
	}

	/**
	 * Method to get the spoken name attribute for the remote user.
	 *
	 * @return spoken name bytes of the remote user
	 * @throws AesopEntityException
	 */
	public byte[] getSpokenName() throws AesopEntityException 
	{
		byte[] spoken_name = null;
		ResultSet result = null;

		if ( atraceLog.if_trace(this.traceHandle, this.T_GET_SPOKEN_NAME) ) {
			atraceLog.log_str(this.traceHandle, "spokenName for " + this.getId(), this.M_SPOKEN_NAME);
		}

		// type 2048 users keep the spoken name locally
		if (type == 2048){
			if( UserHelper.isCacheEnabled()){
				return spokenName;
			} else {
				return null;
			}
		}

		try {
			this.db = Database.getObject(DBRegister.getDBHandle());
			String userid = this.getId();
			result = db.query("SELECT spokenName FROM users " + "WHERE uid = '" + quoteMetaChars(userid) + "';");
			if ( result != null ) {
				if ( result.next() ) {
					spoken_name = result.getBytes(1);
				}
			}

		} catch (com.cisco.aesop.dbclient.DBException d) {
			if ( atraceLog.if_trace(this.traceHandle, this.T_GET_SPOKEN_NAME) ) {
				atraceLog.log_str(this.traceHandle, "DBException while retrieving spoken name: " + d.getMessage(), this.M_SPOKEN_NAME);
			}
			throw new AesopEntityException(DATABASE_ERROR, "Error getting spoken name : " + d.getMessage());
		} catch (SQLException sq) {
			if ( atraceLog.if_trace(this.traceHandle,T_GET_SPOKEN_NAME) ) {
				atraceLog.log_str(this.traceHandle, "SQL Exception while retrieving spoken name: " + sq.getMessage(), this.M_SPOKEN_NAME);
			}
			throw new AesopEntityException(DATABASE_ERROR, "Error getting spoken name : " + sq.getMessage());
		} finally {
			Database.freeObject(this.db);
		}
		return spoken_name;
	}

	/**
	 * Does the user have a spoken name associated with them in the database?
	 *
	 * @return TRUE if spoken name is present and FALSE otherwise
	 * @throws AesopEntityException
	 */
	public boolean hasSpokenName() throws AesopEntityException {
		ResultSet result = null;
		boolean value = false;

		if ( atraceLog.if_trace(this.traceHandle, this.T_GET_SPOKEN_NAME) ) {
			atraceLog.log_str(this.traceHandle, "spokenName for " + this.getId(), this.M_SPOKEN_NAME);
		}

		if (type == 2048){
			if((this.spokenName != null) &&(UserHelper.isCacheEnabled())) {
				return true;
			} else {
				return false;
			}
		}

		try {
			this.db = Database.getObject(DBRegister.getDBHandle());
			String userid = this.getId();
			String query = "SELECT uid FROM users "
				+ "WHERE uid = '" + quoteMetaChars(userid) + "' AND spokenName NOTNULL;";
			result = db.query(query);
			/* If you get a record then the user has a spoken name. */
			if ( result.first() ) {
				value = true;
			}

		} catch (com.cisco.aesop.dbclient.DBException d) {
			if ( atraceLog.if_trace(this.traceHandle, this.T_GET_SPOKEN_NAME) ) {
				atraceLog.log_str(this.traceHandle, "DBException while retrieving spoken name: " + d.getMessage(), this.M_SPOKEN_NAME);
			}
			throw new AesopEntityException(DATABASE_ERROR, "Error getting spoken name : " + d.getMessage());
		} catch (SQLException sq) {
			if ( atraceLog.if_trace(this.traceHandle,T_GET_SPOKEN_NAME) ) {
				atraceLog.log_str(this.traceHandle, "SQL Exception while retrieving spoken name: " + sq.getMessage(), this.M_SPOKEN_NAME);
			}
			throw new AesopEntityException(DATABASE_ERROR, "Error getting spoken name : " + sq.getMessage());
		} finally {
			Database.freeObject(this.db);
		}
		return value;
	}
	/**
	 * Gets the location Id to which the remote user belongs.
	 *
	 * @return locationId of the remote user
	 */
	public String getLocationId() {
		return this.locationId;
	}
	/**
	 * Gets the value of the attribute for the given attribute name.
	 *
	 * @param attribute attribute name
	 * @return attribute value for attribute
	 * @throws AesopEntityException
	 */
	private String getUserAttribute(String attribute) throws AesopEntityException {
		ResultSet result = null;
		String value = null;

		if ( atraceLog.if_trace(this.traceHandle, this.T_GET_ATTR) ) {
			atraceLog.log_str(this.traceHandle, "attrName: " + attribute, this.M_GET_ATTR);
		}

		try {
			this.db = Database.getObject(DBRegister.getDBHandle());
			String userid = this.getId();
			result = db.query("SELECT " + attribute + " FROM users " + "WHERE uid = '" + quoteMetaChars(userid) + "';");
			if ( result != null ) {
				if ( result.next() ) {
					value = result.getString(attribute);
				}
			}

		} catch (com.cisco.aesop.dbclient.DBException d) {
			if ( atraceLog.if_trace(this.traceHandle, this.T_GET_ATTR) ) {
				atraceLog.log_str(this.traceHandle, "DBException while getting the attribute: " + d.getMessage(), this.M_GET_ATTR);
			}
			throw new AesopEntityException(DATABASE_ERROR, "Error getting the attribute value : " + attribute);
		} catch (java.sql.SQLException s) {
			if ( atraceLog.if_trace(this.traceHandle,T_GET_ATTR) ) {
				atraceLog.log_str(this.traceHandle, "SQL Exception while getting the attribute: " + s.getMessage(), this.M_GET_ATTR);
			}
			throw new AesopEntityException(DATABASE_ERROR, "Error getting the attribute value : " + attribute);
		} finally {
			Database.freeObject(this.db);
		}
		return value;
	}
	/**
	 * Gets the attributes of the remote user held by this object,
	 * including the keypad mapping.
	 *
	 * @return attribute for user
	 */
	public HashMap getAttributes() {
		this.hmap = new HashMap();
		this.hmap.put("commonName", this.getCommonName() );
		this.hmap.put("givenName", this.getGivenName() );
		this.hmap.put("displayName", this.getDisplayName() );
		this.hmap.put("surName", this.getSurName() );
		this.hmap.put("primaryExtension", this.getPrimaryExtension() );
		this.hmap.put("locationId", this.getLocationId() );
		this.hmap.put("keypadMapping", this.getKeyPadMapping() );
		return this.hmap ;
	}
	/**
	 * Populates the attributes of the remote user, found in the database.
	 *
	 */
	private void getAllAttributes() {
		ResultSet result = null;

		if ( atraceLog.if_trace(this.traceHandle, this.T_GET_ALL_ATTRS) ) {
			atraceLog.log(this.traceHandle, this.M_GET_ALL_ATTRS);
		}

		/* Get the user information from the database */
		try {
			this.db = Database.getObject(DBRegister.getDBHandle());
			String userid = this.getId();
			result = db.query("SELECT commonName, givenName, displayName, surName, primaryExtension, locationId, keyPadMapping, lastAccessedTime FROM users " + "WHERE uid = '" + quoteMetaChars(userid) + "';");
			if ( ( result != null ) && ( result.next()) ) {
				this.commonName = result.getString("commonName");
				this.description = this.commonName;
				this.givenName = result.getString("givenName");
				this.displayName = result.getString("displayName");
				this.surName = result.getString("surName");
				this.primaryExtension = result.getString("primaryExtension");
				this.locationId = result.getString("locationId");
				this.keyPadMap = result.getString("keyPadMapping");
				this.accessTime = result.getLong("lastAccessedTime");
			} else {
				this.commonName = null;
				this.description = null;
				this.givenName = null;
				this.displayName = null;
				this.surName = null;
				this.primaryExtension = null;
				this.locationId = null;
				this.keyPadMap = null;
				this.accessTime = 0; //inappropriate time stamp
			}
		} catch (com.cisco.aesop.dbclient.DBException d) {
			if ( atraceLog.if_trace(this.traceHandle, this.T_GET_ALL_ATTRS) ) {
				atraceLog.log_str(this.traceHandle, "DBException while getting the attributes: " + d.getMessage(), this.M_GET_ALL_ATTRS);
			}
			Debug.log(this, 1, "DBclient Exception in get Attributes: " + d.getMessage());			
		} catch (SQLException sq) {
			if ( atraceLog.if_trace(this.traceHandle,T_GET_ATTR) ) {
				atraceLog.log_str(this.traceHandle, "SQL Exception while getting the attributes: " + sq.getMessage(), this.M_GET_ALL_ATTRS);
			}
			Debug.log(this, 1, "SQL Exception in get Attributes: " + sq.getMessage());			
		} finally {
			Database.freeObject(this.db);
		}
	}
	/**
	 * Sets the common name attribute of the remote user.
	 *
	 * @param cname common name to be set
	 * @throws AesopEntityException
	 */
	public void setCommonName( String cname )
		throws AesopEntityException
	{
		try {
			validateCommonName(cname);
			setUserAttribute("commonName", quoteMetaChars(cname));
			this.commonName = cname;
		} catch ( AesopEntityException ex ) {
			throw ex;
		} catch ( Exception ex ) {
			throw new AesopEntityException(USER_SET_ATTRIBUTE_ERROR,
				"Invalid Common Name : " + cname);
		}
	}
	/**
	 * Sets the given name attribute of remote user.
	 *
	 * @param gname given name to be used for remote user
	 * @throws AesopEntityException
	 */
	public void setGivenName( String gname )
		throws AesopEntityException
	{
		try {
			validateGivenName(gname);
			setUserAttribute("givenName", quoteMetaChars(gname));
			this.givenName = gname;
			updateKeypadMapping(this.getSurName(), gname);
		} catch ( AesopEntityException ex ) {
			throw ex;
		} catch ( Exception ex ) {
			throw new AesopEntityException(USER_SET_ATTRIBUTE_ERROR,
				"Invalid given Name : " + gname);
		}
	}
	/**
	 * Sets the display name attribute of the remote user.
	 *
	 * @param dname name to be set for remote user
	 * @throws AesopEntityException
	 */
	public void setDisplayName( String dname )
		throws AesopEntityException
	{
		try {
			validateDisplayName(dname);
			setUserAttribute("displayName", quoteMetaChars(dname));
			this.displayName = dname;
		} catch ( AesopEntityException ex ) {
			throw ex;
		} catch ( Exception ex ) {
			throw new AesopEntityException(USER_SET_ATTRIBUTE_ERROR
				,"Invalid Display Name : " + dname);
		}
	}
	/**
	 * Sets the surname attribute of the remote user.
	 *
	 * @param sname surname to be used for the remote user
	 * @throws AesopEntityException
	 */
	public void setSurName( String sname )
		throws AesopEntityException
	{
		try {
			validateSurName(sname);
			setUserAttribute("surName", quoteMetaChars(sname));
			this.surName = sname;
			updateKeypadMapping(sname, this.getGivenName());
		} catch ( AesopEntityException ex ) {
			throw ex;
		} catch ( Exception ex ) {
			throw new AesopEntityException(USER_SET_ATTRIBUTE_ERROR,
				"Invalid surName : " + sname);
		}
	}
	/**
	 * Sets the primary extension for the remote user at a particular location.
	 *
	 * @param primaryExtn primary extension to be set for the remote user
	 * @throws AesopEntityException
	 */
	public void setPrimaryExtension( String primaryExtn )
		throws AesopEntityException
	{
		try {
			validatePrimaryExtn(primaryExtn, this.getLocationId());
			setUserAttribute("primaryExtension", quoteMetaChars(primaryExtn));
			this.primaryExtension = primaryExtn;
		} catch ( AesopEntityException ex ) {
			throw ex;
		} catch ( Exception ex ) {
			throw new AesopEntityException(USER_SET_ATTRIBUTE_ERROR,
				"Error in setting PrimaryExtension : " + ex.getMessage());
		}
	}
	/**
	 * Stores spoken name into the database.
	 *
	 * @param spokenName spoken name bytes, may be null
	 * @throws AesopEntityException
	 */
	public void setSpokenName(byte[] spokenName)
		throws AesopEntityException
	{
		PreparedStatement ps = null;

		if ( atraceLog.if_trace(this.traceHandle, this.T_SET_SPOKEN_NAME) ) {
			atraceLog.log_str(this.traceHandle, "set spokenName for " + this.getId(), this.M_SPOKEN_NAME);
		}

		try {
			this.db = Database.getObject(DBRegister.getDBHandle());
			Connection con = this.db.getDBConnection();
			String userid = this.getId();
			String query = "UPDATE users SET spokenName=? WHERE uid= ?;";
			ps = con.prepareStatement(query);
			ps.setString(2, userid);
			if(spokenName != null){
				if ( atraceLog.if_trace(this.traceHandle, this.T_SET_SPOKEN_NAME) ) {
					atraceLog.log_str(this.traceHandle, "In setSpokenName: Before calling setbytes, spokenName length: " + spokenName.length, this.M_SPOKEN_NAME);
				}
			}
			else{
				if ( atraceLog.if_trace(this.traceHandle, this.T_SET_SPOKEN_NAME) ) {
					atraceLog.log_str(this.traceHandle, "In setSpokenName: Before calling setbytes, spokenName is null" , this.M_SPOKEN_NAME);
				}
			}

			ps.setBytes(1, spokenName);
			// update the row
			ps.executeUpdate();
			this.db.commit();

		} catch ( Exception ex ) {
			if ( this.db != null ) {
				db.rollback();
			}
			if ( atraceLog.if_trace(this.traceHandle, this.T_SET_SPOKEN_NAME) ) {
				atraceLog.log_str(this.traceHandle, "Exception while storing  spoken name: " + ex.getMessage(), this.M_SPOKEN_NAME);
			}
			throw new AesopEntityException(USER_SPOKEN_NAME_SET_ERROR,
				"Error setting spoken name " + ex);
		} catch( OutOfMemoryError er ) {
			if(this.db != null) {
				db.rollback();
			}
			if ( atraceLog.if_trace(this.traceHandle, this.T_SET_SPOKEN_NAME) ) {
				atraceLog.log_str(this.traceHandle, "OutOfMemoryError while storing  spoken name: " + er.getMessage(), this.M_SPOKEN_NAME);
			}
			throw new AesopEntityException(USER_SPOKEN_NAME_SET_ERROR, "OutOfMemoryError setting spoken name " + er);
		}
		finally {
			if ( this.db != null ) {
				Database.freeObject(this.db);
			}
			if ( ps != null ) {
				try {
					ps.close();
				} catch ( SQLException sq ){}					
			}
		}
	}

	public void setSpokenName( int streamId )
		throws AesopEntityException
	{
		setSpokenName(AesopCollectionHelper.getAudioStream(streamId));
	}

	/**
	 * Sets the location ID attribute of the remote user.
	 *
	 * @param lid location id to be set
	 * @throws AesopEntityException
	 */
	public void setLocationId( String lid )
		throws AesopEntityException
	{
		try {
			validateLocn(lid);
			setUserAttribute("locationId", quoteMetaChars(lid));
			this.locationId = lid;
		} catch (AesopEntityException ex ) {
			throw ex;
		} catch ( Exception ex ) {
			throw new AesopEntityException(USER_SET_ATTRIBUTE_ERROR,
				"error in setting location id : " + ex.getMessage());
		}
	}

	protected void setLocalAttributes( HashMap hmap)
		throws AesopEntityException
	{
		if ( atraceLog.if_trace( this.traceHandle, this.T_SET_ATTR)) {
			atraceLog.log_str(this.traceHandle, "set all attributes locally for " + this.getId(), this.M_SET_ATTR);
		}
		try{
			if( hmap.containsKey("commonName")){
				commonName= (String) hmap.get("commonName");
			}
			if( hmap.containsKey("givenName")){
				givenName = (String) hmap.get("givenName");
			}
			if( hmap.containsKey("surName")){
				surName = (String) hmap.get("surName");
			}
			if( hmap.containsKey("displayName")){
				displayName = (String) hmap.get("displayName");
			}
			if( hmap.containsKey("locationId")){
				locationId = (String) hmap.get("locationId");
			}
			if( hmap.containsKey("primaryExtension")){
				primaryExtension = (String) hmap.get("primaryExtension");
			}
			if( hmap.containsKey("spokenName") ){
				spokenName = (byte[]) hmap.get("spokenName");
			}
		} catch(Exception e) {
			if ( atraceLog.if_trace( this.traceHandle, this.T_SET_ATTR)) {
				atraceLog.log_str(this.traceHandle, "Exception in setLocalAttributes" + e.getMessage(), this.M_SET_ATTR);
			}
			throw new AesopEntityException(USER_SET_ATTRIBUTE_ERROR,
				"Local Attribute set error: " + e.getMessage());
		}

	}

	/**
	 * This method provides access to set all the attributes of the cached user
	 * which is earlier temporary and then persisted when the createCachedRemoteUser
	 * call is made.
	 *
	 * @throws AesopEntityException
	 */
	public void setTempToCached( ) throws AesopEntityException {
		HashMap hmap = new HashMap();
		int remoteUserType;

		try{
			hmap = this.getAttributes();
			if( this.spokenName != null) {
				hmap.put("spokenName",this.spokenName);
			}
			remoteUserType = UserHelper.getRemoteUserType(this.id);

			if ( remoteUserType == 4 ) {
				this.create = false;
			} else if ( (remoteUserType == 1) ||
				(remoteUserType == 2) ) {
					if ( atraceLog.if_trace(this.traceHandle,this. T_SET_ALL_ATTRS) ) {
						atraceLog.log_str(this.traceHandle, "setTempToCached():Exception: Can not update local/remote user with cached user info",
							this.M_SET_ALL_ATTRS );
					}
					throw new AesopEntityException( CONFIG_ENTITY_EXISTS_ERROR,
						" Can not update local/remote user with cached user info");
			}
			// type 4: cached user
			this.type = 4 ;
			this.setAttributes( hmap );

			/* Set the Access Time, only if this is not an update operation */
			if ( !this.create ) {
				this.setLastAccessedTime();
			}
			return;
		} catch( AesopEntityException ae ) {
			throw ae;
		} catch( Exception sq ) {
			if ( atraceLog.if_trace( this.traceHandle, this.T_SET_ALL_ATTRS)) {
				atraceLog.log_str(this.traceHandle, "Exception in setTempToCache()" + sq.getMessage(), this.M_SET_ALL_ATTRS);
			}
			throw new AesopEntityException(USER_SET_ATTRIBUTE_ERROR, "Attribute set error: " + sq.getMessage());
		}
	}
	/**
	 * Set the attributes of the user.
	 *
	 * @param h attributes to be set for the user
	 * @throws AesopEntityException
	 */
	public void setAttributes( HashMap h ) throws AesopEntityException {
		int nameFlag = 0;
		int db_flag = 0;

		String newGivenName = null;
		String newSurName = null;
		String newCommonName = null;
		String newDisplayName = null;
		String newPrimaryExtn = null;
		String newLocationId = null;
		String newKeyPadMap = null;
		StringBuffer query = new StringBuffer();
		StringBuffer keysBuffer=new StringBuffer();
		StringBuffer valBuffer=new StringBuffer();

		ResultSet result = null;
		byte[] sp_name=null;
		PreparedStatement ps=null;

		if ( atraceLog.if_trace(this.traceHandle, this.T_SET_ALL_ATTRS) ) {
			atraceLog.log_str(this.traceHandle, "set all attributes for " + this.getId(), this.M_SET_ALL_ATTRS);
		}

		String userId = this.getId();
		int userType = this.getType();

		if ( h != null ) {
			/*  check for db type of operation// Create/ Update */
			if ( !create ) {
				query.append("UPDATE users SET ");
			} else {
				query.append("INSERT INTO users ");
				keysBuffer.append("(uid, type");
				valBuffer.append(" VALUES ('" + quoteMetaChars(userId) + "'," + userType);
			}

			try {
				/* For each key find if the attribute was provided for setting
				if yes include it in the update list validate the parameter and
				then execute the final query.
				If the parameter was not provided take the value held by this object */
				if ( h.containsKey("commonName") ) {
					newCommonName= (String) h.get("commonName");
					validateCommonName(newCommonName);
					db_flag = 1;
					if ( !create ) {
						query.append( "commonName = '" + quoteMetaChars(newCommonName) +"'");
					} else {
						keysBuffer.append(", commonName");
						valBuffer.append(", '" + quoteMetaChars(newCommonName) +"'");
					}
				} else {
					newCommonName = this.getCommonName();
				}
				if ( h.containsKey("givenName") ) {
					newGivenName= (String) h.get("givenName");
					validateGivenName(newGivenName);
					nameFlag = 1;
					if ( !create ) {
						if ( db_flag == 1 ) {
							query.append( " , " );
						}
						query.append( "givenName = '" + quoteMetaChars(newGivenName) +"'");
					} else {
						keysBuffer.append(", givenName");
						valBuffer.append(", '" + quoteMetaChars(newGivenName) +"'");
					}

					db_flag = 1;
				} else {
					newGivenName= this.getGivenName();
				}
				if ( h.containsKey("surName") ) {
					newSurName = (String) h.get("surName");
					validateSurName(newSurName);
					nameFlag = 1;
					if ( !create ) {
						if ( db_flag == 1 ) {
							query.append( " , " );
						}
						query.append( "surName = '" + quoteMetaChars(newSurName) +"'");
					} else {
						keysBuffer.append(", surName");
						valBuffer.append(", '" + quoteMetaChars(newSurName) +"'");
					}
					db_flag = 1;
				} else {
					newSurName= this.getSurName();
				}
				if ( h.containsKey("displayName") ) {
					newDisplayName = (String) h.get("displayName");
					validateDisplayName(newDisplayName);
					if ( !create ) {
						if ( db_flag == 1 ) {
							query.append( " , " );
						}
						query.append( "displayName = '" + quoteMetaChars(newDisplayName) +"'");
					} else {
						keysBuffer.append(", displayName");
						valBuffer.append(", '" + quoteMetaChars(newDisplayName) +"'");
					}
					db_flag = 1;
				} else {
					newDisplayName = this.getDisplayName();
				}

				if ( h.containsKey("locationId") ) {
					newLocationId = (String) h.get("locationId");
					validateLocn(newLocationId);
					if ( !create ) {
						if ( db_flag == 1 ) {
							query.append( " , " );
						}
						query.append( "locationId  = '" + quoteMetaChars(newLocationId) +"'");
					} else {
						keysBuffer.append(", locationId");
						valBuffer.append(", '" + quoteMetaChars(newLocationId) +"'");
					}
					db_flag = 1;
				} else {
					newLocationId= this.getLocationId();
				}
				if ( h.containsKey("primaryExtension") ) {
					newPrimaryExtn =  (String) h.get("primaryExtension") ;
					validatePrimaryExtn(newPrimaryExtn, newLocationId);
					if ( !create ) {
						if ( db_flag == 1 ) {
							query.append( " , " );
						}
						query.append( "primaryExtension = '" + quoteMetaChars(newPrimaryExtn) +"'");
					} else {
						keysBuffer.append(", primaryExtension");
						valBuffer.append(", '" + quoteMetaChars(newPrimaryExtn) +"'");
					}
					db_flag = 1;
				} else {
					newPrimaryExtn= this.getPrimaryExtension();
				}
				if(h.containsKey("spokenName")){
					sp_name = (byte[]) h.get("spokenName");
					if( !create) {
						if( db_flag == 1) {
							query.append( " , ");
						}
						query.append( "spokenName = ?");
					} else {
						keysBuffer.append(", spokenName");
						valBuffer.append(", ?");
					}
					db_flag =1;
				}
			} catch( AesopEntityException ax ) {
				if((atraceLog.if_trace( this.traceHandle, this.T_SET_ALL_ATTRS))==true) {
					atraceLog.log_str(this.traceHandle,"got Exception while validating the attributes "+ax.getMessage(), this.M_SET_ALL_ATTRS);
				}
				throw ax;
			} catch( Exception ex ) {
				if((atraceLog.if_trace( this.traceHandle, this.T_SET_ALL_ATTRS))==true) {
					atraceLog.log_str(this.traceHandle,"got Exception while validating the attributes "+ex.getMessage(), this.M_SET_ALL_ATTRS);
				}
				ex.printStackTrace();
				throw new AesopEntityException(USER_SET_ATTRIBUTE_ERROR, "Attribute validation error: " + ex.getMessage());

			}


			if ( ( nameFlag == 1 ) ) {
				newKeyPadMap = this.getKeyPadMapping(newSurName + newGivenName);
				if ( !create ) {
					query.append(" , ");
					query.append("keyPadMapping = '" + newKeyPadMap + "'");
				} else {
					keysBuffer.append(", keyPadMapping");
					valBuffer.append(", '" + newKeyPadMap + "'");
				}
				if ( atraceLog.if_trace( this.traceHandle, this.T_SET_ALL_ATTRS )) {
					atraceLog.log(this.traceHandle, this.M_KEYPADMAP);
				}
			}
			if ( (db_flag == 0) && (!create) ) {
				return;
			}

			/* Set the last accessed time for the temporary Cached User */
			if( (userType == CACHED_USER) && (create)) {
				this.setAccessTime();
				keysBuffer.append(", lastAccessedTime");
				valBuffer.append(", " + this.accessTime);
			}

			/* Terminate the update statement or assemble the insert statement */
			if ( !create ) {
				query.append(" WHERE uid = '" + quoteMetaChars(userId) +"' ; ");
			} else {
				/* Close the keysBuffer */
				keysBuffer.append(") ");
				valBuffer.append(" );");
				query.append( keysBuffer );
				query.append( valBuffer );
			}
		} else {
			if ( !create ) {
				return;
			}
			query.append("INSERT INTO users (uid, type)" + " VALUES ('" + quoteMetaChars(userId) +"'," + userType + ");");
		}

		if ( atraceLog.if_trace(this.traceHandle, this.T_SET_ALL_ATTRS) ) {
			atraceLog.log_str(this.traceHandle, query.toString(), this.M_QUERY);
		}

		/* Since mulitple attribute modifications have to be recorded atomically, so
		transaction handling is essential */
		try {
			int i = 0;
			this.db = Database.getObject(DBRegister.getDBHandle());
			/* When a cached user is created and the number of cached users has
			* reached the limit, the user with the oldest last accessed time is purged.
			*/
			if( (userType == CACHED_USER) && (create)) {
				result = this.db.query("SELECT COUNT(*) FROM users WHERE type = " + userType + "; ");
				if(result.next()) {
					i = result.getInt("count");
				}
				if( i >= UserHelper.getCachedUserLimits() ) {
					this.db.execute("DELETE FROM ONLY users WHERE lastaccessedtime = (SELECT min(lastaccessedtime) FROM users);");
				}
			}
			ps = this.db.getDBConnection().prepareStatement(query.toString());

			if( sp_name!= null) {
				if ( atraceLog.if_trace(this.traceHandle, this.T_SET_ALL_ATTRS) ) {
					atraceLog.log_str(this.traceHandle, "Before calling setbytes, spokenName length: " + sp_name.length, this.M_SET_ALL_ATTRS);
				}
				ps.setBytes(1, sp_name);
			}

			ps.executeUpdate();
			this.db.commit();


		} catch ( DBException d ) {
			this.db.rollback();
			if ( atraceLog.if_trace(this.traceHandle, this.T_SET_ALL_ATTRS) ) {
				atraceLog.log_str(this.traceHandle, "DBException while storing  the attributes: " + d.getMessage(), this.M_SET_ALL_ATTRS);
			}
			throw new AesopEntityException(DATABASE_ERROR, "Error setting the attribute value : " + d);
		} catch ( SQLException s ) {
			this.db.rollback();
			if ( atraceLog.if_trace(this.traceHandle,T_SET_ALL_ATTRS) ) {
				atraceLog.log_str(this.traceHandle, "SQL Exception while storing the attributes" + s.getMessage(), this.M_SET_ALL_ATTRS);
			}
			throw new AesopEntityException(DATABASE_ERROR, "SQL Exception while storing the attributes" + s.getMessage());
		} catch( OutOfMemoryError oe ) {
			this.db.rollback();
			if ( atraceLog.if_trace(this.traceHandle,T_SET_ALL_ATTRS) ) {
				atraceLog.log_str(this.traceHandle, "OutOfMemoryError while storing the attributes:" + oe.getMessage(), this.M_SET_ALL_ATTRS);
			}
			throw new AesopEntityException(DATABASE_ERROR, "OutOfMemoryError while storing the attributes:" + oe.getMessage());
		} finally {
			if ( this.db != null ) {
				Database.freeObject(this.db);
			}
			if ( ps != null ) {
				try {
					ps.close();
				} catch ( SQLException sq ){}					
			}
		}


		/* Since all was successful so it is safe to add the information to the
		object variables */
		this.create = false;
		this.commonName = newCommonName;
		this.displayName = newDisplayName;
		this.surName = newSurName;
		this.givenName = newGivenName;
		this.locationId = newLocationId;
		this.primaryExtension = newPrimaryExtn;
		if ( newKeyPadMap != null ) {
			this.keyPadMap = newKeyPadMap;
		}
	}
	/**
	 * Stores the given attribute name-value pair into the database.
	 *
	 * @param attribute attribute name
	 * @param value value for the given attribute
	 * @throws AesopEntityException
	 */
	private void setUserAttribute(String attribute, String value)
		throws AesopEntityException
	{
		int result = 0;

		if ( atraceLog.if_trace(this.traceHandle, this.T_SET_ATTR) ) {
			atraceLog.log_str(this.traceHandle, "attribute: " + attribute + " value: " + value, this.M_SET_ATTR);
		}

		try {
			this.db = Database.getObject(DBRegister.getDBHandle());
			String userid = this.getId();
			result = db.execute("UPDATE users " + "SET " + attribute + " = '" + value + "' WHERE uid = '" + quoteMetaChars(userid) + "';");
			if ( result != 0 ) {
				this.db.commit();
			}
		} catch ( DBException d ) {
			this.db.rollback();
			if ( atraceLog.if_trace(this.traceHandle, this.T_SET_ATTR) ) {
				atraceLog.log_str(this.traceHandle, "DBException while storing  the attribute: " + d.getMessage(), this.M_SET_ATTR);
			}
			throw new AesopEntityException(DATABASE_ERROR, "Error setting the attribute value : " + d);
		} finally {
			Database.freeObject(this.db);
		}
	}
	/**
	 * Deletes the remote user from the database.
	 *
	 * @throws AesopEntityException
	 */
	public void delete() throws AesopEntityException {
		int result = 0;
		String userId = null;

		if ( atraceLog.if_trace(this.traceHandle, this.T_DELETE) ) {
			atraceLog.log_str(this.traceHandle, "userid " + this.getId(), this.M_DELETE);
		}

		try {
			userId = this.getId();
			/* Remove the relations of the user */
			AesopCollectionHelper.removeRelations(REMOTE_USER, userId);
			/* Remove the user id rows from the database */
			this.db = Database.getObject(DBRegister.getDBHandle());
			result = db.execute("delete from only users where uid = '" + quoteMetaChars(userId) + "';");
			if ( result != 0 ) {
				this.db.commit();
			}
		} catch ( DBException d ) {
			this.db.rollback();
			if ( atraceLog.if_trace(this.traceHandle, this.T_DELETE) ) {
				atraceLog.log_str(this.traceHandle, "DBException while deleting  the user: " + d.getMessage(), this.M_DELETE);
			}
			throw new AesopEntityException(DATABASE_ERROR, "Error deleting the userid : " + userId);
		}
		finally {
			Database.freeObject(this.db);
		}
	}
	/**
	 * This method is used to set the common name of the remote user.
	 *
	 * @param desc common name for the remote user
	 * @throws AesopEntityException
	 */
	public void setDescription( String desc ) throws AesopEntityException {
		this.setCommonName(desc);
		this.description = desc;
	}
	/**
	 * This method will validate the given common name of the remote user.
	 *
	 * @param cname common name of the remote user
	 * @throws AesopEntityException
	 */
	private void validateCommonName(String cname ) throws AesopEntityException {

		if ( cname.length() > 60 ) {
			throw new AesopEntityException(USER_FIELD_LENGTH_EXCEEDS_LIMITS_ERROR,
				"length of common name exceeds the maximum size permitted");
		}

	}
	/**
	 * This method will validate the given name of the remote user.
	 *
	 * @param gname given name of the remote user
	 * @throws AesopEntityException
	 */
	private void validateGivenName(String gname ) throws AesopEntityException {

		if ( gname.length() > 60 ) {
			throw new AesopEntityException(USER_FIELD_LENGTH_EXCEEDS_LIMITS_ERROR,
				"length of given name exceeds the maximum size permitted");
		}
	}
	/**
	 * This method will validate the given surName of the remote user.
	 *
	 * @param sname surname to be used for the remote user
	 * @throws AesopEntityException
	 */
	private void validateSurName(String sname ) throws AesopEntityException {

		if ( sname.length() > 60 ) {
			throw new AesopEntityException(USER_FIELD_LENGTH_EXCEEDS_LIMITS_ERROR,
				"length of surname exceeds the maximum size permitted");
		}
	}
	/**
	 * This method will validate the given display name of the remote user.
	 *
	 * @param dname display name of the remote user
	 * @throws AesopEntityException
	 */
	private void validateDisplayName(String dname ) throws AesopEntityException {

		if ( dname.length() > 60 ) {
			throw new AesopEntityException(USER_FIELD_LENGTH_EXCEEDS_LIMITS_ERROR,
				"length of display name exceeds the maximum size permitted");
		}
	}
	/**
	 * This method will validate the given primary extension of the remote user.
	 *
	 * @param pExtn primary extension of the remote user
	 * @param lid location id of the remote user
	 * @throws AesopEntityException
	 */
	private void validatePrimaryExtn(String pExtn, String lid )
		throws AesopEntityException
	{
		ResultSet result = null;
		int min = 0;
		int max = 0;
		boolean found = false;
		AesopRemoteLocation locn = null;
		String userId;

		String trimmedExtn = pExtn.trim();

		if ( atraceLog.if_trace(this.traceHandle, this.T_VALIDATE) ) {
			atraceLog.log_str(this.traceHandle, "Primary Extn: " + pExtn, this.M_VALIDATE);
		}

		/* A blank primary extension is not validated. */
		if ( trimmedExtn.equals("") ) {
			return;
		}

		if ( lid != null ) {

			/* Need to find the minimum and max extension digits set for the location */
			try {
				locn = AesopLocationHelper.getLocationById(lid);
			} catch ( AesopEntityException ex ) {
				throw new AesopEntityException(USER_LOCATION_ID_DOES_NOT_EXIST_ERROR,
					"Location Id " + lid + " does not exist in the database or has expired");
			}

			min = locn.getMinExtnDigits();
			max = locn.getMaxExtnDigits();

			if ( ( trimmedExtn.length() < min ) || ( trimmedExtn.length() > max ) ) {
				throw new AesopEntityException(USER_INVALID_EXTN_LENGTH_ERROR,
					"Primary Extension length has to be between " + min + " and " + max + " digits.");
			}

			/* Need to find if there is another user at the same location with the same primary 
			extension */
			try {
				this.db = Database.getObject(DBRegister.getDBHandle());
				userId = this.getId();
				int type = this.getType();

				result = db.query("SELECT uid, type FROM users WHERE locationId = '" + quoteMetaChars(lid) + "' AND primaryExtension = '" + quoteMetaChars(pExtn) + "' AND type = " + type + ";");
				if ( result != null ) {
					while ( result.next() ) {
						if((result.getString("uid")).equals(userId) ) {
							continue;
						} else {
							//found user at the location with same primary extension
							found = true;
							break;
						}
					}
				}

			} catch ( com.cisco.aesop.dbclient.DBException d ) {
				if ( atraceLog.if_trace(this.traceHandle, this.T_VALIDATE) ) {
					atraceLog.log_str(this.traceHandle, "DBException while accessing the user database:  " + d.getMessage(), this.M_VALIDATE);
				}
				throw new AesopEntityException(DATABASE_ERROR, "Error while accessing the database : " + d.getMessage());
			} catch ( SQLException sq ) {
				if ( atraceLog.if_trace(this.traceHandle, this.T_VALIDATE) ) {
					atraceLog.log_str(this.traceHandle, "SQL Exception while accessing the user database: " + sq.getMessage(), this.M_VALIDATE);
				}
				throw new AesopEntityException(DATABASE_ERROR, "Error while accessing the database : " + sq.getMessage());
			} finally {
				Database.freeObject(this.db);
			}

			if ( found == true ) {
				throw new AesopEntityException(USER_PRIMARY_EXTN_EXISTS_ERROR,
					"User with this primary extension already exists at this location");
			}
		}
	}
	/**
	 * This method will validate the given location id for the remote user.
	 *
	 * @param lid location id to be validated
	 * @throws AesopEntityException
	 */
	private void validateLocn(String lid) throws AesopEntityException {
		String locId = lid.trim();

		if ( atraceLog.if_trace(this.traceHandle, this.T_VALIDATE) ) {
			atraceLog.log_str(this.traceHandle, "locationId: " + locId, this.M_VALIDATE);
		}
		if ( locId.equals("") ) {
			throw new AesopEntityException(USER_LOCATION_ID_BLANK_ERROR,
				"Location Id cannot be blank");
		}
		if ( locId.length() > MAX_LOCATION_ID_LENGTH ) {
			throw new AesopEntityException(USER_INVALID_LOCATION_ID_LENGTH_ERROR,
				"Location Id cannot be more than " + MAX_LOCATION_ID_LENGTH +
				" digits in length");
		}

		AesopRemoteLocation locn = null;

		/* Get the Location object for the corresponding id. If not returned
		tag the error as BAD ID and return */
		try {
			locn = AesopLocationHelper.getLocationById(locId);
		} catch( AesopEntityException ex ) {
			throw new AesopEntityException(USER_LOCATION_ID_DOES_NOT_EXIST_ERROR,
				"Location Id " + locId + " does not exist in the database or has expired");
		}
		if ( locn != null ) {
			// A user of type 2 cannot be placed at a location of type 4096
			if((this.getType() == REMOTE_USER) &&
				(locn.getType() == CACHED_LOCATION)) {
					throw new AesopEntityException(USER_LOCATION_ID_NOT_CONFIGURED_ERROR,
						"Location Id " + locId + " must be of type configured");
			}

			// Has the remote location been 'Enabled' for networking ?
			if ( locn.isEnabled() == false ) {
				throw new AesopEntityException(USER_LOCATION_ID_NOT_ENABLED,
				  "Location Id " + locId + " is not enabled for networking");
			}
			// Is the remote location a local location as well ?
			String localId = null;

			try {
				localId = AesopLocationHelper.getLocalLocationId();
			} catch( AesopEntityException ex ) {
				localId = null;
			}
			if ( ( localId != null ) && localId.equals(locId) ) {
				throw new AesopEntityException(USER_LOCATION_ID_LOCAL,
					"Cannot configure remote user for local location");
			}

		} else {
			throw new AesopEntityException(USER_LOCATION_ID_DOES_NOT_EXIST_ERROR,
				"Location Id " + locId + " does not exist in the database or has expired");
		}
	}
	/**
	 * This method will get the Key Pad Mapping for the given string.
	 *
	 * @param strn string for which the key pad mapping is needed
	 * @return key pad mapping of string
	 */
	private String getKeyPadMapping(String strn) throws AesopEntityException {

		String kMap = "";

		for ( int i = 0; i < strn.length(); i++ ) {
			if ( ( new String("aAbBcC") ).indexOf(strn.charAt(i)) != -1 ) {
				kMap = kMap + 2;
			} else if ( ( new String("dDeEfF") ).indexOf(strn.charAt(i)) != -1 ) {
				kMap = kMap + 3;
			} else if ( ( new String("gGhHiI") ).indexOf(strn.charAt(i)) != -1 ) {
				kMap = kMap + 4;
			} else if ( ( new String("jJkKlL") ).indexOf(strn.charAt(i)) != -1 ) {
				kMap = kMap + 5;
			} else if ( ( new String("mMnNoO") ).indexOf(strn.charAt(i)) != -1 ) {
				kMap = kMap + 6;
			} else if ( ( new String("pPqQrRsS") ).indexOf(strn.charAt(i)) != -1 ) {
				kMap = kMap + 7;
			} else if ( ( new String("tTuUvV") ).indexOf(strn.charAt(i)) != -1 ) {
				kMap = kMap + 8;
			} else if ( ( new String("wWxXyYzZ") ).indexOf(strn.charAt(i)) != -1 ) {
				kMap = kMap + 9;
			} 
		}
		return kMap;
	}
	/**
	 * This method will update the Key Pad Mapping generated from the
	 * concatenation of surname and given name.
	 *
	 * @param sName surname of the remote user
	 * @param gName given name of the remote user
	 * @throws AesopEntityException
	 */
	private void updateKeypadMapping(String sName, String gName)
		throws AesopEntityException
	{
		String kMap = null;

		kMap = this.getKeyPadMapping(sName + gName);
		this.setUserAttribute("keyPadMapping", kMap);
		this.keyPadMap = kMap;
	}
	/**
	 * Sets the access time stamp of this object to the current time in milliseconds.
	 */
	private void setAccessTime() {
		this.accessTime = System.currentTimeMillis();
	}	
	/**
	 * This will be used to retrieve the latest timestamp in milliseconds from the times-
	 * tamp available in the Cached User object.
	 *
	 * @return last accessed time in milliseconds
	 */
	public long getLastAccessedTime() {
		return this.accessTime;
	}
	/**
	 * To refresh the cache of the remote user by getting the attributes of the
	 * user from the database.
	 *
	 * @throws AesopEntityException
	 */
	public void refresh() throws AesopEntityException {
		this.getAllAttributes();
	}
	/**
	 * Releases this instance of User; only traces the call.
	 *
	 * @throws AesopEntityException
	 */
	public void release() throws AesopEntityException {
		if ( atraceLog.if_trace(this.traceHandle, this.T_RELEASE) ) {
			atraceLog.log_str(this.traceHandle, "Id: " + this.getId(), this.M_RELEASE);
		}
	}
	/**
	 * Updates the timestamp with the latest value in milliseconds in the database against
	 * this object for cached remote user.
	 *
	 * @throws AesopEntityException
	 */
	public void setLastAccessedTime() throws AesopEntityException {
		int result = 0;

		if ( atraceLog.if_trace(this.traceHandle, this.T_RELEASE) ) {
			atraceLog.log_str(this.traceHandle, "Id: " + this.getId(), this.M_RELEASE);
		}

		// only cached users (type 4) keep an access time in the database
		if( this.getType() == CACHED_USER) {
			try {
				this.db = Database.getObject(DBRegister.getDBHandle());
				String userid = this.getId();
				this.setAccessTime();
				result = db.execute("UPDATE users SET lastAccessedTime = " + this.accessTime + " WHERE uid = '" + quoteMetaChars(userid) + "';");
				if ( result != 0 ) {
					this.db.commit();
				}
			} catch ( DBException d ) {
				this.db.rollback();
				if ( atraceLog.if_trace(this.traceHandle, this.T_RELEASE) ) {
					atraceLog.log_str(this.traceHandle, "DBException while storing  the lastAccessed time: " + d.getMessage(), this.M_RELEASE);
				}
				throw new AesopEntityException(DATABASE_ERROR, "Error updating the last accessed time : " + d);
			} finally {
				Database.freeObject(this.db);
			}
		}
		return;
	}

	/**
	 * Change any single quotes or semicolon or backslash in the string  to a 
	 * escape character of a backslash.Hence changing all single occurences 
	 * of ' to \' and of ; to \; and of \ to \\.
	 *
	 * @param instr string to be quoted
	 * @return quoted string
	 */
	private String quoteMetaChars(String instr){
		int i = 0;
		StringBuffer result = new StringBuffer();
		result.append(instr);

		for( i = 0; i < result.length();  i++){
			if( ( result.charAt(i) == '\'') || (result.charAt(i) == ';') || (result.charAt(i) == '\\')){
				result.insert(i,'\\');
				i++;
			}
		}
		return result.toString();
	}
	public Object getProperty(String prop) {
		if(prop.equals("id")) {
			return this.getId();
		} else if(prop.equals("type")) {
			return new Integer(this.getType());
		} else if(prop.equals("primaryExtension")) {
			return this.getPrimaryExtension();
		} else if(prop.equals("commonName")) {
			return this.getCommonName();
		} else if(prop.equals("displayName")) {
			return this.getDisplayName();
		} else if(prop.equals("givenName")) {
			return this.getGivenName();
		} else if(prop.equals("surName")) {
			return this.getSurName();
		} else if(prop.equals("locationId")) {
			return this.getLocationId();
		} else if(prop.equals("keypadMapping")) {
			return this.getKeyPadMapping();
		} else {
			return null;
		}
	}

	protected void setProperty(String prop, String value) {
		if(prop.equals("primaryExtension")) {
			this.primaryExtension = value;
		}
		if(prop.equals("commonName")) {
			this.commonName = value;
		}
		if(prop.equals("displayName")) {
			this.displayName = value;
		}
		if(prop.equals("givenName")) {
			this.givenName = value;
		}
		if(prop.equals("surName")) {
			this.surName = value;
		}
		if(prop.equals("locationId")) {
			this.locationId = value;
		}
		if(prop.equals("keypadMapping")) {
			this.keyPadMap = value;
		}
		if(prop.equals("description")) {
			this.description = value;
		}
	}

	protected void setProperty(String prop, long value) {
		if(prop.equals("lastAccessedTime")) {
			this.accessTime = value;
		}
	}

	public void setCachedLocationPhonePrefix(String phoneprefix) {
		this.cachedLocationPhonePrefix = phoneprefix;
	}

	public String getCachedLocationPhonePrefix() {
		return this.cachedLocationPhonePrefix;
	}

	public void setCachedLocationDomain(String domain) {
		this.cachedLocationDomain = domain;
	}

	public String getCachedLocationDomain() {
		return this.cachedLocationDomain;
	}

}
