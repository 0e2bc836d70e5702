/*
 * Loads and saves one mailbox's caller callflow as rows of vm_caller_callflow, one row per key
 * that is not at its default. readObject selects the mailbox's rows, applies each through
 * setCallflowAction and then calls readComplete. writeObject first checks every TRANSFER_TO
 * number: it must have an E.164 shape and pass the restriction table named in vm_config. The write
 * helper then deletes, updates or inserts each key's row. After the commit, a sysdb flag is pulsed
 * so that others notice the change.
 */
package com.cisco.aesop.voicemail.vmconfig;

import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.entity.DBRegister;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

public class CallerCallflowMailbox extends CallerCallflow {
	
	protected String mailboxId = null;

	public CallerCallflowMailbox(String mailboxId) {
		this.mailboxId = mailboxId;
	}

	/**
	 * Borrows a pooled Database for the read and frees it in finally, whether the read succeeds or
	 * fails.
	 */
	@Override
	public void readObject() throws CallerCallflowException {
        Database db = null;
        try {
            db = Database.getObject(DBRegister.getDBHandle());
            readObject(db.getDBConnection());
        }
        catch(DBException dbe) {
            throw (new CallerCallflowException("DBException while reading vm_caller_callflow, mailboxid="+mailboxId, dbe));
        }
        finally {
            Database.freeObject(db);
        }
	}

	public void readObject(Connection dbConn) throws CallerCallflowException {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			String sql = "select * from vm_caller_callflow where mailboxid=?;";
			stmt = dbConn.prepareStatement(sql);
			stmt.setString(1, mailboxId);
			rs = stmt.executeQuery();
			setValuesFromResultSet(rs);
            // Keys with no row get KEY_DEFAULT_ACTION here, so a mailbox without any rows behaves
            // entirely as defaults.
            readComplete();
		}
		catch(SQLException sqle) {
			throw (new CallerCallflowException("SQLException while reading vm_caller_callflow, mailboxid="+mailboxId+"\n"+sqle.getMessage(), sqle));
		}
		finally {
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
			} catch(SQLException closeEx) {
			}
		}
	}
	
	/**
	 * The commit comes before the sysdb pulse, so the flag is raised only after the rows are
	 * stored. A validation failure partway through rolls back any rows already written for earlier
	 * keys.
	 */
	@Override
	public void writeObject() throws CallerCallflowException {
        Database db = null;
        try {
            db = Database.getObject(DBRegister.getDBHandle());
            writeObject(db.getDBConnection());
            db.commit();
            setFlagInSysdbForCallerInputChange();
        }
        catch(CallerCallflowException cce) {
            db.rollback();
            throw(cce);
        }
        catch(DBException dbe) {
            throw (new CallerCallflowException("DBException while updating vm_caller_callflow, mailboxid="+mailboxId, dbe));
        }
        finally {
            Database.freeObject(db);
        }
	}
	
	/**
	 * Keys are visited in DIAL_PAD_KEYS order, and the first invalid or restricted transfer number
	 * aborts the loop. The restriction table name is looked up at most once per call, and only
	 * when some key transfers.
	 */
	public void writeObject(Connection dbConn) throws CallerCallflowException {
		CallerCallflowMailboxWriteHelper callerCallflowMailboxWriteHelper = null;
		
		try {
			String callerInputRestrictionTableName = null;
			String transferNumber = null;
			for(int i=0; i < DIAL_PAD_KEYS.length; i++) { 
				char key = DIAL_PAD_KEYS[i];
				
				// NOT_INITIALIZED remains only on an object that was never read, so such an object
				// writes just the keys that were explicitly set.
				if (getCallflowAction(key) == NOT_INITIALIZED) {
					// not defined action
					continue;
				}
				
				if(getCallflowAction(key) == TRANSFER_TO) {
					transferNumber = super.getTransferNumber(key);
					if(!isValidE164Number(transferNumber))
						throw (new CallerCallflowException(transferNumber+" is not a valid E.164 number"));
					
					if(callerInputRestrictionTableName == null) {
						callerInputRestrictionTableName = getCallerInputRestrictionTablename(dbConn);
					}
					
					if(isRestrictedNumber(transferNumber, callerInputRestrictionTableName))
						throw (new CallerCallflowException(transferNumber+": Transfer Number is restricted by restriction table "+callerInputRestrictionTableName));
				}
				
				// the helper does the insert/update/delete for the key and reuses its 
				// prepared statements for all keys of this write
				if (callerCallflowMailboxWriteHelper == null) {
					callerCallflowMailboxWriteHelper = new CallerCallflowMailboxWriteHelper(dbConn);
				}
				callerCallflowMailboxWriteHelper.writeKeyRecord(key);
			}
		} catch(SQLException sqle) {
			throw (new CallerCallflowException("SQLException while updating vm_caller_callflow, mailboxid="+mailboxId+"\n"+sqle.getMessage(), sqle));
		} finally {
			if (callerCallflowMailboxWriteHelper != null) {
				callerCallflowMailboxWriteHelper.close();
			}
		}
	}
	
	/**
	 * The transfernumber variable carries over from earlier rows, but setCallflowAction keeps it
	 * only for TRANSFER_TO rows, which reread it first. Only the first character of inputkey is
	 * used as the key.
	 */
	protected void setValuesFromResultSet(ResultSet dbrs) throws CallerCallflowException {
		try {
			String inputkey = null;
			byte callflowaction;
			String transfernumber = null;
			while(dbrs.next()) {
				inputkey = (String) dbrs.getObject("inputkey");
				callflowaction = dbrs.getByte("callflowaction");
				if(callflowaction == CallerCallflow.TRANSFER_TO) {
					transfernumber = dbrs.getString("transfernumber");
				}
				setCallflowAction(inputkey.charAt(0), callflowaction, transfernumber);
			}
		} catch(SQLException sqle) {
			throw (new CallerCallflowException("Exception while accessing caller callflow resultset for mailbox "+mailboxId, sqle));
		}
	}		
	
	/**
	 * A blank table name or blank number counts as unrestricted without consulting
	 * RestrictionTable. The configuration error code is prefixed to the message.
	 */
	protected static boolean isRestrictedNumber(String transferNumber, String callerInputRestrictionTableName) throws CallerCallflowException {
		if(callerInputRestrictionTableName != null   && callerInputRestrictionTableName.trim().length() > 0 &&
		   transferNumber != null && transferNumber.trim().length() > 0) {
			try {
				return RestrictionTable.isRestricted(callerInputRestrictionTableName, transferNumber);
			} catch(ConfigManagerException cme) {
				throw (new CallerCallflowException(cme.getErrCode()+":"+cme.getMessage(), cme));
			}
		}
		return false;
	}
	
	/**
	 * Sets refreshCallerInput to 1 and then back to 0 under this mailbox's node, so the attribute
	 * ends at 0 after the pulse. The handle is released even if a set fails.
	 */
	private void setFlagInSysdbForCallerInputChange() throws CallerCallflowException {
		try {			
			sysdbAccess sa = new sysdbAccess("/sw/apps/Voicemail/mailboxes");
			try {
				sa.set(mailboxId, "refreshCallerInput", new attrValue(1));
				sa.set(mailboxId, "refreshCallerInput", new attrValue(0));
			} finally {
				sa.relse();
			}
		} catch(sysdbException sve) {
			throw (new CallerCallflowException(sve.getMessage(), sve));
		}		
	}
	
	/**
	 * The pattern allows an optional '+', digits, at most one '.', and an optional 'x' extension.
	 * With a dot, at least seven characters must follow it, and at least one digit must precede
	 * it: plusIndex is -1 without a '+', and 0 with one. The length limit is 15, plus one each for
	 * a '+' and a '.'. For example, "+1.4085551234" has length 13, the dot at 2, 11 characters
	 * from the dot, and a limit of 17, so it passes. "12345678901234567" has 17 characters against
	 * a limit of 15, so it fails.
	 */
	private static boolean isValidE164Number(String number) {
		if(Pattern.matches("\\+?[0-9]*\\.?[0-9]+(x[0-9]+)?", number)) {
			int dotIndex = number.indexOf(".");
			int plusIndex = number.indexOf("+");
			if(dotIndex != -1) {
				if(number.length() - dotIndex < 8) {
					return false;
				}
				if(dotIndex - plusIndex < 2) {
					return false;
				}
			}
			// at most 15 digits, not counting a leading '+' and a '.'
			int maxLength = 15;
			if(plusIndex >= 0) {
				maxLength++;
			}
			if(dotIndex >= 0) {
				maxLength++;
			}
			if(number.length() > maxLength) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the value from the first matching vm_config row, or null when there is none, in
	 * which case isRestrictedNumber treats every number as unrestricted. Closing the statement
	 * also closes its ResultSet.
	 */
	private static String getCallerInputRestrictionTablename(Connection dbConn) throws CallerCallflowException {
		Statement stmt = null;
		try {
			String tableName = null;
			String sql = "select value from vm_config where parameter='ZERO_OUT_RESTRICTION_TABLE';";
			stmt = dbConn.createStatement();
			stmt.execute(sql);
			ResultSet rs = stmt.getResultSet();
			if(rs != null && rs.next()) {
				tableName = rs.getString("value");
			}
			return tableName;
		} catch(SQLException sqle) {
			throw (new CallerCallflowException("SQLException while reading restriction table name from  vm_config\n"+sqle.getMessage(), sqle));
		} finally {
			try {
				if(stmt != null) stmt.close();
			} catch(SQLException closeEx) {
			}
		}
	}
	
	/**
	 * Prepares each of its four statements lazily, on first need, and reuses it for every later
	 * key of one write. The caller must call close, which writeObject does in finally.
	 */
	protected class CallerCallflowMailboxWriteHelper {
		
		private PreparedStatement insertStatement = null;
		private PreparedStatement deleteStatement = null;
		private PreparedStatement updateStatement = null;
		private PreparedStatement singleKeyQueryStatement = null;
		private String updateQuery = null;
		private String insertQuery = null;
		private String deleteQuery = null;
		private String singleKeyquery = null;
		Connection dbConn = null;
		public CallerCallflowMailboxWriteHelper(Connection dbConn) {
			this.dbConn = dbConn;
			updateQuery = "update vm_caller_callflow set callflowaction = ?, transfernumber = ? where (mailboxid=? and  inputkey = ?);";
			insertQuery = "insert into vm_caller_callflow values(?, ?, ?, ?);";
			deleteQuery = "delete from vm_caller_callflow where (mailboxid=? and  inputkey = ?);";
			singleKeyquery = "select * from vm_caller_callflow where (mailboxid=? and  inputkey = ?);";
		}
		
		private void close() {
			PreparedStatement[] statements = {insertStatement, deleteStatement, updateStatement, singleKeyQueryStatement};
			for(int i = 0; i < statements.length; i++) {
				if(statements[i] != null) {
					try {
						statements[i].close();
					} catch(SQLException closeEx) {
					}
				}
			}
		}
		
		/**
		 * A key at its default has its row deleted, which does nothing if no row exists. Any other
		 * action is looked up by mailbox and key, then updated if found or inserted if not. The
		 * transfer number column is filled only for TRANSFER_TO and set to null otherwise.
		 */
		protected void writeKeyRecord(char key) throws CallerCallflowException, SQLException {
			byte actionOnKey = getCallflowAction(key);
			if(actionOnKey == NOT_INITIALIZED) {
				return;
				
			} else if(actionOnKey == KEY_DEFAULT_ACTION) {
				// key action is set to default
				// delete the db row for the key
				if(deleteStatement == null) {
					// create prepared Statement for delete - first time only
					deleteStatement = dbConn.prepareStatement(deleteQuery);
				}
				deleteStatement.setString(1, mailboxId);
				deleteStatement.setObject(2, new Character(key));
				deleteStatement.execute();	
				
			} else {
				// check whether a row for the key already exists
				if (singleKeyQueryStatement == null) {
					singleKeyQueryStatement = dbConn.prepareStatement(singleKeyquery);
				}
				singleKeyQueryStatement.setString(1, mailboxId);
				singleKeyQueryStatement.setObject(2, new Character(key));
				ResultSet rs = singleKeyQueryStatement.executeQuery();
				if(rs.next()) {
					// entry is already there, do update
					if (updateStatement == null) {
						updateStatement = dbConn.prepareStatement(updateQuery);
					}
					updateStatement.setByte(1, actionOnKey); 
					updateStatement.setString(2, (actionOnKey == CallerCallflow.TRANSFER_TO)? getTransferNumber(key):null); 
					updateStatement.setString(3, mailboxId);
					updateStatement.setObject(4, new Character(key));
					updateStatement.execute();
					
				} else {
					// if entry is not there, do insert 
					if (insertStatement == null) {
						// The insert is positional, so it relies on the table's column order being
						// mailboxid, inputkey, callflowaction, transfernumber.
						insertStatement = dbConn.prepareStatement(insertQuery);
					}
					insertStatement.setString(1, mailboxId);
					insertStatement.setObject(2, new Character(key));
					insertStatement.setByte(3, getCallflowAction(key)); 
					insertStatement.setString(4, (actionOnKey == CallerCallflow.TRANSFER_TO)? getTransferNumber(key):null); 
					insertStatement.execute();		
				}
			}
		}
		
	}
}
