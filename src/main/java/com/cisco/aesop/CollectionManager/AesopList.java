package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.entity.AesopConstants;

import java.util.HashMap;

/**
 * AesopList class is the base of list collections.
 * A list is identified by its serial id and type, and its common name is its id.
 *
 * @ingroup ACM
 */
public abstract class AesopList extends AesopCollection implements AesopConstants {


	protected int serialId;
	protected String keypad;
	protected AesopList(String id, int serialId, int type, String commonName, String description, String primaryExtension) {

		super(id, type, commonName, description, primaryExtension);

		this.serialId = serialId;
		// Read once from storage at construction, keyed by id, and never reloaded.
		keypad = AesopStorage.getKeyPad(id);
	}

        public String getCommonName() {
    
            // Returns the id, not the commonName given to the constructor.
            return getId();
	}

	public String getKey() {
        
        // Joins serial id and type; for example, serialId 12 and type 4 give "12:4".
        return serialId + ":" + type;
	}

	/**
	 * Holds only three entries, with no commonName or keypadMapping.
	 */
	public HashMap getAttributes() {
		
		HashMap ret = new HashMap();

		ret.put("primaryExtension",primaryExtension);
		ret.put("id",id);
		ret.put("description",description);

		return ret;
		}
		public abstract void setId(String id) throws AesopCollectionException;
		public abstract byte[] getSpokenName() throws AesopCollectionException;

        protected int getSerialId() {
        
            return serialId;
        }    
	public String getKeypadMapping() {
    
		return keypad;
	}

}
