package com.cisco.aesop.voicemail;

import com.cisco.aesop.CollectionManager.GlobalSearch;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopQuery;
import com.cisco.aesop.entity.user.RemoteUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/*
 * Implements dial by name and dial by extension lookups.
 */

public class DialByName {

    /**
     * Defaults. The first DialByName constructed replaces them with the stored parameters, and the
     * setters below replace them for every instance.
     */
    protected static int MAX_MATCH_THRESHOLD = 4;
    protected static int MIN_MATCH_DIGITS = 1;

    /**
     * Turned FALSE by the first constructor, so the stored parameters are read at most once per
     * class load, even when that read fails.
     */
    private static Boolean first = Boolean.TRUE;

    /**
     * numMatches, lastDigits and lastMatches describe the previous search. A later call whose
     * digits extend lastDigits filters lastMatches instead of querying again.
     */
    private int numMatches = 0;
    private String lastDigits = "";
    private DialByNameResult[] lastMatches = null;
    // Keep track of most recent global search parms in case we need cumulative search
    private boolean lastSearchGlobal = false;
    // Set when the most recent fresh query failed
    private boolean lastQueryFailed = false;

    private String userid = null;
    private boolean announcementOnly = false;
    /**
     * Entity selection bits for AesopQuery. All eight low bits start set, and only bit 8 is
     * toggled, by the self flag.
     */
    private int searchEntities = 255;

    public DialByName(String userid, boolean announcementOnly)
    {
        this(userid);
        this.announcementOnly = announcementOnly;
    }

    /**
     * Loads the thresholds for the whole class on first use, then binds this lookup to the
     * searching user.
     */
    public DialByName(String userid)
    {
        synchronized (first) {
            if (first == Boolean.TRUE) {
                first = Boolean.FALSE;
                VMDatabase db = null;
                try {
                    db = VMDatabase.getObject();
                    // A missing parameter keeps the default. A non-numeric one throws, is caught
                    // and keeps the default, but a MAX value parsed before the failure stays.
                    String parm = db.getParameter("MAX_MATCH_THRESHOLD");
                    if (parm != null)
                        DialByName.MAX_MATCH_THRESHOLD = Integer.parseInt(parm);
                    parm = db.getParameter("MIN_MATCH_DIGITS");
                    if (parm != null)
                        DialByName.MIN_MATCH_DIGITS = Integer.parseInt(parm);
                } catch (Exception e) {
                    // failed, use default
                } finally {
                    // The pooled database object is handed back even after a parse failure.
                    if (db != null)
                        VMDatabase.freeObject(db);
                }
            }
        }
        this.userid = userid;
    }

    protected static void setMaxMatchThreshold(int max_match)
    {
        VMDatabase db = null;
        try {
            db = VMDatabase.getObject();
            db.putParameter("MAX_MATCH_THRESHOLD", new Integer(max_match).toString());
        } catch (VMException e) {
            // failed
        } finally {
            if (db != null)
                VMDatabase.freeObject(db);
        }
        // Set even when storing failed, so the stored value can then differ from the one in use.
        DialByName.MAX_MATCH_THRESHOLD = max_match;
    }

    protected static void setMinMatchDigits(int min_match_digits)
    {
        VMDatabase db = null;
        try {
            db = VMDatabase.getObject();
            db.putParameter("MIN_MATCH_DIGITS", new Integer(min_match_digits).toString());
        } catch (VMException e) {
            // failed
        } finally {
            if (db != null)
                VMDatabase.freeObject(db);
        }
        DialByName.MIN_MATCH_DIGITS = min_match_digits;
    }

    public int getNumberOfMatches(String digits, boolean isDialByName, boolean self)
            throws VMException
    {
        return getNumberOfMatches(digits, false, isDialByName, self);
    }

    public int getNumberOfGlobalMatches(String digits, boolean isDialByName,
                                        boolean self) throws VMException
    {
        return getNumberOfMatches(digits, true, isDialByName, self);
    }

    /**
     * Returns 0 for null or too-short dial-by-name input, a negative count above
     * MAX_MATCH_THRESHOLD, otherwise the count; the matches are kept for narrowing and getMatches.
     */
    public int getNumberOfMatches(String digits, boolean global, boolean isDialByName, boolean self)
            throws VMException
    {
        if (digits == null || (isDialByName && digits.length() < MIN_MATCH_DIGITS)) {
            return 0;
        }

        // The initial "" means no search has run yet. Narrowing is used only for dial-by-name when
        // the new digits extend the previous ones and the global flag is unchanged, e.g. "56" then
        // "562" filters the earlier list with no new query.
        if (lastDigits != "" // may not be initialized yet
                && digits.startsWith(lastDigits) && global == lastSearchGlobal && isDialByName) {
            // We do not change search mode when there's already match.
            // This is a cumulative search; look from our list of previous matches
            // and compare their dial-by digits with the new digits.
            // Add matching entries to a linked list.
            // Dispose of match list from previous run, and keep newly created list.
            // This basically works for both dial-by-name and dial-by-extn
            LinkedList newmatches = new LinkedList();
            for (int i =  0; i < numMatches; i++) {
                // Results carry keypadMapping digits (see doQuery), and one stays only if those
                // digits start with the new input.
                if (lastMatches[i].getDigits().startsWith(digits)) {
                    newmatches.add(lastMatches[i]);
                }
            }

            // we have a new set of matches, update our counter.
            numMatches = newmatches.size();

            // get rid of old match list.
            if (numMatches == 0) {
                // clear our match list, we do not have any match.
                lastMatches = null;
            } else {
                // numMatches > 0
                lastMatches = new DialByNameResult[numMatches];
                newmatches.toArray(lastMatches);
            }

        } else {
            lastMatches = null;
            numMatches = 0;
            lastQueryFailed = false;
            // New search; get new query result
            lastSearchGlobal = global;
            if (self) {
                // The self flag only affects fresh queries; a narrowing search keeps whoever was
                // found before.
                searchEntities |= 8; // add self to search params
            } else
                searchEntities &= ~8; // remove self from search params

            if (isDialByName) {
                lastMatches = getDialByNameMatches(digits, global);
            } else {
                lastMatches = getDialByExtnMatches(digits, global);
            }
            if (lastMatches != null) {
                numMatches = lastMatches.length;
            }
            // A failed search is reported, and the next input searches again.
            if (lastQueryFailed) {
                lastDigits = "";
                throw new VMException("Search failed for " + digits);
            }
        }

        // Stored even when nothing matched, so a longer input after an empty result narrows an
        // empty list and stays at 0. Extensions match whole numbers only, so an extension search
        // is never narrowed later.
        lastDigits = isDialByName ? digits : "";

        // too many matches are reported as a negative count
        if (numMatches > DialByName.MAX_MATCH_THRESHOLD) {
            // E.g. with threshold 4, three matches return 3 and six return -6.
            return -numMatches;
        } else {
            return numMatches;
        }

    }

    private DialByNameResult[]
            getDialByNameMatches(String digits, boolean global)
    {
        AesopQuery query = new AesopQuery(searchEntities,
                "keypadMapping", digits,
                userid, 1);
        return doQuery(query, true);
    }

    private DialByNameResult[]
            getDialByExtnMatches(String digits, boolean global)
    {
        AesopQuery query = new AesopQuery(searchEntities,
                "primaryExtension", digits,
                userid, 4);
        return doQuery(query, false);
    }

    /**
     * Returns null when nothing qualifies or the search fails, otherwise at least one result.
     */
    private DialByNameResult[] doQuery(AesopQuery query, boolean isDialByName)
    {
        DialByNameResult[] matches = null;
        ArrayList templist1 = null;
        try {
            templist1 = GlobalSearch.getMatchingEntities(query, null);

            ArrayList templist2 = new ArrayList();
            // hash map to quickly determine duplicates of same address
            HashMap uniqueAddrHashMap = new HashMap();

            if (templist1 != null) {
                for  (int i = 0; i < templist1.size(); i++) {
                    AesopEntity entity = (AesopEntity)templist1.get(i);
                    String tempDigits = null;
                    if (isDialByName) {
                        tempDigits = (String) entity
                                .getProperty("keypadMapping");
                    } else {
                        tempDigits = entity.getPrimaryExtension();
                    }
                    // The result records keypadMapping, and cumulative narrowing (dial-by-name
                    // only) compares against that.
                    DialByNameResult curMatch = new DialByNameResult(
                            (String) entity.getProperty("keypadMapping"),
                            entity);

                    boolean addEntity = true;
                    String addr = null; // Address for this entity

                    int type = entity.getType();
                    Debug.log(this, 3, "doQuery: entity: " + entity.getId());
                    Debug.log(this, 3, "doQuery: dbnr: " + curMatch);
                    Debug.log(this, 3, "doQuery: type: " + type);
                    switch(type) {

                        case 1:
                        case 64:
                        {
                            // Only keep entities that have a (suitable) mailbox
                            boolean userHasMailbox;
                            // Types 1 and 64 count only with a mailbox; in announcementOnly mode
                            // it must be one that is not announcement-only.
                            if (!announcementOnly) {
                                userHasMailbox = Mailbox.userHasMailbox(entity.getId());
                            } else {
                                userHasMailbox = Mailbox.userHasNonAnnouncementOnlyMailbox(entity.getId());
                            }
                            if (!userHasMailbox)
                                addEntity = false;
                            break;
                        }

                        case 2:
                        case 4:
                        case 128:
                        {
                            String loc;
                            if (type == 128) {
                                loc = ((AesopBlindAddress) entity).getLocationId();
                            } else {
                                loc = ((RemoteUser) entity).getLocationId();
                            }
                            // Records with equal location plus extension are one address, e.g.
                            // location "L1" and extension "5000" give "L15000".
                            addr = loc + entity.getPrimaryExtension();
                            Debug.log(this, 3, "doQuery: type: " +
                                    AesopEntity.getTypeString(type) + ", addr: " + addr);
                            DialByNameResult result = (DialByNameResult)uniqueAddrHashMap.get(addr);
                            //
                            // Determine which of the records of same address we want to keep
                            //
                            if (result != null) {
                                // Of records sharing an address, type 128 never replaces an
                                // earlier one, type 4 does not replace type 2, and anything else
                                // replaces the earlier record.
                                if (type == 128) {
                                    // a blind address never replaces an existing record
                                    addEntity = false;
                                } else {
                                    int havetype = ((AesopEntity)result.getEntity()).getType();
                                    if (type == 4 && havetype == 2) {
                                        // keep the existing record
                                        addEntity = false;
                                    } else {
                                        // remove the old result, current result is set below.
                                        templist2.remove(result);
                                    }
                                }
                            }
                            // Only the record kept is indexed, so later records with that address
                            // are compared against it.
                            if (addEntity)
                                uniqueAddrHashMap.put(addr, curMatch);
                            break;
                        }

                        // Other types are kept with no mailbox check and no address merge.
                        default:
                            break;
                    }

                    if (addEntity) {
                        Debug.log(this, 3, "added " + entity.getId() + "type: " + type);
                        templist2.add(curMatch);
                    }
                }

                if (templist2.size() > 0) {
                    matches = new DialByNameResult[templist2.size()];
                    templist2.toArray(matches);
                }
            }
        } catch (Exception e) {
            // Any failure is printed, flagged and null returned; matches is only filled after the
            // whole loop.
            e.printStackTrace();
            lastQueryFailed = true;
        }
        return matches;
    }

    /*
     * Return the array of users - for announcement recording
     */
    public ArrayList getMatches()
            throws VMException
    {
        ArrayList matches = null;
        // Null both for no matches and for more than MAX_MATCH_THRESHOLD, the same cases where the
        // count is 0 or negative.
        if (numMatches != 0 && numMatches <= DialByName.MAX_MATCH_THRESHOLD) {
            matches = new ArrayList();
            for (int i = 0; i < numMatches; i++)
                matches.add((AesopEntity)lastMatches[i].getEntity());
        }
        return matches;
    }
}
