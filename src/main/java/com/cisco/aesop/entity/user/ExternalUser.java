package com.cisco.aesop.entity.user;

import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;

import java.util.HashMap;

/**
 *  The ExternalUser is a 'dummy' implementation of the User 
 *  interface for a party that is identified only by its id
 *  (a telephone number) and has no backing datastore.
 */
public class ExternalUser extends UserImpl implements AesopConstants, UserError {
	private String primaryE164;

	/**
	 * Every external party gets the fixed type 1024. The id is the telephone number.
	 */
	public ExternalUser(String userId) {
		super(userId, 1024);
	}

	public int getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	/**
	 * With no stored record, the telephone number id also serves as the extension.
	 */
	public String getPrimaryExtension() {
		return getId();
	}

	/**
	 * With no backing store, this throws the unchecked UnsupportedOperationException, not
	 * AesopEntityException.
	 */
	public void refresh() throws AesopEntityException {
		throw new UnsupportedOperationException();
	}

	public void delete() throws AesopEntityException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns null, not an empty map, so callers must check before use.
	 */
	public HashMap getAttributes() {
		return null;
	}

	/**
	 * Never returns null: an unset number reads as an empty string.
	 */
	public String getPrimaryE164Number() {
		if (this.primaryE164 == null)
			return "";
		else	
			return this.primaryE164;
	}

	public byte[] getSpokenName()throws AesopEntityException {
		throw new UnsupportedOperationException();
	}

	public boolean hasSpokenName()throws AesopEntityException {
		return false;
	}


	public void setPrimaryE164Number(String e164) throws AesopEntityException {
		this.primaryE164 = e164;
	}


        // return true if the external party should be
        //  restricted else false;  the RestrictionTable
        // to use is found in the voicemail sysdb,
        // /sw/apps/Voicemail/defaults/nonSubscriberRestrictionTable

        public boolean isRestricted() throws AesopEntityException {
           // A failed sysdb read and a failed restriction check both surface as
           // AesopEntityException code 158. The inner exception is caught by the outer handler and
           // wrapped a second time.
           boolean rval = false;
            try {
               String tabName = "";
               sysdbAccess sysdbVoicemail = null;
               try {
                  sysdbVoicemail = new sysdbAccess("/sw/apps/Voicemail");
 
                  tabName = sysdbVoicemail.get("defaults", "nonSubscriberRestrictionTable", attrType.STR).str();
               } catch (Exception ex) {
                  throw new AesopEntityException(AesopError.NS_RESTRICTION_ERROR, ex.getMessage(), ex);
               } finally {
                  if (sysdbVoicemail != null)
                     sysdbVoicemail.relse();
               }
               // now apply the rules in the table, to the telephone number
               if (RestrictionTable.isRestricted(tabName, id))
                  rval = true;
            } catch (Exception e) {
               throw new AesopEntityException(AesopError.NS_RESTRICTION_ERROR, e.getMessage(), e);
            }
			return rval;
		}

}
