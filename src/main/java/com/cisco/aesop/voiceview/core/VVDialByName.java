package com.cisco.aesop.voiceview.core;

import com.cisco.aesop.CollectionManager.GlobalSearch;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopQuery;
import com.cisco.aesop.entity.user.ExternalUser;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.voicemail.Debug;
import com.cisco.aesop.voicemail.DialByNameResult;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.Utils;
import com.cisco.aesop.voicemail.VMException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Utility Class to handle Search by Name and Dial By DirectoryNumber operations via Keypad input.
 * The num search result is limited to MAX_MATCH_THRESHOLD (currently 20). Beyond that, the number
 * of matches is reported as a negative value.
 */
public class VVDialByName {

	/**
	 * max match for an entity
	 */
	public static final int MAX_MATCH_THRESHOLD = 20;
	
	public static final int MAX_LOOKUP_MATCH_THRESHOLD = 10;

	public static final int MAX_EXTERNAL_USERS = 5;
	
	private static final String PREFIX_SEARCH_EXTERNAL_USER = "#4";
	
	/**
	 * These fields carry state between getNumberOfMatches calls. lastMatches holds exactly
	 * numMatches entries, or is null when numMatches is 0.
	 */
	private int numMatches = 0;
	private String lastDigits = "";
	private DialByNameResult[] lastMatches = null;
	private String userid = null;
	private boolean allowExternal = true;
	private int searchEntities = 247;

	public VVDialByName(String userid, boolean allowExternal) {
		super();
		this.userid = userid;
		this.allowExternal = allowExternal;
	}


	/**
	 * QuickSearch based on the digits of user provided text. If 'searchByName' is true,
	 * the digits are matched in search-by-name context, otherwise they are matched
	 * against extensions.
	 * 
	 * If the digits extend the digits of the previous search by name, the previous
	 * matches are narrowed instead of running a new query.
	 * 
	 * @param digits entered by user on dtmf
	 * @param searchByName indicates that this is an alphanumeric lookup, not numeric/extension-based.
	 * @return the number of matches found, negated if it exceeds MAX_MATCH_THRESHOLD.
	 * @throws VVException on problems with the query.
 	 */
	public int getNumberOfMatches(String digits,
			boolean searchByName) throws VVException {
		if (digits == null) {
			return 0;
		}
		
        // Narrowing filters the stored results by their own digits and runs no new query. For
        // example, "52" followed by "527" keeps only results whose digits start with "527".
        if (lastDigits.length() > 0 && //  the last time this function was called there was an entry
           digits.startsWith(lastDigits) && searchByName) {
        	// narrow the stored matches to those that still match the longer digits
        	LinkedList ll = new LinkedList();
        	for (int i=0; i < numMatches; i++) {
        		if (lastMatches[i].getDigits().startsWith(digits)) {
        			ll.add(lastMatches[i]);
        		}
        	}
        	numMatches = ll.size();
        	if (numMatches == 0) {
        		lastMatches = null;
        	} else {
        		lastMatches = new DialByNameResult[numMatches];
        		ll.toArray(lastMatches);
        	}

        } else {
        	// A new query must be done with the new digits value.
        	lastMatches = null;
            numMatches = 0;
            // A fresh query resets searchEntities to 247; narrowing leaves it unchanged.
            searchEntities = 247;
			// If the search throws, the matches are already cleared but lastDigits keeps its
			// previous value.
			try {
				if (searchByName) {
					lastMatches = getSearchByNameMatches(digits);
				} else {
					lastMatches = getDialByExtnMatches(digits);
				}
			} catch (AesopEntityException e) {
				throw new VVException(e.getMessage());
			}
            if (lastMatches != null) {
            	numMatches = lastMatches.length;
            }
        }

        // Extensions match whole numbers only, so an extension search is never narrowed later.
        lastDigits = searchByName ? digits : "";
        
        // more matches than the threshold are reported as a negative count
        return (numMatches > VVDialByName.MAX_MATCH_THRESHOLD) ? -numMatches : numMatches;
    }

	/**
	 * Build a set of matches for a 'dial by extension' query.
	 * Digits starting with the external user prefix produce a single external user match.
	 */

	private DialByNameResult[] getDialByExtnMatches(String digits) throws AesopEntityException {
		DialByNameResult[] lastMatch = null;
        ArrayList matches = null;

		// strip any trailing pound entries.
		digits = digits.replaceAll("#+$", ""); 
		// Trailing '#' are stripped first, so "#4123#" becomes "#4123" and gives an external user
		// with number "123". The digit check on substring(1) covers everything after the leading
		// '#'.
		if (allowExternal && digits.startsWith(PREFIX_SEARCH_EXTERNAL_USER)
				&& digits.length() > PREFIX_SEARCH_EXTERNAL_USER.length()) {
			String remainder = digits.substring(1);
			if (Utils.isDigits(remainder)) {
				lastMatch = new DialByNameResult[1];
				ExternalUser eu = new ExternalUser(digits.substring(PREFIX_SEARCH_EXTERNAL_USER.length()));
				lastMatch[0] = new DialByNameResult(digits,eu);
				return lastMatch;
			}
		}
		AesopQuery aq = new AesopQuery(searchEntities,
				"primaryExtension", digits, userid,
				4);

		matches = new ArrayList();
		// Empty or non-digit input skips the search and leaves matches empty, so doQuery returns
		// null.
		if ((digits.length() > 0) && Utils.isDigits(digits)) {
			matches = GlobalSearch.getMatchingEntities(aq,null);
		}
		lastMatch = doQuery(matches, false);
		return lastMatch;
	}

	/**
	 * Builds the matches for a search-by-name query on given name, surname,
	 * group common name and display name.
	 * 
	 * @param digits
	 * @return array of matches, or null if there are none.
	 * @throws AesopEntityException when there is an error with GlobalSearch.getMatchingEntities
	 */
	private DialByNameResult[] getSearchByNameMatches(String digits) throws AesopEntityException {
		DialByNameResult[] retval = null;
		ArrayList all = new ArrayList();
		
        // The four result lists are appended in this order. doQuery's duplicate screening keeps or
        // replaces entries by arrival order, so reordering the queries changes which entity
        // survives.
        AesopQuery aq = new AesopQuery(3,
            "givenName", digits, 3);

        all.addAll(GlobalSearch.getMatchingEntities(aq, null));

        aq = new AesopQuery(3,
            "surName",
            digits, 3);

        all.addAll(GlobalSearch.getMatchingEntities(aq,null));
        
        aq = new AesopQuery(115,
        	"commonName", digits, userid, 3);
        all.addAll(GlobalSearch.getMatchingEntities(aq,null));

        aq = new AesopQuery(3,
            "displayName", digits, 3);
        all.addAll(GlobalSearch.getMatchingEntities(aq,null));
        
        retval = doQuery(all, true);
        
        return retval;
		
	}

	/**
	 * Filters the query results into dial by name results. Entities of type 1 and 64
	 * are kept only if they have a mailbox that is not announcement-only; entities of
	 * type 2, 4 and 128 are deduplicated by location and extension.
	 *
	 * @param list the query results
	 * @param isAlphanumericQuery true for a search-by-name query
	 * @return the matches, or null if there are none.
	 */
	private DialByNameResult[] doQuery(ArrayList list, boolean isAlphanumericQuery) {

		DialByNameResult[] retval = null;
		AesopEntity ae = null;
		LinkedList drv = new LinkedList();
		String curKey = null;
		HashMap h_drv = new HashMap();
		DialByNameResult dr;

		for (int i = 0; i < list.size(); i++) {
			ae = (AesopEntity) list.get(i);
			if (isAlphanumericQuery) {
				curKey = (String) ae.getProperty("keypadMapping");
			} else {
				curKey = ae.getPrimaryExtension();
			}
			// The result always carries keypadMapping as its digits, and getNumberOfMatches narrows
			// searches by name against these digits.
			dr = new DialByNameResult((String)ae.getProperty("keypadMapping"), ae);
			int type = ae.getType();
			switch (type) {
			case 1:
			case 64: {
				boolean userHasMailbox = true;
				try {
					userHasMailbox = Mailbox.userHasNonAnnouncementOnlyMailbox(ae.getId());
				} catch (VMException e) {
					// on error the entity is kept
					e.printStackTrace();
				}
				if (!userHasMailbox) {
					// skip the entity
					continue;
				}
			} break;
			case 2:
			case 4:
			case 128: {
				String locationId;
				if (type == 128)
				    locationId = ((AesopBlindAddress)ae).getLocationId();
				else
				    locationId = ((RemoteUser)ae).getLocationId();
				// duplicate screening by address: a blind address never replaces an
				// earlier match, and type 4 never replaces type 2.
				String key = locationId + ae.getPrimaryExtension();
				Debug.log(this, 3, "doQuery: type: " + AesopEntity.getTypeString(type) + ", addr: " + key);

				// The key is location ID plus extension; for example, "L1" and "200" give "L1200".
				// An accepted replacement is removed and re-added at the end of drv, so it takes
				// the later position.
				DialByNameResult prev = (DialByNameResult) h_drv.get(key);
				if ( null != prev ) {
					if (type == 128) {
						continue;
					}
					int prevType = ((AesopEntity)prev.getEntity()).getType();
					if (type == 4 && prevType == 2) {
						continue;
					}
					drv.remove(prev);
				}
				h_drv.put(key, dr);
			} break;
			// Other types are added with no mailbox filtering or duplicate check.
			default:
				break;
		    }
		    drv.add(dr);
		}

		if (drv.size() > 0) {
			retval = new DialByNameResult[drv.size()];
			drv.toArray(retval);
		}
        return retval;
    }
	
	/**
	 * @return the arraylist of aesop entities from the last call to getNumberOfMatches(),
	 * or an empty list if there were none or too many.
	 */
	public ArrayList getMatches() {
		ArrayList al = new ArrayList();
		
		// Counts above MAX_MATCH_THRESHOLD, which are reported as negative, give an empty list,
		// just as zero matches do.
		if ((numMatches == 0) || (numMatches > VVDialByName.MAX_MATCH_THRESHOLD)) {
			return al;
		}
		
		for (int i=0; i < numMatches; i++) {
			al.add((AesopEntity) lastMatches[i].getEntity());
		}
		
		return al;
	}
}
