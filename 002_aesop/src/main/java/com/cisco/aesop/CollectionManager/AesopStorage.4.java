package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.dbclient.Utils;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.entity.DBRegister;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class AesopStorage implements AesopConstants, AesopError {

	private static int traceHandle = atraceLog.sysdb_lkup(
			T_ENTITYMANAGER, T_STORAGE);

	private static int T_DBG = 1;

	private static int T_XDBG = 2;

	/*-------------------------------------------------------------------*/

	protected static int add(int type, String id, String primaryExtension,
			String description, String owner) throws AesopCollectionException,
			BadSyntaxException {
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString()
					+ "add()", 0);
		if (atraceLog.if_trace(traceHandle, T_XDBG)) {
			atraceLog.log_str(traceHandle, getString() + "add():Type:" + type,
					0);
			atraceLog.log_str(traceHandle, getString() + "add():id:" + id, 0);
			atraceLog.log_str(traceHandle, getString() + "add():number:"
					+ primaryExtension, 0);
			atraceLog.log_str(traceHandle, getString()
					+ "add():description:" + description, 0);
			atraceLog.log_str(traceHandle, getString() + "add():owner:" + owner,
					0);
		}
		int dgid = 0;
		ResultSet distResult = null;
		String keymapping = "";
		id = id.toLowerCase();

		keymapping = getKeyPad(id);
		if (id.trim().indexOf(" ") != -1) {
			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "add()"
						+ ":Exception:List id should be a single word", 0);
			throw (new BadSyntaxException(151,
					"List id should be a single word"));
		}

		// if we have any special char introduce escapes
		id = Utils.parseAndEscape(id);
		primaryExtension = Utils.parseAndEscape(primaryExtension);
		description = Utils.parseAndEscape(description);

		checkSyntax(id, primaryExtension, description);

		switch (type) {
		case 16: // public list
		case 32: // private list
			String query = null;
			if (type == 16) {
				if (description == null)
					query = "INSERT INTO public_dist_list (primaryExtension, listName, description, keypadMapping) "
							+ "VALUES ('"
							+ primaryExtension
							+ "', '"
							+ id
							+ "', '', '" + keymapping + "');";
				else
					query = "INSERT INTO public_dist_list (primaryExtension, listName, description, keypadMapping) "
							+ "VALUES ('"
							+ primaryExtension
							+ "', '"
							+ id
							+ "', '" + description + "', '" + keymapping + "');";
			} else {
				if (owner == null || owner.trim().equals(""))
					throw new AesopCollectionException(
							17,
							"Owner needed to create a private list");
				owner = Utils.parseAndEscape(owner);
				if (description == null)
					query = "INSERT INTO private_dist_list (primaryExtension, listName, description, owner, keypadMapping) "
							+ "VALUES ('"
							+ primaryExtension
							+ "', '"
							+ id
							+ "', '', '" + owner + "', '" + keymapping + "');";
				else
					query = "INSERT INTO private_dist_list (primaryExtension, listName, description, owner, keypadMapping) "
							+ "VALUES ('"
							+ primaryExtension
							+ "', '"
							+ id
							+ "', '"
							+ description
							+ "', '" + owner + "', '" + keymapping + "');";
			}
			DBHandle con = DBRegister.getDBHandle();
			Database db = null;
			try {
				db = Database.getObject(con);
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog.log_str(traceHandle, getString()
							+ "add():Query:" + query, 0);
				db.execute(query);
				db.commit();

				switch (type) {
				case 16:
					if (atraceLog.if_trace(traceHandle, T_DBG))
						atraceLog
								.log_str(
										traceHandle,
										getString()
												+ "add()"
												+ ":Query:SELECT id FROM public_dist_list WHERE primaryExtension='"
												+ primaryExtension + "';", 0);
					distResult = db
							.query("SELECT id FROM public_dist_list WHERE primaryExtension='"
									+ primaryExtension + "';");
					break;
				case 32:
					if (atraceLog.if_trace(traceHandle, T_DBG))
						atraceLog
								.log_str(
										traceHandle,
										getString()
												+ "add()"
												+ ":Query:SELECT id FROM private_dist_list WHERE primaryExtension='"
												+ primaryExtension
												+ "' AND owner='" + owner
												+ "';", 0);
					distResult = db
							.query("SELECT id FROM private_dist_list WHERE primaryExtension='"
									+ primaryExtension
									+ "' AND owner='"
									+ owner + "';");
					break;
				default:
					break;
				}
				if (distResult.first())
					dgid = distResult.getInt("id");

			} catch (DBException dbe) {
				if (db != null)
					db.rollback();
				if (dbe.getMessage().indexOf(
						"duplicate key violates unique constraint") != -1) {
					if (dbe.getMessage().indexOf("list_listname_key") != -1) {
						if (atraceLog.if_trace(traceHandle, T_DBG))
							atraceLog.log_str(traceHandle, getString()
									+ "add()"
									+ ":Exception:List with this name exists",
									0);
						throw new AesopCollectionException(
								23,
								"List with this name exists");
					}
					if (dbe.getMessage().indexOf(
							"list_primaryextension_key") != -1) {
						if (atraceLog.if_trace(traceHandle, T_DBG))
							atraceLog
									.log_str(
											traceHandle,
											getString()
													+ "add()"
													+ ":Exception:List with this number exists",
											0);
						throw new AesopCollectionException(
								22,
								"List with this number exists");
					}
				} else {
					if (atraceLog.if_trace(traceHandle, T_DBG))
						atraceLog.log_str(traceHandle, getString() + "add()"
								+ ":Exception:" + dbe.getMessage(), 0);
					throw new AesopCollectionException(4, dbe
							.getMessage(), dbe);
				}
			} catch (SQLException sqe) {
				if (db != null)
					db.rollback();
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog.log_str(traceHandle, getString() + "add()"
							+ ":Exception:" + sqe.getMessage(), 0);
				throw new AesopCollectionException(4, sqe
						.getMessage(), sqe);
			} finally {
				if (db != null) {
					Database.freeObject(db);
				}
			}

			break;
		case 8: // group
		case 64: // GDM
			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "add()"
						+ ":Exception:Cannot add Group or GDM", 0);
			throw new AesopCollectionException(
					8,
					"Cannot add Group or GDM");
		default:
			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "add()"
						+ ":Exception:Invalid collection type", 0);
			throw new AesopCollectionException(6,
					"Invalid collection type");

		}
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString() + "add()",
					0);
		return dgid;
	}



	protected static void set(int type, int id, String attribute, String value)
			throws AesopCollectionException {
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog
					.log_str(traceHandle, "Entering " + getString() + "set()", 0);
		if (atraceLog.if_trace(traceHandle, T_XDBG)) {
			atraceLog.log_str(traceHandle, getString()
					+ "set():collection type:" + type, 0);
			atraceLog.log_str(traceHandle, getString()
					+ "set():collection id:" + id, 0);
			atraceLog.log_str(traceHandle,
					getString() + "set():attribute:" + attribute, 0);
			atraceLog.log_str(traceHandle, getString() + "set():value:" + value,
					0);
		}

		if (!isColumnName(attribute)) {
			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "set()"
						+ ":Exception:Invalid attribute", 0);
			throw new AesopCollectionException(4,
					"Invalid attribute");
		}

		// if we have any special char introduce escapes
		value = Utils.parseAndEscape(value);

		if (attribute.equals("listName")) {
			checkSyntax(value, null, null);
			value = value.toLowerCase();
		}
		if (attribute.equals("primaryExtension")) {
			checkSyntax(null, value, null);
		}
		if (attribute.equals("description")) {
			checkSyntax(null, null, value);
		}

		String newKeyPadMapping = "";

		switch (type) {
		case 16: // public list
		case 32: // private list
			String query = null;
			if (type == 32) {
				query = "UPDATE private_dist_list SET " + attribute + " = '"
						+ value + "'";
				if (attribute.equals("listName"))
					query = query + ", keypadmapping = '"
							+ getKeyPad(value) + "'";
				query = query + " WHERE id=" + id + ";";
			} else {
				query = "UPDATE public_dist_list SET " + attribute + " = '"
						+ value + "'";
				if (attribute.equals("listName"))
					query = query + ", keypadmapping = '"
							+ getKeyPad(value) + "'";
				query = query + " WHERE id=" + id + ";";
			}

			DBHandle con = DBRegister.getDBHandle();
			Database db = null;
			try {
                db = Database.getObject(con);
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog
							.log_str(traceHandle, getString() + "set()"
									+ ":Query:" + query, 0);
				db.execute(query);
				db.commit();
			} catch (DBException dbe) {
                if (db != null)
                    db.rollback();
				if (dbe.getMessage().indexOf(
						"duplicate key violates unique constraint") != -1) {
					if (dbe.getMessage().indexOf(
							"public_dist_list_listname_key") != -1) {
						if (atraceLog.if_trace(traceHandle, T_DBG))
							atraceLog.log_str(traceHandle, getString()
									+ "set()"
									+ ":Exception:List with this name exists",
									0);
						throw new AesopCollectionException(
								23,
								"List with this name exists");
					}
					if (dbe.getMessage().indexOf(
							"public_dist_list_primaryextension_key") != -1) {
						if (atraceLog.if_trace(traceHandle, T_DBG))
							atraceLog
									.log_str(
											traceHandle,
											getString()
													+ "set()"
													+ ":Exception:List with this number exists",
											0);
						throw new AesopCollectionException(
								22,
								"List with this number exists");
					}
				} else {
					if (atraceLog.if_trace(traceHandle, T_DBG))
						atraceLog.log_str(traceHandle, getString() + "set()"
								+ ":Exception:" + dbe.getMessage(), 0);
					throw new AesopCollectionException(4, dbe
							.getMessage(), dbe);
				}
			} finally {
				if (db != null) {
					Database.freeObject(db);
				}
			}
			break;

		case 8: // group
		case 64: // GDM

			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "set()"
						+ ":Exception:Cannot set attributes for group or GDM", 0);
			throw new AesopCollectionException(
					8,
					"Cannot set attributes for group or GDM");
		default:
			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "set()"
						+ ":Exception:Invalid collection type", 0);
			throw new AesopCollectionException(6,
					"Invalid collection type");
		}
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog
					.log_str(traceHandle, "Exiting " + getString() + "set()", 0);

	}
	
	/*-------------------------------------------------------------------*/
	/**
	 * Updates the given attributes of a public or private distribution list.
	 * 
	 * @param type
	 *            Public or private
	 * @param keypadMapping
	 *            Hashmap containing attributes/values pairs for the list
	 * @param id
	 *            Row id of the list
	 */
	protected static void setAttributes(int type, HashMap keypadMapping, int id)
			throws AesopCollectionException {
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString()
					+ "setAttributes()", 0);
		String query = "";
		String updateQuery = "";
		DBHandle con = DBRegister.getDBHandle();
		Database db = null;
		
		switch (type) {
		case 16: // public list
			if (keypadMapping.containsKey("primaryExtension")) {
				updateQuery = Utils.parseAndEscape((String) keypadMapping
						.get("primaryExtension"));
				checkSyntax(null, updateQuery, null);
				query = "UPDATE public_dist_list SET "
						+ "primaryExtension"
						+ " = '"
						+ updateQuery + "'";
			}
			if (keypadMapping.containsKey("description")) {
				// if we have any special char introduce escapes

				updateQuery = Utils.parseAndEscape((String) keypadMapping
						.get("description"));
				checkSyntax(null, null, updateQuery);
				if (!query.equals(""))
					query = query + ", " + "description"
							+ " = '" + updateQuery + "'";
				else
					query = "UPDATE public_dist_list SET "
							+ "description" + " = '"
							+ updateQuery + "'";
			}
			if (keypadMapping
					.containsKey("id")) {
				updateQuery = Utils.parseAndEscape(((String) keypadMapping.get(
						"id")).trim());
				checkSyntax(updateQuery, null, null);
				if (!query.equals(""))
					query = query + ", " + "listName"
							+ " = '" + updateQuery.toLowerCase()
							+ "', keypadMapping = '" + getKeyPad(updateQuery)
							+ "'";
				else
					query = "UPDATE public_dist_list SET "
							+ "listName" + " = '"
							+ updateQuery.toLowerCase()
							+ "', keypadMapping = '" + getKeyPad(updateQuery)
							+ "'";
			}

			break;

		case 32: // private list

			if (keypadMapping.containsKey("primaryExtension")) {
				updateQuery = Utils.parseAndEscape((String) keypadMapping
						.get("primaryExtension"));
				checkSyntax(null, updateQuery, null);
				query = "UPDATE private_dist_list SET "
						+ "primaryExtension" + " = '" + updateQuery
						+ "'";
			}
			if (keypadMapping.containsKey("description")) {
				// if we have any special char introduce escapes

				updateQuery = Utils.parseAndEscape((String) keypadMapping
						.get("description"));
				checkSyntax(null, null, updateQuery);
				if (!query.equals(""))
					query = query + ", " + "description"
							+ " = '" + updateQuery + "'";
				else
					query = "UPDATE private_dist_list SET "
							+ "description" + " = '"
							+ updateQuery + "'";
			}
			if (keypadMapping
					.containsKey("id")) {
				updateQuery = Utils.parseAndEscape(((String) keypadMapping.get(
						"id")).trim());
				checkSyntax(updateQuery, null, null);
				if (!query.equals(""))
					query = query + ", " + "listName"
							+ " = '" + updateQuery.toLowerCase()
							+ "', keypadMapping = '" + getKeyPad(updateQuery)
							+ "'";
				else
					query = "UPDATE private_dist_list SET "
							+ "listName" + " = '"
							+ updateQuery.toLowerCase()
							+ "', keypadMapping = '" + getKeyPad(updateQuery)
							+ "'";
			}

			break;
		case 8: // group
		case 64: // GDM

			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "setAttributes()"
						+ ":Exception:Cannot set attributes for group or GDM", 0);
			throw new AesopCollectionException(
					8,
					"Cannot set attributes for group or GDM");
		default:
			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString()
						+ "setAttributes()" + ":Exception:Invalid collection type", 0);
			throw new AesopCollectionException(6,
					"Invalid collection type");
		}

		if (!query.equals("")) {
			query = query + " WHERE id = " + id + ";";

			try {
                db = Database.getObject(con);
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog.log_str(traceHandle, getString()
							+ "setAttributes()" + ":Query:" + query, 0);
				db.execute(query);
				db.commit();
			} catch (DBException dbe) {
                if (db != null)
                    db.rollback();
				if (dbe.getMessage().indexOf(
						"duplicate key violates unique constraint") != -1) {
					if (dbe.getMessage().indexOf("list_listname_key") != -1) {
						if (atraceLog.if_trace(traceHandle, T_DBG))
							atraceLog.log_str(traceHandle, getString()
									+ "setAttributes()"
									+ ":Exception:List with this name exists",
									0);
						throw new AesopCollectionException(
								23,
								"List with this name exists");
					}
					if (dbe.getMessage().indexOf(
							"list_primaryextension_key") != -1) {
						if (atraceLog.if_trace(traceHandle, T_DBG))
							atraceLog
									.log_str(
											traceHandle,
											getString()
													+ "setAttributes()"
													+ ":Exception:List with this number exists",
											0);
						throw new AesopCollectionException(
								22,
								"List with this number exists");
					}
				} else {
					if (atraceLog.if_trace(traceHandle, T_DBG))
						atraceLog.log_str(traceHandle, getString()
								+ "setAttributes()" + ":Exception:"
								+ dbe.getMessage(), 0);
					throw new AesopCollectionException(4, dbe
							.getMessage(), dbe);
				}
			} finally {
				if (db != null) {
					Database.freeObject(db);
				}
			}
		}
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString()
					+ "setAttributes()", 0);

	}

	/*-------------------------------------------------------------------*/
	protected static byte[] getSpokenName(int type, String collectionId)
			throws AesopCollectionException {
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString()
					+ "getSpokenName()", 0);
		byte[] spokenName = null;
		String query = null;
		ResultSet rs = null;
		DBHandle con = DBRegister.getDBHandle();
		Database db = null;

		switch (type) {
		case 16: // public list
		case 32: // private list

			int rowId;
			try {
				rowId = Integer.parseInt(collectionId.trim());
			} catch (NumberFormatException nfe) {
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog.log_str(traceHandle, getString()
							+ "getSpokenName()" + ":Exception:"
							+ nfe.getMessage(), 0);
				throw new AesopCollectionException(4, nfe
						.getMessage());
			}
			if (type == 16)
				query = "SELECT spokenName FROM public_dist_list WHERE id = "
						+ rowId + ";";
			else
				query = "SELECT spokenName FROM private_dist_list WHERE id = "
						+ rowId + ";";
			try {
                db = Database.getObject(con);
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog.log_str(traceHandle, getString()
							+ "getSpokenName()" + ":Query:" + query, 0);
				rs = db.query(query);

				if (rs.first()) {
					spokenName = rs.getBytes("spokenName");
					if (spokenName == null) {
						// no spoken name is stored for this list
						if (atraceLog.if_trace(traceHandle, T_DBG))
							atraceLog.log_str(traceHandle, getString()
									+ "getSpokenName()"
									+ "SpokenName is null", 0);
					} else if (atraceLog.if_trace(traceHandle, T_DBG))
						atraceLog.log_str(traceHandle, getString()
								+ "getSpokenName()" + "Got the name:"
								+ spokenName, 0);
				}

			} catch (DBException dbe) {
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog.log_str(traceHandle, getString()
							+ "getSpokenName()" + ":Exception:"
							+ dbe.getMessage(), 0);
				throw new AesopCollectionException(4, dbe
						.getMessage());
			} catch (SQLException sqe) {
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog.log_str(traceHandle, getString()
							+ "getSpokenName()" + ":Exception:"
							+ sqe.getMessage(), 0);
				throw new AesopCollectionException(4, sqe
						.getMessage());
			} finally {
				if (db != null) {
					Database.freeObject(db);
				}
			}
			break;
		case 8: // group
		case 64: // GDM

			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "getSpokenName()"
						+ ":Exception:Cannot get spoken name for group or GDM", 0);
			throw new AesopCollectionException(
					8,
					"Cannot get spoken name for group or GDM");
		default:
			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "getSpokenName()"
						+ ":Exception:Invalid collection type", 0);
			throw new AesopCollectionException(6,
					"Invalid collection type");
		}
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString()
					+ "getSpokenName()", 0);
		return spokenName;
	}

	private static boolean isColumnName(String name) {
		if (name == null || name.length() == 0)
			return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_')
				return false;
		}
		return true;
	}

}
