package com.cisco.aesop.voicemail.client;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

/**
 * Static facade over the VM server. Each call opens its own VMInterface session, sends one named
 * command (setCascadingRulesForSubscriber sends one per rule) and releases the session in finally,
 * so no session is shared between calls.
 */
public class VMClient
{    
    private static final String CLASS_NAME = VMClient.class.getName();
    
    /**
     * Returns null when the server reports failure or any exception occurs. Exceptions are logged,
     * not thrown.
     */
    public static java.util.LinkedList getBroadcastInfo()
    {
        VMInterface vmi = null;
        java.util.LinkedList list = null;
        try
        {
            vmi = new VMInterface();
            if (vmi.doCommand("getBroadcastInfo"))
            {
                // The reply object is cast directly, so a reply of another type is caught below
                // and also yields null.
                list = (java.util.LinkedList)vmi.getBinaryObject();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Debug.log(CLASS_NAME, 3,
                ((vmi == null ? null : vmi.getSessionId()) + ": getBroadcastInfo: got exception: " + e.getMessage()));
        }
        finally
        {
            // vmi is still null if the VMInterface constructor threw, so it is only released when
            // one was created.
            if (vmi != null)
                vmi.release();
        }
        return list;
    }

    public static void setBroadcastMessageTime(String messageId, String startTime, String endTime) 
        throws Exception
    {
        VMInterface vmi = null;

        try
        {
            vmi = new VMInterface();
            // Failure reaches the caller only as an exception; the boolean result of doCommand is
            // not used.
            vmi.doCommand("setBroadcastMessageTime", messageId, startTime, endTime);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Debug.log(CLASS_NAME, 3,
                ((vmi == null ? null : vmi.getSessionId()) + ": setBroadcastMessageTime: got exception: " + e.getMessage()));
            throw e;
        }
        finally
        {
            if (vmi != null)
                vmi.release();
        }
    }

    public static void deleteBroadcastMessage(String messageId) 
        throws Exception
    {
        VMInterface vmi = null;

        try
        {
            vmi = new VMInterface();
            // Deletes a single broadcast message by id; failure is rethrown to the caller.
            vmi.doCommand("deleteBroadcastMessage", messageId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Debug.log(CLASS_NAME, 3,
                ((vmi == null ? null : vmi.getSessionId()) + ": deleteBroadcastMessage: got exception: " + e.getMessage()));
            throw e;
        }
        finally
        {
            if (vmi != null)
                vmi.release();
        }
    }

    public static int deleteAllBroadcastMessages() 
        throws Exception
    {
        VMInterface vmi = null;

        try
        {
            vmi = new VMInterface();
            // Unlike the other broadcast calls, no stack trace is printed on failure here; the
            // exception is only logged and rethrown.
            vmi.doCommand("deleteAllBroadcastMessages", 
                          1);
            // The count is read from the first value of the reply.
            return vmi.getIntValue(0);
        }
        catch (Exception e)
        {
            Debug.log(CLASS_NAME, 3,
                ((vmi == null ? null : vmi.getSessionId()) + ": deleteAllBroadcastMessages: got exception: " + e.getMessage()));
            throw e;
        }
        finally
        {
            if (vmi != null)
                vmi.release();
        }
    }

    /**
     * client API for getting the minimum free system space, in secs,
     * for all the partitions.
     *
     * @return the minimum free space, in secs, for all partitions.
     *
     * @exception Exception if an error occurred
     */
    public static int getSystemFreeSpaceSecs() 
        throws Exception
    {
        VMInterface vmi = null;

        try 
        {
            vmi = new VMInterface();
            vmi.doCommand("getSystemFreeSpaceSecs", 
                          1);
            // The free space in seconds is read from the first value of the reply.
            return vmi.getIntValue(0);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            Debug.log(CLASS_NAME, 3,
                      ((vmi == null ? null : vmi.getSessionId()) + ": getSystemFreeSpaceSecs: got exception: " + e.getMessage()));
            throw e;
        } 
        finally 
        {
            // Released on every path, including after the return value has been computed.
            if (vmi != null)
                vmi.release();

        }

    }


    /**
     * Summary: get a mailbox instance with the given mailbox name
     * <br/>
     * Detailed desc:
     *   <b>Input parameter</b>: mailbox name
     *   <b>Return</b>: a mailbox instance
     *   <b>Exception</b>: if an error occurs in
     *              communicating with the VM server.
     *
     *
     * @param mbxn <code>String</code> value
     *             mailbox name which acts as the unique id
     * @return a <code>Mailbox</code> value
     *             a mailbox instance
     * @exception Exception if an error occurs
     */
    public static Mailbox getMailbox(String mbxn) 
        throws Exception
    {
        VMInterface vmi = null;
        Mailbox mailbox = null;

        try
        {
            vmi = new VMInterface();
            // The mailbox is built while the session is open; the session is released in finally
            // after this returns.
            return Mailbox.getMailbox(vmi, mbxn);
        }
        catch (Exception e)
        {
            Debug.log(CLASS_NAME, 3,
                ((vmi == null ? null : vmi.getSessionId()) + ": getMailbox: got exception: " + e.getMessage()));
            throw e;
        }
        finally
        {
            if (vmi != null)
                vmi.release();
        }
    }

    /**
     * Summary: get the mailbox names which have the given subscriber as owner
     * <br/>
     * Detailed desc:
     *   <b>Input parameter</b>: a subscriber id
     *   <b>Return</b>: ";" separated list of mailboxes for which this subscriber
     *           is owner, or an empty string if none were returned or
     *           any Exception occurred.
     *
     * @param subscriberId <code>String</code> value
     *             subscriber identity
     * @return the mailboxes for which this subscriber is owner. The 
     *         mailboxes are separated by ";".
     *
     */
    public static String getOwnerMbxs(String subscriberId)
    {
        // Every name is followed by ";", including the last, so {"a", "b"} gives "a;b;". A null or
        // empty array gives "", so callers cannot tell "no mailboxes" from a failed lookup.
        String mailboxes = "";
        String[] list = getOwnerMbxsArray(subscriberId);
        if (list != null)
        {
            for (int i = 0; i < list.length; i++)
            {
                mailboxes = mailboxes + list[i] + ";";
            }
        }
        return mailboxes;
    }

    /**
     * Summary: get an array of mailbox names which have the given 
     *  subscriber as owner
     * <br/>
     * Detailed desc:
     *   <b>Input parameter</b>: a subscriber id
     *   <b>Return</b>: an array of mailbox names for which this subscriber is owner
     *
     * @param subscriberId <code>String</code> value
     *             subscriber identity
     * @return an array of mailbox names for which this subscriber is owner.
     *    return null if the command fails or if an Exception occurs
     */
    public static String[] getOwnerMbxsArray(String subscriberId) 
    {
        return getMbxs("getOwnerMbxs", subscriberId);
    }

    /**
     * Summary: get a ";" separated list of mailbox names which have 
     *  this subscriber as a user
     * <br/>
     * Detailed desc:
     *   <b>Input parameter</b>: a subscriber id
     *   <b>Return</b>: ";" separated list of mailboxes for which this subscriber
     *           is a user, or an empty string if none were returned or
     *           any Exception occurred.
     *
     * @param subscriberId <code>String</code> value
     *             subscriber identity
     * @return the mailboxes for which this subscriber is user. The 
     *         mailboxes are separated by ";".
     *
     */
    public static String getUserMbxs(String subscriberId)
    {
        // Same joining as getOwnerMbxs: {"a", "b"} gives "a;b;", and null or empty gives "".
        String mailboxes = "";
        String[] list = getUserMbxsArray(subscriberId);
        if (list != null)
        {
            for (int i = 0; i < list.length; i++)
            {
                mailboxes = mailboxes + list[i] + ";";
            }
        }
        return mailboxes;
    }

    /**
     * Summary: get an array of mailbox names which have this subscriber 
     *  as a user
     * <br/>
     * Detailed desc:
     *   <b>Input parameter</b>: a subscriber id
     *   <b>Return</b>: an array of mailbox names for which this subscriber 
     *   is a user
     *
     * @param subscriberId <code>String</code> value
     *             subscriber identity
     * @return an array of mailbox names for which this subscriber is a 
     *         user. Return null if the command fails or if an Exception occurs
     */
    public static String[] getUserMbxsArray(String subscriberId) 
    {
        return getMbxs("getUserMbxs", subscriberId);
    }

    /**
     * Shared by the owner and user lookups, which differ only in the command name. Returns null
     * when the server reports failure or when any exception occurs; exceptions are logged and
     * never reach the caller.
     */
    private static String[] getMbxs(String cmd, String subscriberId) 
    {
        VMInterface vmi = null;
        String[] list = null;
        try
        {
            vmi = new VMInterface();
            if (vmi.doCommand(cmd, subscriberId))
            {
                // A reply that is not a String[] fails the cast and is handled like any other
                // exception, giving null.
                list = (String[])vmi.getBinaryObject();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Debug.log(CLASS_NAME, 3,
                ((vmi == null ? null : vmi.getSessionId()) + ": getOwnerMbxs: got exception: " + e.getMessage()));
        }
        finally
        {
            if (vmi != null)
                vmi.release();
        }
        return list;
    }

    /**
     * Summary: get the user Dn's for a mailbox name
     * <br/>
     * Detailed desc:
     *   <b>Input parameter</b>: a mailbox name
     *   <b>Return</b>: a list of user Dn's as one concatenated string, separated
     *           by the ';' character.
     *
     * @param mbxn <code>String</code> value
     *             mailbox name
     * @return the user Dn's as one concatenated string.
     */
    public static String getUserDns(String mbxn)
    {
        // Same joining as getOwnerMbxs: {"cn=x", "cn=y"} gives "cn=x;cn=y;", and null or empty
        // gives "".
        String userDns = "";
        String[] list = getUserDnsArray(mbxn);
        if (list != null)
        {
            for (int i = 0; i < list.length; i++)
            {
                userDns = userDns + list[i] + ";";
            }
        }
        return userDns;
    }

    /**
     * Summary: get an array of the user Dn's for a mailbox name
     * <br/>
     * Detailed desc:
     *   <b>Input parameter</b>: a mailbox name
     *   <b>Return</b>: an array of user Dn's
     *
     * @param mbxn <code>String</code> value
     *             mailbox name
     * @return an array of user Dn's, or null if the command fails or
     *    an Exception occurs.
     */
    public static String[] getUserDnsArray(String mbxn) 
    {
        // Returns null when the server reports failure or any exception occurs; callers must check
        // for null.
        VMInterface vmi = null;
        String[] list = null;

        try
        {
            vmi = new VMInterface();
            // The result is read only when doCommand reports success; otherwise the null list is
            // returned.
            if (vmi.doCommand("getUserDns", mbxn))
            {
                list = (String[])vmi.getBinaryObject();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Debug.log(CLASS_NAME, 3,
                ((vmi == null ? null : vmi.getSessionId()) + ": getUserDns: got exception: " + e.getMessage()));
        }
        finally
        {
            if (vmi != null)
                vmi.release();
        }
        return list;
    }

    /**
     * Summary: get a map of future messages and their scheduled jobs
     *
     * @exception Exception if an error occurs
     * @return the map of future messages and their scheduled jobs
     */
    public static java.util.TreeMap getFutureMessagesJob() 
        throws Exception
    {
        // Two failure modes: null when the server reports failure, but an exception is rethrown
        // rather than swallowed as in the mailbox lookups.
        VMInterface vmi = null;
        java.util.TreeMap map = null;

        try
        {
            vmi = new VMInterface();
            // The reply is cast to TreeMap only after doCommand reports success.
            if (vmi.doCommand("getFutureMessagesJob"))
            {
                map = (java.util.TreeMap)vmi.getBinaryObject();
            }
        }
        catch (Exception e)
        {
            Debug.log(CLASS_NAME, 3,
                ((vmi == null ? null : vmi.getSessionId()) + ": getFutureMessagesJob: got exception: " + e.getMessage()));
            throw e;
        }
        finally
        {
            if (vmi != null)
                vmi.release();
        }
        return map;
    }

    /**
     * Summary: delete a job corresponding to a message
     * <br/>
     * Detailed desc:
     *   <b>Input parameters</b>: message id
     *
     * @param msgId <code>String</code> value
     *             message id
     * @exception Exception if an error occurs 
     */
    public static void deleteFutureMessage(String msgId) 
        throws Exception
    {
        VMInterface vmi = null;

        try
        {
            vmi = new VMInterface();
            // Failure reaches the caller only as an exception; the boolean result of doCommand is
            // not used.
            vmi.doCommand("deleteFutureMessage", msgId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Debug.log(CLASS_NAME, 3,
                ((vmi == null ? null : vmi.getSessionId()) + ": deleteFutureMessage: got exception: " + e.getMessage()));
            throw e;
        }
        finally
        {
            if (vmi != null)
                vmi.release();
        }
    }

    /**
     * Summary: get the cascade rules for a subscriber
     * <br/>
     * Detailed desc:
     *   <b>Input parameter</b>: an owner (a subscriber id) of the Cubby mailbox
     *   <b>Return</b>: A two dimension array:
     *                    -- column 1: 0-index: target address, 1-index: number of ring secs
     *                    -- each row in the array is a rule
     *   <b>Exception</b>: if an error occurs
     *
     * @param user a <code>String</code> value
     * @exception Exception if an error occurs
     */
    public static String[][] getCascadeRulesForSubscriber(String user) 
        throws Exception
    {
        VMInterface vmi = null;
        // Each row of the result is {target address, ring seconds}. Stays null when the server
        // reports failure.
        String[][] rules = null;

        // The owner is logged before any server call, so it appears in the log even when the
        // session cannot be opened.
        Debug.log(CLASS_NAME, 3,
            "getCascadeRulesForSubscriber: owner: " + user);
        try
        {
            vmi = new VMInterface();
            // The command name sent is "getCascadeRules", which differs from this method's name.
            if (vmi.doCommand("getCascadeRules", user))
            {
                rules = (String[][])vmi.getBinaryObject();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Debug.log(CLASS_NAME, 3,
                ((vmi == null ? null : vmi.getSessionId()) + ": getCascadeRulesForSubscriber: got exception: " + e.getMessage()));
            throw e;
        }
        finally
        {
            if (vmi != null)
                vmi.release();
        }
        return rules;
    }

    /**
     * Summary: Set a new cascade rule, or replace the time-out
     *          value of an existing rule
     *
     * @param user <code>String</code> value
     *           an owner (a subscriber id) of the Cubby mailbox
     * @param target <code>String</code> value
     *           target address
     * @param timeOut a <code>String</code> value
     *           a time out value (seconds to wait before 
     *           routing to this target).
     * @exception Exception if an error occurs
     */
    public static void setCascadingRuleForSubscriber(String user, String target, String timeOut) 
        throws Exception
    {
        // The arguments are logged before the session is opened, so a failed call still leaves a
        // record of what was requested.
        Debug.log(CLASS_NAME, 3,
            "setCascadeRuleForSubscriber: owner: " + user + ", target: " + target + ", time: " + timeOut);

        VMInterface vmi = null;
        try
        {
            vmi = new VMInterface();
            // For a String argument String.valueOf returns the same value, except that null
            // becomes the text "null".
            vmi.doCommand("setCascadeRule", user, target, String.valueOf(timeOut));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Debug.log(CLASS_NAME, 3,
                ((vmi == null ? null : vmi.getSessionId()) + ": setCascadeRuleForSubscriber: got exception: " + e.getMessage()));
            throw e;
        }
        finally
        {
            if (vmi != null)
                vmi.release();
        }
    }
    
    /**
     * Summary: sets the given cascade rules for a subscriber.
     *
     * @param user a <code>String</code> value
     * @param rules a two-dimensional array of cascade rules for the user:
     *        each row holds the target address and the time-out value.
     */
    public static void setCascadingRulesForSubscriber(String user, String[][] rules) 
        throws Exception
    {
        Debug.log(CLASS_NAME, 3,
            "setCascadeRulesForSubscriber: owner: " + user);

        VMInterface vmi = null;
        try
        {
            vmi = new VMInterface();
            // All rows go through the one session, one setCascadeRule command per row. The first
            // row that throws ends the loop, and rows already sent are not undone here. Each row
            // needs at least two columns, target then time-out. A null rules array fails at
            // rules.length and is rethrown like any other exception.
            for (int i = 0; i < rules.length; i++)
            {
                // String.valueOf on a null time-out sends the text "null", not a null argument.
                vmi.doCommand("setCascadeRule", user, rules[i][0], String.valueOf(rules[i][1]));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Debug.log(CLASS_NAME, 3,
                ((vmi == null ? null : vmi.getSessionId()) + ": setCascadeRuleForSubscriber: got exception: " + e.getMessage()));
            throw e;
        }
        finally
        {
            if (vmi != null)
                vmi.release();
        }
    }

    /**
     * Summary: edit the target id for a given target and owner
     * <br/>
     * Detailed desc:
     *   <b>Input parameter</b>: 
     *       an owner (a subscriber id) of the Cubby mailbox,
     *       the old target address and the new target address
     *   <b>Return</b>: void
     *
     * @param user <code>String</code> value
     * @param oldTarget <code>String</code> value
     * @param newTarget <code>String</code> value
     * @exception xactSysdbException if an error occurs
     */
    public static void editTargetIdForRule(String user, String oldTarget, String newTarget) 
        throws xactSysdbException
    {
        VMInterface vmi = null;

        // The arguments are logged before the session is opened, so a failed edit still records
        // the old and new targets.
        Debug.log(CLASS_NAME, 3,
            ("editTargetIdForRule: owner: " + user + ", oldTarget: " + oldTarget +
             ", newTarget: " + newTarget));

        try
        {
            vmi = new VMInterface();
            // The old and new targets are passed in that order; the owner comes first.
            vmi.doCommand("editTargetIdForRule", user, oldTarget, newTarget);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Debug.log(CLASS_NAME, 3,
                ((vmi == null ? null : vmi.getSessionId()) + ": editTargetIdForRule: got exception: " + e.getMessage()));
            // Any failure is rethrown as xactSysdbException carrying only the message text. The
            // original exception is printed above but not attached as a cause.
            throw new xactSysdbException(e.getMessage());
        }
        finally
        {
            if (vmi != null)
                vmi.release();
        }
    }

    /**
     * Summary: remove cascade rule given an owner and a target
     * <br/>
     * Detailed desc:
     *   <b>Input parameter</b>: an owner (a subscriber id) of the Cubby mailbox
     *                         a target address string
     *   <b>Return</b>: void
     *
     * @param user <code>String</code> value
     *             an owner (a subscriber id) of the Cubby mailbox
     * @param target <code>String</code> value
     *           a cascade rule target
     * @exception xactSysdbException if an error occurs
     */
    public static void removeCascadeRuleForSubscriber(String user, String target) 
        throws xactSysdbException
    {
        Debug.log(CLASS_NAME, 3,
            ("removeCascadeRuleForSubscriber: owner: " + user + ", target: " + target));

        VMInterface vmi = null;
        try
        {
            vmi = new VMInterface();
            // Removes only the rule matching this owner and target.
            vmi.doCommand("removeCascadeRule", user, target);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Debug.log(CLASS_NAME, 3,
               ((vmi == null ? null : vmi.getSessionId()) + ": removeCascadeRuleForSubscriber: got exception: " + e.getMessage()));
            // Same conversion as editTargetIdForRule: only the message survives into the
            // xactSysdbException.
            throw new xactSysdbException(e.getMessage());
        }
        finally
        {
            if (vmi != null)
                vmi.release();
        }
    }

    /**
     * Summary: remove all cascade rules for the given owner
     * <br/>
     * Detailed desc:
     *   <b>Input parameter</b>: an owner (a subscriber id) of the Cubby mailbox
     *   <b>Return</b>: void
     *
     * @param user <code>String</code> value
     *           an owner (a subscriber id) of the Cubby mailbox
     * @exception xactSysdbException if an error occurs
     */
    public static void removeAllCascadeRulesForSubscriber(String user) 
        throws xactSysdbException
    {
        Debug.log(CLASS_NAME, 3,
            ("removeAllCascadeRulesForSubscriber: owner: " + user));

        VMInterface vmi = null;
        try
        {
            vmi = new VMInterface();
            // Removes every rule for the owner in one command rather than one command per target.
            vmi.doCommand("removeAllCascadeRules", user);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Debug.log(CLASS_NAME, 3,
               ((vmi == null ? null : vmi.getSessionId()) + ": removeAllCascadeRulesForSubscriber: got exception: " + e.getMessage()));
            // Same conversion as editTargetIdForRule: only the message survives into the
            // xactSysdbException.
            throw new xactSysdbException(e.getMessage());
        }
        finally
        {
            if (vmi != null)
                vmi.release();
        }
    }

    /**
     * Summary: Handy method to find out if the VM service is disabled or not.
     *
     * @exception Exception if an error occurs
     * @return true if the VM server reports the service as disabled
     */
    public static boolean isVMDisabled() 
        throws Exception
    {
        VMInterface vmi = null;

        try
        {
            vmi = new VMInterface();

            // The status is read from the first string value of the reply.
            vmi.doCommand("getVMStatus", 1);
            // Only the exact lower-case text "true" counts as disabled. "TRUE", "yes" or any other
            // value returns false.
            return vmi.getStrValue(0).equals("true");
        }
        catch (Exception e)
        {
            Debug.log(CLASS_NAME, 3, 
                ((vmi == null ? null : vmi.getSessionId()) + ": getVMStatus: got exception: " + e.getMessage()));
            throw e;
        }
        finally
        {
            if (vmi != null)
                vmi.release();
        }
    }

    /**
     * Summary: returns the number of mailboxes that exceed quota usage.
     *
     * @return the number of mailboxes exceeding quota.
     * @exception Exception if an error occurs
     */
    public static int getExcessMailboxCount() 
        throws Exception
    {
        // Unlike the other calls, this reads the count from sysdb under /sw/apps/Voicemail rather
        // than sending a command to the VM server.
        int numMbxs = 0;
        sysdbAccess sa = null;
        try
        {
            sa = new sysdbAccess("/sw/apps/Voicemail");
            // The value is read as a 32-bit integer from the "stats" entry "excessMailbox".
            numMbxs = sa.get("stats", 
                "excessMailbox", attrType.INT32).int32();
            // The handle is released before returning the value, since there is no finally block
            // here.
            sa.relse();                
            return numMbxs;
        }
        catch (sysdbException e)
        {
            if (sa != null)
            {
                sa.relse();                
            }
            Debug.log(CLASS_NAME, 3,
                "getExcessMailboxCount: got exception: " + e.getMessage());            
            // The sysdbException is kept as the cause, unlike the cascade-rule methods, which keep
            // only the message.
            throw new Exception("Unable to get excess mailbox count", e);
        }
    }
}
