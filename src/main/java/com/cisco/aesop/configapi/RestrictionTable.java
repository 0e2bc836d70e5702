package com.cisco.aesop.configapi;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is used to perform various operations on restriction tables like
 * create, edit, delete etc. It is also used to access the values in a
 * restriction table to validate a call.
 */
public class RestrictionTable {
	
	
	// Database attributes
	public static final String MIN_DIGITS = "minDigits";
	public static final String MAX_DIGITS = "maxDigits";
	/**
	 * ALLOWED and CALL_PATTERN are the attribute names editDialString accepts. MIN_DIGITS,
	 * MAX_DIGITS and DIAL_STRINGS are the keys of the getAttributes and setAttributes maps.
	 */
	public static final String CALL_PATTERN = "callPattern";
	public static final String ALLOWED = "allowed";
	public static final String DIAL_STRINGS = "dialStrings";
	// constant declarations
	public static final int DEFAULT_MIN_DIGITS = 1;
	/**
	 * New tables start at DEFAULT_MIN_DIGITS to DEFAULT_MAX_DIGITS, the same 1 to 30 span the
	 * setters accept.
	 */
	public static final int DEFAULT_MAX_DIGITS = 30;
	public static final String DEFAULT_TABLE = "msg-notification";
	/**
	 * insertDialString refuses an 11th dial string, so preferences run from 1 to 10.
	 */
	public static final int MAX_DIAL_STRINGS = 10;
	/**
	 * createRestrictionTable refuses a new table once this many exist.
	 */
	public static final int MAX_RESTRICTION_TABLES = 10;
	
	//Tracing.
	private static int T_EDIT = 1;
	private static int T_READ = 2;
	/**
	 * The handle is looked up once when the class loads. Each log call is guarded by if_trace, so
	 * messages are built only when that trace level is on.
	 */
	private static int traceHandle = atraceLog.sysdb_lkup(ConfigAPI.T_CFGAPI, ConfigAPI.T_RTBL);
	
	/**
	 * Every member is static. The protected constructor keeps code outside this package and its
	 * subclasses from creating instances.
	 */
	protected RestrictionTable() {} // to avoid instantiation of this class.
	
	
	
	/**
	 * This method creates a restriction table.
	 * 
	 * @param name name of the restriction table
	 * 
	 * @exception ConfigManagerException on DB errors
	 */
	public static void createRestrictionTable(String name) throws ConfigManagerException {
		
		// The count comes from a separate query run before the insert. With 10 tables already
		// configured, the 11th fails with code 8 and nothing is written.
		if(getNumberOfRestrictionTables() >= MAX_RESTRICTION_TABLES) {
			throw new ConfigManagerException(ConfigManagerException.RESTRICTION_TABLE_LIMIT_EXCEEDED,
					"Maximum restriction tables (= " + MAX_RESTRICTION_TABLES + ") already configured");
		}
			
		// Lets the database fill the id column and starts every table at 1 to 30 digits. escape
		// doubles single quotes, so it's is written as 'it''s'.
		String query = "INSERT INTO restriction_table VALUES (default, '" + escape(name) + "', " + DEFAULT_MIN_DIGITS + ", " + DEFAULT_MAX_DIGITS + ");";

		DBHandle db_reg= DbRegister.getDBHandle();
		Database dbase_handle = null;
		try {
			dbase_handle = Database.getObject(db_reg);
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + ": createRestrictionTable(): query: " + query, 0);
			}			
			dbase_handle.execute(query);
			dbase_handle.commit();
		}
		catch(DBException e) {
			if(dbase_handle != null) {
				dbase_handle.rollback();
			}
			// A name clash surfaces as a violation of the constraint named restriction_table_pkey.
			// That text in the message maps to code 9; every other DB error maps to code 1.
			if(e.getMessage().indexOf("restriction_table_pkey") != -1) {
				if(atraceLog.if_trace(traceHandle, T_READ)) {
					atraceLog.log_str(traceHandle, getString() + ": createRestrictionTable(): " +
							"Restriction table with this name already exists", 0);
				}			
				throw new ConfigManagerException(ConfigManagerException.RESTRICTION_TABLE_ALREADY_EXISTS, 
						"Restriction table with this name already exists");
			}
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + ": createRestrictionTable(): Exception: " + e, 0);
			}			
			throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
		}
		catch(Exception e) {
			dbase_handle.rollback();
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + ": createRestrictionTable(): Exception: " + e, 0);
			}			
			throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
		}
		finally {			
			// The handle is null only when getObject threw. Otherwise it is freed on success and
			// on every error path.
			if(dbase_handle != null) {
				Database.freeObject(dbase_handle);
			}
		}
	}


	
	/**
	 * This method deletes a restriction table.
	 * 
	 * @param name name of the restriction table
	 * 
	 * @exception ConfigManagerException on DB errors
	 */
	public static void deleteRestrictionTable(String name) throws ConfigManagerException {
		
		String query = "DELETE FROM restriction_table WHERE name = '" + escape(name) + "';";

		DBHandle db_reg= DbRegister.getDBHandle();
		Database dbase_handle = null;
		try {
			dbase_handle = Database.getObject(db_reg);
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + ": deleteRestrictionTable(): query: " + query, 0);
			}			
			// execute returns the number of affected rows; 0 means no table had this name.
			int count = dbase_handle.execute(query);
			if(count == 0) {
				throw new ConfigManagerException(ConfigManagerException.RESTRICTION_TABLE_DOES_NOT_EXIST,
						"Restriction table \"" + name + "\" does not exist\n");
			}
			dbase_handle.commit();
		}
		catch(ConfigManagerException e) {
			dbase_handle.rollback();
			throw e;
		}
		catch(Exception e) {
			dbase_handle.rollback();
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + ": deleteRestrictionTable(): Exception: " + e, 0);
			}			
			throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
		}
		finally {			
			if(dbase_handle != null) {
				Database.freeObject(dbase_handle);
			}
		}
	}


	
	/**
	 * This method returns names of all the restriction tables configured.
	 * 
	 * @return an array containing names of all restriction tables configured.
	 * 
	 * @exception ConfigManagerException on DB errors
	 */
	public static String[] getAllRestrictionTableNames() throws ConfigManagerException {
		
		ArrayList list = new ArrayList();
		
		String query = "SELECT name FROM restriction_table;";
		
		DBHandle db_reg= DbRegister.getDBHandle();
		Database dbase_handle = null;
		try {
			dbase_handle = Database.getObject(db_reg);
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + 
						": getAllRestrictionTableNames(): query: " + query, 0);
			}
			ResultSet rs = dbase_handle.query(query);			
			while(rs.next()) {
				list.add(rs.getString("name"));
				if(atraceLog.if_trace(traceHandle, T_READ)) {
					atraceLog.log_str(traceHandle, getString() + 
							": getAllRestrictionTableNames(): got name: " + rs.getString("name"), 0);
				}
			}
		}
		catch(Exception e) {
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + ": getAllRestrictionTableNames(): Exception: " + e, 0);
			}
			throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
		}
		finally {			
			if(dbase_handle != null) {
				Database.freeObject(dbase_handle);
			}
		}
	
		// There is no ORDER BY, so names come in whatever order the database returns. With no
		// tables the result is an empty array.
		return (String[])list.toArray(new String[list.size()]);
	}

	
	
	/**
	 * This method returns min digits for a restriction table.
	 * 
	 * @param name  name of the restriction table
	 * 
	 * @return min digits for the restriction table.
	 * 
	 * @exception ConfigManagerException on DB errors or if the table does not exist
	 */
	public static int getMinDigits(String name) throws ConfigManagerException {
		
		int minDigits = DEFAULT_MIN_DIGITS;
		String query = "SELECT mindigits FROM restriction_table WHERE name = '" + escape(name) + "';";
		
		DBHandle db_reg= DbRegister.getDBHandle();
		Database dbase_handle = null;
		try {
			dbase_handle = Database.getObject(db_reg);
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + 
						": getMinDigits(): query: " + query, 0);
			}
			ResultSet rs = dbase_handle.query(query);
			// No row means no table has this name, which is reported as code 10.
			if(!rs.first()) {
				if(atraceLog.if_trace(traceHandle, T_EDIT)) {
					atraceLog.log_str(traceHandle, getString() + ": isValidTable: " +
							"Restriction table \"" + name + "\" does not exist\n", 0);
				}
				throw new ConfigManagerException(ConfigManagerException.RESTRICTION_TABLE_DOES_NOT_EXIST,
						"Restriction table \"" + name + "\" does not exist\n");
			}
			minDigits = rs.getInt("mindigits");
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + ": getMinDigits(): minDigits: " + minDigits, 0);
			}
		}
		catch(DBException e) {
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + ": getMinDigits(): Exception: " + e, 0);
			}
			throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
		}		
		catch(SQLException e) {
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + ": getMinDigits(): Exception: " + e, 0);
			}
			throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
		}		
		finally {			
			if(dbase_handle != null) {
				Database.freeObject(dbase_handle);
			}
		}
		
		return minDigits;
	}


	
	/**
	 * This method returns max digits for a restriction table.
	 * 
	 * @param name  name of the restriction table
	 * 
	 * @return max digits for the restriction table.
	 * 
	 * @exception ConfigManagerException on DB errors or if the table does not exist
	 */
	public static int getMaxDigits(String name) throws ConfigManagerException {

		int maxDigits = DEFAULT_MAX_DIGITS;
		String query = "SELECT maxdigits FROM restriction_table WHERE name = '" + escape(name) + "';";
		
		DBHandle db_reg= DbRegister.getDBHandle();
		Database dbase_handle = null;
		try {
			dbase_handle = Database.getObject(db_reg);
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + 
						": getMaxDigits(): query: " + query, 0);
			}
			ResultSet rs = dbase_handle.query(query);
			// No row means no table has this name, which is reported as code 10.
			if(!rs.first()) {
				if(atraceLog.if_trace(traceHandle, T_EDIT)) {
					atraceLog.log_str(traceHandle, getString() + ": getMaxDigits: " +
							"Restriction table \"" + name + "\" does not exist\n", 0);
				}
				throw new ConfigManagerException(ConfigManagerException.RESTRICTION_TABLE_DOES_NOT_EXIST,
						"Restriction table \"" + name + "\" does not exist\n");
			}
			maxDigits = rs.getInt("maxdigits");
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + ": getMaxDigits(): maxDigits: " + maxDigits, 0);
			}
		}
		catch(DBException e) {
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + ": getMaxDigits(): Exception: " + e, 0);
			}
			throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
		}		
		catch(SQLException e) {
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + ": getMaxDigits(): Exception: " + e, 0);
			}
			throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
		}		
		finally {			
			if(dbase_handle != null) {
				Database.freeObject(dbase_handle);
			}
		}
		
		return maxDigits;
	}
	

	
	/**
	 * This method returns a ArrayList of DialString objects.
	 * 
	 * @param name  name of the restriction table
	 * 
	 * @return an ArrayList containing DialString objects.
	 * 
	 * @exception ConfigManagerException on failure
	 */
	public static ArrayList getDialStrings(String name) throws ConfigManagerException {

		DialString dialString;
		ArrayList dialStrings = new ArrayList();
		String query = null;
		boolean allowed;
		String pattern;
		int preference;

		// Ordering by preference makes list index i hold preference i+1 while preferences have no
		// gaps; insertDialString and deleteDialString index the list this way. Because of the
		// inner join, a table with no dial-string rows returns nothing and is reported as not
		// existing.
		query = "SELECT * FROM restriction_table, restriction_dial_string_table " + 
		"WHERE name = '" + escape(name) + "' AND restriction_table.restriction_id = " + 
		"restriction_dial_string_table.restriction_id " + 
		"ORDER BY restriction_dial_string_table.preference ASC;";
				
		DBHandle db_reg= DbRegister.getDBHandle();
		Database dbase_handle = null;
		try {
			dbase_handle = Database.getObject(db_reg);
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + ": getDialStrings(): query: " + query, 0);
			}
			ResultSet rs = dbase_handle.query(query);
			if(rs.first()) {
				// first() already sits on row one, so the do-while reads it before calling next().
				do {
					preference = rs.getInt("preference");
					allowed = rs.getBoolean("allowed");
					pattern = rs.getString("pattern");
					
					dialString = new DialString(preference, allowed, pattern);
					dialStrings.add(dialString);
					if(atraceLog.if_trace(traceHandle, T_READ)) {
						atraceLog.log_str(traceHandle, getString() + 
								": getDialStrings(): Got dial-string: preference: " + preference + 
								", allowed: " + allowed + ", pattern: " + pattern, 0);
					}					
				} while (rs.next());
			}
			else {
				if(atraceLog.if_trace(traceHandle, T_EDIT)) {
					atraceLog.log_str(traceHandle, getString() + ": editDialStrings(): Exception: " +
							"Restriction table \"" + name + "\" does not exist\n", 0);
				}
				throw new ConfigManagerException(ConfigManagerException.RESTRICTION_TABLE_DOES_NOT_EXIST,
						"Restriction table \"" + name + "\" does not exist\n");
			}
		}
		catch(ConfigManagerException e) {
			throw e;
		}
		catch(Exception e) {
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + ": getDialStrings(): Exception: " + e, 0);
			}
			throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
		}
		finally {			
			if(dbase_handle != null) {
				Database.freeObject(dbase_handle);
			}
		}
					
		return dialStrings;
	}


	
	/**
	 * This method sets the min digits for a restriction table.
	 * 
	 * @param name  name of the restriction table
	 * @param minDigits minDigits for the restriction table. The value must be
	 *        less than or equal to {@link #getMaxDigits(String)}.
	 * 
	 * @exception ConfigManagerException on failure
	 */
	public static void setMinDigits(String name, int minDigits)
			throws ConfigManagerException {
		
		// Reading the current max first also makes a missing table fail with code 10 before any
		// range check.
		int maxDigits = getMaxDigits(name);

		// The range 1 to 30 matches DEFAULT_MIN_DIGITS and DEFAULT_MAX_DIGITS. With max 12, a min
		// of 15 passes the range check but fails with code 7.
		if(minDigits < 1 || minDigits > 30) {
			if(atraceLog.if_trace(traceHandle, T_EDIT)) {
				atraceLog.log_str(traceHandle, getString() + ": setMinDigits(): Exception: " +
						"Value out of range", 0);
			}
			throw new ConfigManagerException(ConfigManagerException.VALUE_OUT_OF_RANGE,
					"Value out of range");	
		}
		if(minDigits > maxDigits) {
			if(atraceLog.if_trace(traceHandle, T_EDIT)) {
				atraceLog.log_str(traceHandle, getString() + ": setMinDigits():Exception: " +
						"Min digits cannot be greater than max digits", 0);
			}
			throw new ConfigManagerException(ConfigManagerException.MIN_GREATER_THAN_MAX,
					"Min digits cannot be greater than max digits");	
		}
		
		String query = "UPDATE restriction_table SET mindigits = " + minDigits + 
		" WHERE name='" + escape(name) + "';";		
		
		DBHandle db_reg= DbRegister.getDBHandle();
		Database dbase_handle = null;
		try {
			dbase_handle = Database.getObject(db_reg);			
			dbase_handle.execute(query);
			dbase_handle.commit();
			if(atraceLog.if_trace(traceHandle, T_EDIT)) {
				atraceLog.log_str(traceHandle, getString() + ": setMinDigits(): query: " + query, 0);
			}			
		}
		catch(DBException e) {
			dbase_handle.rollback();
			if(atraceLog.if_trace(traceHandle, T_EDIT)) {
				atraceLog.log_str(traceHandle, getString() + ": setMinDigits(): Exception: " + e, 0);
			}
			throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
		}
		finally {			
			if(dbase_handle != null) {
				Database.freeObject(dbase_handle);
			}
		}
	}


	
	/**
	 * This method sets the max digits for a restriction table.
	 * 
	 * @param name  name of the restriction table
	 * @param maxDigits maxDigits for the restriction table. The value must be
	 *        greater than or equal to {@link #getMinDigits(String)}.
	 * 
	 * @exception ConfigManagerException on failure
	 */
	public static void setMaxDigits(String name, int maxDigits)
			throws ConfigManagerException {
		
		// Reading the current min first makes a missing table fail with code 10 before any range
		// check.
		int minDigits = getMinDigits(name);

		if(maxDigits < 1 || maxDigits > 30) {
			if(atraceLog.if_trace(traceHandle, T_EDIT)) {
				atraceLog.log_str(traceHandle, getString() + 
						": setMaxDigits(): Exception: Value out of range", 0);
			}
			throw new ConfigManagerException(ConfigManagerException.VALUE_OUT_OF_RANGE,
					"Value out of range");	
		}
		// With min 8, a max of 5 is inside 1 to 30 but fails with code 7.
		if(maxDigits < minDigits) {
			if(atraceLog.if_trace(traceHandle, T_EDIT)) {
				atraceLog.log_str(traceHandle, getString() + ": setMaxDigits(): Exception: " +
						"Min digits cannot be greater than max digits", 0);
			}
			throw new ConfigManagerException(ConfigManagerException.MIN_GREATER_THAN_MAX,
					"Min digits cannot be greater than max digits");	
		}
		
		String query = 	"UPDATE restriction_table SET maxdigits = " + maxDigits + 
		" WHERE name='" + escape(name) + "';";		
		
		DBHandle db_reg= DbRegister.getDBHandle();
		Database dbase_handle = null;
		try {
			dbase_handle = Database.getObject(db_reg);			
			dbase_handle.execute(query);
			dbase_handle.commit();
			if(atraceLog.if_trace(traceHandle, T_EDIT)) {
				atraceLog.log_str(traceHandle, getString() + ": setMaxDigits(): query: " + query, 0);
			}			
		}
		catch(DBException e) {
			dbase_handle.rollback();
			if(atraceLog.if_trace(traceHandle, T_EDIT)) {
				atraceLog.log_str(traceHandle, getString() + ": setMaxDigits(): Exception: " + e, 0);
			}
			throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
		}
		finally {			
			if(dbase_handle != null) {
				Database.freeObject(dbase_handle);
			}
		}
	}


	
	/**
	 * This method sets the passed ArrayList of DialString objects to a
	 * restriction table.
	 * 
	 * @param name name of the restriction table to which the ArrayList is
	 *        to  be set.
	 * @param dialStrings ArrayList of DialString objects to be set to the
	 *         restriction table.
	 * 
	 * @exception ConfigManagerException on failure
	 */
	public static void setDialStrings(String name, ArrayList dialStrings)
			throws ConfigManagerException {
				
		// The "*" (default) dial string must always remain present.
		String query = null;
		boolean defaultPresent = false;

		DialString dialString = null;
		// Any "*" entry satisfies the check, wherever it sits. An empty list therefore fails with
		// code 5 before the database is touched.
		for(int i = dialStrings.size()-1; i >= 0; i--) {
			dialString = (DialString)dialStrings.get(i);
			if(dialString.getPattern().equals("*")) {
				defaultPresent = true;
				break;
			}
		}
		if(!defaultPresent) {
			if(atraceLog.if_trace(traceHandle, T_EDIT)) {
				atraceLog.log_str(traceHandle, getString() + ": deleteDialString(): Exception: " + 
						"Cannot delete default dial string", 0);
			}			
			throw new ConfigManagerException(ConfigManagerException.CANNOT_DELETE_DEFAULT_DIAL_STRING,
					"Cannot delete default dial string");
		}

		int restrictionTableId = getRestrictionTableId(name);
			
		DBHandle db_reg= DbRegister.getDBHandle();
		Database dbase_handle = null;
		try {
			dbase_handle = Database.getObject(db_reg);			
			// The whole set is replaced. Existing rows are deleted and the list is inserted in
			// order, all on one handle, with a single commit after the last insert. A DBException
			// part way through rolls back to the previous set.
			query = "DELETE FROM restriction_dial_string_table " +
			"WHERE restriction_id = " + restrictionTableId + ";";
			if(atraceLog.if_trace(traceHandle, T_EDIT)) {
				atraceLog.log_str(traceHandle, getString() + ": setDialStrings(): query:" + query, 0);
			}
			
			dbase_handle.execute(query);
			DialString dialString2;
			boolean allowed;
			String pattern;
			int preference;
			for(int i = 0; i < dialStrings.size(); i++) {
				// Preferences are written exactly as the objects carry them. Nothing is renumbered
				// here, so callers must keep them consecutive from 1.
				dialString2 = (DialString)dialStrings.get(i);
				
				// Insert new dial string.
				preference = dialString2.getPreference();
				allowed = dialString2.getAllowed();
				// Replace * with % and . with _ before writing to DB as those
				// are the pattern matching characters used by the trigger function.
				pattern = dialString2.getPattern().replace('*', '%').replace('.', '_');				
				// The pattern is already translated, so "9.*" is written as "9_%". The allowed
				// flag goes into the statement as the Java text true or false.
				query = "INSERT INTO restriction_dial_string_table VALUES (" + 
				restrictionTableId + ", " + preference + ", '" + escape(pattern) + "', "
				+ allowed + ");";
				if(atraceLog.if_trace(traceHandle, T_EDIT)) {
					atraceLog.log_str(traceHandle, getString() + ": setDialStrings(): query: " + query, 0);
				}				
				dbase_handle.execute(query);
			}
			
			dbase_handle.commit();
		}
		catch(DBException e) {
			dbase_handle.rollback();
			if(atraceLog.if_trace(traceHandle, T_EDIT)) {
				atraceLog.log_str(traceHandle, getString() + ": setDialStrings(): Exception: " + e, 0);
			}
			throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
		}
		finally {			
			if(dbase_handle != null) {
				Database.freeObject(dbase_handle);
			}
		}
	}


	
	/**
	 * This method inserts a dial string at a given preference. The dial strings
	 * already present in the given restriction table at this preference and
	 * beyond are shifted by one position.
	 * 
	 * @param name name of the restriction table to which the ArrayList is
	 *        to be set.
	 * @param dialString DialString object to be inserted
	 * 
	 * @exception ConfigManagerException on failure
	 */
	public static void insertDialString(String name, DialString dialString) 
	throws ConfigManagerException, BadSyntaxException {

		// The list comes back ordered by preference, so index i holds preference i+1 as long as
		// preferences run from 1 without gaps. The shift below relies on that.
		ArrayList dialStrings = getDialStrings(name);
		
		int preference = dialString.getPreference();
		if(atraceLog.if_trace(traceHandle, T_EDIT)) {
			atraceLog.log_str(traceHandle, getString() + 
					": insertDialString(): Existing number of strings: " + dialStrings.size(), 0);
		}		
		// A table that already holds 10 entries takes no more, whatever the preference.
		if(dialStrings.size() >= MAX_DIAL_STRINGS) {
			if(atraceLog.if_trace(traceHandle, T_EDIT)) {
				atraceLog.log_str(traceHandle, getString() + ": setDialStrings(): Exception: " +
						"Max dial strings (= " + MAX_DIAL_STRINGS + ") already configured", 0);
			}
			throw new ConfigManagerException(ConfigManagerException.DIAL_STRING_LIMIT_EXCEEDED,
					"Max dial strings (= " + MAX_DIAL_STRINGS + ") already configured");
		}
		// The preference must be from 1 to size+1, where size+1 appends after the last entry. The
		// MAX_DIAL_STRINGS check above already keeps size+1 at or below 10.
		if(preference > MAX_DIAL_STRINGS || preference < 1 || preference > (dialStrings.size() + 1)) {
			if(atraceLog.if_trace(traceHandle, T_EDIT)) {
				atraceLog.log_str(traceHandle, getString() + ": setDialStrings(): Exception: " +
						"Preference out of range", 0);
			}
			throw new ConfigManagerException(ConfigManagerException.VALUE_OUT_OF_RANGE,
					"Preference out of range");		
		}
		
		// Shift the dial strings to make room for the new one.
		DialString shifted;
		// Walks from the insertion index to the end, raising each entry's preference by one while
		// keeping its list position, so the new entry can take the freed number. For entries at
		// preferences 1, 2, 3 and an insert at 2, the old 2 and 3 become 3 and 4, and the new
		// string lands at index 1, giving 1, 2, 3, 4.
		for(int i = preference-1; i < dialStrings.size(); i++) {
			shifted = (DialString)dialStrings.remove(i);
			shifted.setPreference(shifted.getPreference() + 1);
			dialStrings.add(i, shifted);
		}
		
		// Now insert the new dial string at the preference.
		dialStrings.add(preference-1, dialString); // -1 as array index starts from 0.
		
		// Set the new dial strings.
		setDialStrings(name, dialStrings);
	}

	
	
	/**
	 * This method edits a dial string from a given restriction table.
	 * 
	 * @param name name of the restriction table
	 * @param preference of the dial string to be edited
	 * @param attributeName of the dial string which needs to be modified i.e
	 *        <code>allowed</code> or <code>callPattern</code>
	 * @param ob value of the attribute to be edited to
	 * 
	 * @exception ConfigManagerException on failure
	 */
	public static void editDialString(String name, int preference,
			String attributeName, Object ob) 
	throws ConfigManagerException, BadSyntaxException {

		int affectedLines;
		int restrictionTableId = getRestrictionTableId(name);
		String query = null;
		
		if(name != null && !name.equals("")) {
			// The update query is keyed on restrictionTableId and preference,
			// not on the name, so make sure the table exists first.
			isValidTable(name);
			
			if(attributeName.equals(ALLOWED)) {
				// ob must be a Boolean for ALLOWED and a String for CALL_PATTERN; any other type
				// fails the cast.
				boolean allowed = ((Boolean)ob).booleanValue();
				query = "UPDATE restriction_dial_string_table SET allowed = " + allowed + 
				" WHERE restriction_id = " + restrictionTableId + " and preference = " + preference + ";";
			}			
			else if(attributeName.equals(CALL_PATTERN)) {
				// isDefault takes a 0-based index, hence preference-1. It is true when no other
				// entry has the pattern "*", so a non-"*" pattern is refused once this entry is
				// the only default left. Setting the pattern to "*" is always allowed.
				if(!ob.equals("*") && isDefault(name, preference-1)) {
					if(atraceLog.if_trace(traceHandle, T_EDIT)) {
						atraceLog.log_str(traceHandle, getString() + 
								": editDialStrings(): Exception: " +
								"Cannot edit call pattern of default dial string", 0);
					}
					throw new ConfigManagerException(ConfigManagerException.CANNOT_EDIT_DEFAULT_DIALSTRING,
							"Cannot edit call pattern of default dial string");
				}
				// validatePattern enforces length and characters and returns the database form, so
				// "0.*" becomes "0_%".
				String pattern = validatePattern(name, (String)ob);
				query = "UPDATE restriction_dial_string_table SET pattern = '" + pattern + 
				"' WHERE restriction_id = " + restrictionTableId + " and preference = " + preference + ";";
			}

			DBHandle db_reg= DbRegister.getDBHandle();
			Database dbase_handle = null;
			try {
				dbase_handle = Database.getObject(db_reg);
				affectedLines = dbase_handle.execute(query);
				if(atraceLog.if_trace(traceHandle, T_EDIT)) {
					atraceLog.log_str(traceHandle, getString() + ": editDialString(): query: " + query, 0);
				}			
				dbase_handle.commit();
			}
			catch(DBException e) {
				dbase_handle.rollback();
				if(atraceLog.if_trace(traceHandle, T_EDIT)) {
					atraceLog.log_str(traceHandle, getString() + ": editDialString(): Exception: " + e, 0);
				}
				throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
			}
			finally {			
				if(dbase_handle != null) {
					Database.freeObject(dbase_handle);
				}
			}
			// Zero updated rows means no dial string in this table has the given preference. It is
			// reported as code 4, after the handle has been freed.
			if(affectedLines < 1) {
				if(atraceLog.if_trace(traceHandle, T_EDIT)) {
					atraceLog.log_str(traceHandle, getString() + 
							": editDialString(): Exception: Invalid preference", 0);
				}
				throw new ConfigManagerException(ConfigManagerException.VALUE_OUT_OF_RANGE,
						"Invalid preference");
			}
			return;
		}

		if(atraceLog.if_trace(traceHandle, T_EDIT)) {
			atraceLog.log_str(traceHandle, getString() + ": editDialStrings(): Exception: " +
					"No such restriction table: " + name, 0);
		}
		throw new ConfigManagerException(ConfigManagerException.RESTRICTION_TABLE_DOES_NOT_EXIST,
				"Restriction table \"" + name + "\" does not exist\n");
	}


	
	/**
	 * This method deletes a dial string from a given restriction table.
	 * 
	 * @param name name of the restriction table
	 * @param preference the preference of the dial string to be deleted
	 * 
	 * @exception ConfigManagerException on failure
	 */
	public static void deleteDialString(String name, int preference)
			throws ConfigManagerException, BadSyntaxException {

		// The limits are checked before any query runs. The list-size check below covers
		// preferences beyond the current entries.
		if(preference > 10 || preference < 1) {
			if(atraceLog.if_trace(traceHandle, T_EDIT)) {
				atraceLog.log_str(traceHandle, getString() + 
						": deleteDialString(): Exception: Preference out of range", 0);
			}			
			throw new ConfigManagerException(ConfigManagerException.VALUE_OUT_OF_RANGE,
					"Preference out of range");
		}
		
		// Get all dial strings.
		ArrayList dialStrings = getDialStrings(name);
		
		if(preference > dialStrings.size()) {
			if(atraceLog.if_trace(traceHandle, T_EDIT)) {
				atraceLog.log_str(traceHandle, getString() + 
						": deleteDialString(): Exception: Preference out of range", 0);
			}			
			throw new ConfigManagerException(ConfigManagerException.VALUE_OUT_OF_RANGE,
					"Preference out of range");
		}
		
		DialString dialString = null;
		dialString = (DialString)dialStrings.get(preference-1);
		if(atraceLog.if_trace(traceHandle, T_EDIT)) {
			atraceLog.log_str(traceHandle, getString() + 
					": deleteDialString(): Deleting dial-string with pattern: " + dialString.getPattern(), 0);
		}
		
		// Check if this is the default call pattern.
		if(dialString.getPattern().equals("*")) {
			//  check if some other string is also set to * at this moment.
			DialString dialStringN;
			// Deleting a "*" entry is allowed only while another "*" entry remains, which keeps
			// the default that setDialStrings requires.
			boolean isDefault = true; // assume that this is default.
			for(int i = 0; i < dialStrings.size(); i++) {
				if(i != preference-1) {
					dialStringN = (DialString)dialStrings.get(i);
					if(dialStringN.getPattern().equals("*")) {
						//found a dial string as default - ok to delete.
						isDefault = false;
						break;
					}					
				}				
			}
			if(isDefault) {
				if(atraceLog.if_trace(traceHandle, T_EDIT)) {
					atraceLog.log_str(traceHandle, getString() + ": deleteDialString(): "
							+ "Exception: Cannot delete default dial string", 0);
				}				
				throw new ConfigManagerException(ConfigManagerException.CANNOT_DELETE_DEFAULT_DIAL_STRING,
						"Cannot delete default dial string");
			}
		}
		

		// Shift all the dial strings after this one down by one preference.
		for(int i = preference; i < dialStrings.size(); i++) {
			// Entries after the deleted one move down one preference, and then the deleted entry
			// is removed by index. For preferences 1, 2, 3, 4 and a delete at 2, the old 3 and 4
			// become 2 and 3, and index 1 is dropped, giving 1, 2, 3.
			dialString = (DialString)dialStrings.remove(i);
			dialString.setPreference(dialString.getPreference() - 1);
			dialStrings.add(i, dialString);
		}		
		// Remove the dial string being deleted.
		dialStrings.remove(preference-1);
		// Set the new dial strings.
		setDialStrings(name, dialStrings);
		if(atraceLog.if_trace(traceHandle, T_EDIT)) {
			atraceLog.log_str(traceHandle, getString() + ": deleteDialString(): Dial String deleted", 0);
		}			
	}


	
	/**
	 * This method is used by AESOP applications to figure out if a call
	 * going to a given number needs to be restricted. It does NOT
	 * perform the actual restricting; it only tells the application that,
	 * according to the configuration, this number is allowed or not.
	 * 
	 * @param number the number being called
	 * @param restrictionTable name of the restriction table
	 * @return true if a call to this number should be restricted or false
	 *         if it is not restricted, i.e. the called party is allowed
	 * @exception ConfigManagerException on failure
	 */
	public static boolean isRestricted(String number, String restrictionTable)
			throws ConfigManagerException {
		
		boolean numberAllowed = false;
		
		// A null number is treated as an empty one.
		if(number == null) {
			number = "";
		}

		// Surrounding spaces are trimmed before the number reaches the database function
		// numberAllowed, so " 123 " is matched as "123".
		String query = "SELECT * from numberAllowed('" + 
		escape(number.trim()) + "', '" + escape(restrictionTable) + "');";
		
		DBHandle db_reg= DbRegister.getDBHandle();
		Database dbase_handle = null;
		try {
			dbase_handle = Database.getObject(db_reg);
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + 
						": isRestricted(): query: " + query, 0);
			}
			ResultSet rs = dbase_handle.query(query);
			// If the function returns no row, numberAllowed stays false and the number counts as
			// restricted. JDBC getBoolean also gives false for SQL NULL, with the same result.
			if(rs.first()) {
				numberAllowed = rs.getBoolean(1);
			}
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() +
						": isRestricted(): numberAllowed: " + numberAllowed, 0);
			}
		}
		catch(Exception e) {
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + 
						": isRestricted(): Exception: " + e, 0);
			}
			throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
		}
		finally {			
			if(dbase_handle != null) {
				Database.freeObject(dbase_handle);
			}
		}
		
		// The database reports whether the number is allowed; this method returns the inverse.
		boolean restricted = numberAllowed ? false:true;

		return restricted;
	}


	
	/**
	 * This method validates if the passed table is a valid restriction
	 * table name. If not, it throws a ConfigManagerException.
	 * An empty name is accepted.
	 * 
	 * @param name name of the table.
	 * @exception ConfigManagerException
	 */
	public static void isValidTable(String name) throws ConfigManagerException{
		
		// name must not be null here, because the empty check dereferences it.
		if(name.equals("")) {
			return;
		}
		
		boolean exists = false;
		String query = "SELECT EXISTS(SELECT * from restriction_table WHERE " + 
		"name='" + escape(name) + "');";
		
		DBHandle db_reg= DbRegister.getDBHandle();
		Database dbase_handle = null;
		try {
			dbase_handle = Database.getObject(db_reg);
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + 
						": isValidtable(): query: " + query, 0);
			}
			// EXISTS always yields exactly one row, either true or false.
			ResultSet rs = dbase_handle.query(query);
			if(rs.first()) {
				exists = rs.getBoolean(1);
			}			
		}
		catch(Exception e) {
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + 
						": isValidTable(): Exception: " + e, 0);
			}
			throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
		}
		finally {			
			if(dbase_handle != null) {
				Database.freeObject(dbase_handle);
			}
		}

		// If valid table, return else, throw exception.
		if(exists) {
			return;
		}
		
		if(atraceLog.if_trace(traceHandle, T_EDIT)) {
			atraceLog.log_str(traceHandle, getString() + ": isValidTable: " +
					"Restriction table \"" + name + "\" does not exist\n", 0);
		}
		throw new ConfigManagerException(ConfigManagerException.RESTRICTION_TABLE_DOES_NOT_EXIST,
				"Restriction table \"" + name + "\" does not exist\n");		
	}	
	

	
	/**
	 * Gets all the attributes from restriction table given its name.
	 *  
	 * @param name name of the restriction table.
	 * @return a HashMap with following info.
	 * minDigits - Integer object.
	 * maxDigits - Integer object.
	 * dialStrings - ArrayList of DialString objects.
	 */
	public static HashMap getAttributes(String name) throws ConfigManagerException	{
		
		// Min and max digits are read from the first row; every row carries a dial string.
		String query = "SELECT * FROM restriction_table, restriction_dial_string_table "
			+ "WHERE name = '" + escape(name) + "' AND restriction_table.restriction_id = " 
			+ "restriction_dial_string_table.restriction_id "
			+ "ORDER BY preference ASC;";
				
		DBHandle db_reg= DbRegister.getDBHandle();
		Database dbase_handle = null;
		// These zeros are returned as they are when the join yields no row. An unknown name, or a
		// table without dial strings, gives 0, 0 and an empty list rather than an exception.
		int minDigits = 0;
		int maxDigits = 0;
		int preference = 0;
		boolean allowed;
		String pattern;
		DialString dialString;
		ArrayList dialStrings = new ArrayList();
		try {
			dbase_handle = Database.getObject(db_reg);
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + 
						": getAttributes(): query: " + query, 0);
			}
			ResultSet rs = dbase_handle.query(query);
			if(rs.first()) {
				maxDigits = rs.getInt("maxdigits");
				minDigits = rs.getInt("mindigits");
				preference = rs.getInt("preference");
				allowed = rs.getBoolean("allowed");
				pattern = rs.getString("pattern");
				dialString = new DialString(preference, allowed, pattern);				
				if(atraceLog.if_trace(traceHandle, T_READ)) {
					atraceLog.log_str(traceHandle, getString() + ": getAttributes(): " + 
							"maxDigits: " + maxDigits + ", minDigits: " + minDigits + ", "
							+ "preference: " + preference + ", allowed: " + allowed + 
							", pattern: " + pattern, 0);
				}
				dialStrings.add(dialString);
			}
			// After first() the cursor is on row one, so next() continues from row two and row one
			// is not read twice.
			while(rs.next()) {				
				// For more than 1 entry.
				preference = rs.getInt("preference");
				allowed = rs.getBoolean("allowed");
				pattern = rs.getString("pattern");
				dialString = new DialString(preference, allowed, pattern);				
				if(atraceLog.if_trace(traceHandle, T_READ)) {
					atraceLog.log_str(traceHandle, getString() + ": getAttributes(): " + 
							" preference: " + preference + ", allowed: " + allowed + 
							", pattern: " + pattern, 0);
				}
				dialStrings.add(dialString);								
			}											
		}
		catch(Exception e) {
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + ": getAttributes(): " +
						"Exception: " + e, 0);
			}
			throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
		}
		finally {			
			if(dbase_handle != null) {
				Database.freeObject(dbase_handle);
			}
		}
		// Construct output HashMap and return.
		HashMap results = new HashMap();
		results.put(MIN_DIGITS, new Integer(minDigits));
		results.put(MAX_DIGITS, new Integer(maxDigits));
		results.put(DIAL_STRINGS, dialStrings);
		
		return results;
	}
		

	
	/**
	 * This method sets the attributes of a restriction table i.e. mindigits, 
	 * maxDigits and arraylist of dialstrings if present in the hashmap.
	 * Note that if mindigits or maxdigits is set alone, then the other
	 * attribute value is taken from existing value in DB. But if the
	 * dial strings are set, then all the strings already existing in DB are 
	 * deleted and the new ones are set.
	 * Min digits must not be greater than max digits.
	 * 
	 * @param name name of the restriction table.
	 * @param attributes hashmap containing attributes. 
	 *  
	 * @exception ConfigManagerException on DB errors.
	 */
	public static void setAttributes(String name, HashMap attributes) 
		throws ConfigManagerException, BadSyntaxException {		
		
		// Get min and max digits from hashmap.
		int maxDigits = 0;
		int minDigits = 0;

		String updateClause = null;

		// Dial strings are set and committed first, in their own transaction. A range or ordering
		// error in the digits below is raised after that commit.
		if(attributes.containsKey(DIAL_STRINGS)) {
			setDialStrings(name, (ArrayList)attributes.get(DIAL_STRINGS));
		}
		
		// If min digits is set, run through it else pick up from DB.
		if(attributes.containsKey(MIN_DIGITS)) {
			// A bound missing from the map is read from the database so that both bounds can be
			// compared. For example, minDigits 5 with 20 stored passes, and only mindigits is
			// updated.
			minDigits = ((Integer)attributes.get(MIN_DIGITS)).intValue();
			if(attributes.containsKey(MAX_DIGITS)) {
				maxDigits = ((Integer)attributes.get(MAX_DIGITS)).intValue();
			}
			else {
				maxDigits = getMaxDigits(name);
			}
		} 
		else if(attributes.containsKey(MAX_DIGITS)) {
			maxDigits = ((Integer)attributes.get(MAX_DIGITS)).intValue();
			minDigits = getMinDigits(name);
		}
		// Create min digit update query.
		if(attributes.containsKey(MIN_DIGITS)) {			
			// This is the same 1 to 30 range as setMinDigits. When neither digit key is present,
			// the checks and the update are skipped.
			if(minDigits < 1 || minDigits > 30) {
				if(atraceLog.if_trace(traceHandle, T_EDIT)) {
					atraceLog.log_str(traceHandle, getString() + ": setAttributes(): " +
							"Exception: Preference out of range", 0);
				}
				throw new ConfigManagerException(ConfigManagerException.VALUE_OUT_OF_RANGE,
						"Preference out of range");
			}
			if(minDigits > maxDigits) {
				if(atraceLog.if_trace(traceHandle, T_EDIT)) {
					atraceLog.log_str(traceHandle, getString() + ": setAttributes(): " +
							"Exception: Min digits cannot be greater than max digits", 0);
				}
				throw new ConfigManagerException(ConfigManagerException.MIN_GREATER_THAN_MAX,
						"Min digits cannot be greater than max digits");
			}							
			updateClause = "UPDATE restriction_table SET mindigits = " + minDigits;
		}
		// Create max digit update query.
		if(attributes.containsKey(MAX_DIGITS)) {
			if(maxDigits < 1 || maxDigits > 30) {
				if(atraceLog.if_trace(traceHandle, T_EDIT)) {
					atraceLog.log_str(traceHandle, getString() + ": setAttributes(): " + 
							"Exception: Preference out of range", 0);
				}
				throw new ConfigManagerException(ConfigManagerException.VALUE_OUT_OF_RANGE,
						"Preference out of range");
			}
			if(maxDigits < minDigits) {
				if(atraceLog.if_trace(traceHandle, T_EDIT)) {
					atraceLog.log_str(traceHandle, getString() + ": setAttributes(): " + 
							"Exception: Min digits cannot be greater than max digits", 0);
				}
				throw new ConfigManagerException(ConfigManagerException.MIN_GREATER_THAN_MAX,
						"Min digits cannot be greater than max digits");	
			}
			if(updateClause == null) {
				updateClause = "UPDATE restriction_table SET maxdigits = " + 
					maxDigits;
			}
			else {
				// With both keys present the clause becomes "UPDATE restriction_table SET
				// mindigits = 5, maxdigits = 20" before the WHERE part is added.
				updateClause += ", maxdigits = " + maxDigits;
			}
		}
		
		// If updating restriction table, update in DB.
		// If updating dial string, ArrayList is set directly.
		if(updateClause != null) {
			// updateClause is null when the map holds neither digit key, so no statement runs.
			String query = updateClause + " WHERE name = '" + escape(name) + "';";
			DBHandle db_reg= DbRegister.getDBHandle();
			Database dbase_handle = null;
			try {
				dbase_handle = Database.getObject(db_reg);	
				dbase_handle.execute(query);								
				if(atraceLog.if_trace(traceHandle, T_EDIT)) {
					atraceLog.log_str(traceHandle, getString() + 
							": setAttributes(): query: " + query, 0);
				}
				dbase_handle.commit();
			}
			catch(DBException e) {
				dbase_handle.rollback();
				if(atraceLog.if_trace(traceHandle, T_EDIT)) {
					atraceLog.log_str(traceHandle, getString() + 
							": setAttributes(): " + "Exception:" + e, 0);
				}
				throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());			
			}
			finally {			
				if(dbase_handle != null) {
					Database.freeObject(dbase_handle);
				}
			}
		}
	}
	

	
	/**
	 * This method returns a restriction table's restriction_id
	 * from its records.
	 * @param name name of the restriction table
	 * @return restriction table id, or 0 if no such table.
	 * @exception ConfigManagerException on failure
	 */
	private static int getRestrictionTableId(String name)
			throws ConfigManagerException {
		
		int id = 0;
		String query = "SELECT restriction_id FROM restriction_table " +
		"WHERE name = '" + escape(name) + "';";
		
		DBHandle db_reg= DbRegister.getDBHandle();
		Database dbase_handle = null;
		try {
			dbase_handle = Database.getObject(db_reg);
			ResultSet rs = dbase_handle.query(query);
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + 
						": getRestrictionTableId(): query: " + query, 0);
			}
			if(rs.first()) {
				id = rs.getInt("restriction_id");
				if(atraceLog.if_trace(traceHandle, T_READ)) {
					atraceLog.log_str(traceHandle, getString() + 
							"getRestrictionTableId(): id: " + id, 0);
				}
			}			
		}
		catch(Exception e) {							
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + ": getRestrictionTableId(): " + 
						"Exception:" + e, 0);
			}
			throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());			
		}
		finally {			
			if(dbase_handle != null) {
				Database.freeObject(dbase_handle);
			}
		}
		
		// 0 means no row matched the name.
		return id;
	}
	

	
	/**
	 * This method validates if the given string is a valid restriction 
	 * pattern. Allowed characters are digits, asterisk and dot, and the
	 * pattern must not be longer than the table's max digits.
	 * 
	 * @param name name of the table (required for restricted digit length).
	 * @param pattern to validate
	 * @return the pattern translated to the DB's matching characters.
	 * @exception BadSyntaxException if pattern is not valid
	 * @exception ConfigManagerException on getMaxDigits Query failure
	 */
	private static String validatePattern(String name, String pattern)
			throws BadSyntaxException, ConfigManagerException {
			
		int maxDigits = getMaxDigits(name);
		// Length is capped by the table's current max digits, and '*' and '.' count as one
		// character each. With max 10, a 12-character pattern fails with code 2. An empty pattern
		// passes.
		if(pattern.length() > maxDigits) {
			throw new BadSyntaxException(2);
		}

		char ch;
		for (int i = 0; i < pattern.length(); i++) {
			ch = pattern.charAt(i);
			
			// Only digits, '*' and '.' are accepted. The check runs before the translation below,
			// so '%' and '_' cannot be supplied directly.
			if(!Character.isDigit(ch) && ch != '*' && ch != '.') {
				throw new BadSyntaxException(5);
			}
		}
		// Replace * with % and . with _ as those are the pattern 
		// matching characters used by the trigger function.
		return pattern.replace('*', '%').replace('.', '_');
	}
	

	
	/**
	 * Returns true if the dial string at the index is the only
	 * default ("*") dial string, i.e. no other dial string is "*".
	 * 
	 * @param name name of the restriction table
	 * @param index index of the dial string to check
	 * @return true if the dial string at the index is default
	 * @exception ConfigManagerException on failure
	 */
	private static boolean isDefault(String name, int index)
			throws ConfigManagerException, BadSyntaxException {
		
		ArrayList dialStrings = getDialStrings(name);

		DialString dialString;
		// True means no entry other than the one at index has the pattern "*". The entry at index
		// itself is not inspected, and index is 0-based.
		boolean isDefault = true; // assume that this is a default dial string.
		for(int i = 0; i < dialStrings.size(); i++) {
			if(i != index) {
				dialString = (DialString)dialStrings.get(i);
				if(dialString.getPattern().equals("*")) {
					//found a dial string as default - ok to edit.
					isDefault = false; 
					break;
				}					
			}				
		}
		if(atraceLog.if_trace(traceHandle, T_READ)) {
			atraceLog.log_str(traceHandle, getString() + ": isDefault(): " + 
					isDefault, 0);
		}
		return isDefault;
	}
	

	
	/**
	 * This method returns the number of restriction tables 
	 * configured.
	 *
	 * @return number of restriction tables configured.
	 * @exception ConfigManagerException on failure
	 */
	private static int getNumberOfRestrictionTables() 
		throws ConfigManagerException {
		
		int count = 0;
		String query = "SELECT count(*) FROM restriction_table;";
		
		DBHandle db_reg= DbRegister.getDBHandle();
		Database dbase_handle = null;
		try {
			dbase_handle = Database.getObject(db_reg);
			ResultSet rs = dbase_handle.query(query);
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + 
						": getNumberOfRestrictionTables(): query: " + query, 0);
			}
			if(rs.first()) {
				// Relies on the unnamed count(*) column being labelled count.
				count = rs.getInt("count");
				if(atraceLog.if_trace(traceHandle, T_READ)) {
					atraceLog.log_str(traceHandle, getString() + 
							"getNumberOfRestrictionTables(): count: " + count, 0);
				}
			}			
		}
		catch(Exception e) {							
			if(atraceLog.if_trace(traceHandle, T_READ)) {
				atraceLog.log_str(traceHandle, getString() + 
						": getNumberOfRestrictionTables(): " + "Exception:" + e, 0);
			}
			throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());			
		}
		finally {			
			if(dbase_handle != null) {
				Database.freeObject(dbase_handle);
			}
		}
		
		return count;
	}

	
	
	/**
	 * This method takes the name of a restrictionTable as input and returns
	 * a formatted String with minDigits, maxDigits, and the list of dial
	 * strings (preference, callPattern and allowed). If the passed in table
	 * name is null or empty, the function returns a message saying that no
	 * restriction table is defined.
	 * 
	 * @param name name of the table
	 * @return formatted String with minDigits, maxDigits, and the list of dial
	 * strings (preference, callPattern and allowed)
	 * @throws ConfigManagerException on DB failure.
	 */
	public static String printRestrictionTable(String name)
			throws ConfigManagerException {

		if(name == null || name.length() == 0) {
			return "No restriction table defined\n";
		}
		
		// getAttributes reports a missing table as zeros, so existence is checked here first to
		// raise code 10 instead.
		isValidTable(name);
			
		HashMap attributes = getAttributes(name);
		StringBuffer output = new StringBuffer();
		DialString dialString;
		output.append("Restriction Table:        " + name + "\n");
		output.append("Minimum digits allowed:   " + 
				(Integer)attributes.get(MIN_DIGITS) + "\n");
		output.append("Maximum digits allowed:   " + 
				(Integer)attributes.get(MAX_DIGITS) + "\n");
		output.append("Dial Strings: \nPreference  Call Pattern" + 
		"                   Allowed\n");
		
		ArrayList dialStrings = (ArrayList)attributes.get(DIAL_STRINGS);
		for(int i = 0; i < dialStrings.size(); i++) {
			dialString = (DialString)dialStrings.get(i);
			StringBuffer dialOutput = new StringBuffer();
			dialOutput.append("    " + dialString.getPreference());
			// Pads the preference column to 12 characters and the row to 45 before the allowed
			// column. For example, "    3" gets seven spaces. A pattern longer than 33 characters
			// pushes "yes" or "no" to the right; it is not cut.
			while(dialOutput.length() < 12) {
				dialOutput.append(" ");
			}
			dialOutput.append(dialString.getPattern());
			while(dialOutput.length() < 45) {
				dialOutput.append(" ");
			}
			dialOutput.append((dialString.getAllowed()?"yes":"no") + "\n");
			output.append(dialOutput);
		}
		return output.toString();
	}
	
	// Doubles single quotes so the value can sit inside a quoted SQL literal.
	private static String escape(String value) {
		// Null is passed through unchanged, and concatenated into a query it becomes the text
		// null.
		return value == null ? null : value.replace("'", "''");
	}
	
	private static String getString(){
		return "RestrictionTable";
	}
}
