/*
 * Static helpers for voicemail settings and statistics, stored as integer or string attributes in
 * the sysdb tree under /sw/apps/Voicemail. They also toggle the user cache, post an MWI refresh
 * and build tab lists for the mailbox and language screens. Getters swallow failures and return a
 * fallback: 0 for stats, -1 or "-1" for most defaults, and empty for the prompt language. Setters
 * turn failures into AVMException, and some of them keep the sysdb error code.
 */
package com.cisco.aesop.gui.voicemail;

import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.gui.subsystem.TabButton;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class VoiceMailUtilities
{
    /**
     * Path pieces for the voicemail sysdb tree. Most methods below spell out the same path and
     * attribute names as literals; only the announcement-mailbox pair uses SYSDB_PROMBXDEF.
     */
    public static final String SYSDB_PROMBXDIR  = "/sw/apps/Voicemail/";
    public static final String SYSDB_PROMBXSUBDIR = "mailboxes/";
    public static final String SYSDB_PROMBXSUBS = "mbxSubs/";
    public static final String SYSDB_PROMBXADDMBX = "createMbx";
    public static final String SYSDB_PROMBXDELMBX = "deleteMbx";
    public static final String SYSDB_PROMBXDEF  = "defaults";
    public static final String SYSDB_PROMBXSTATS= "stats";

    /**
     * Stats readers map only sysdbException to 0, so a zero result can be either a stored zero or
     * a failed read. Other runtime exceptions still propagate.
     */
    public static int getVMStatNoOrphaned()
    {
        try { return CommonSysdbOperations.loadIntAttr( "/sw/apps/Voicemail/", "stats", "orphanedMailbox" ); }
        catch (sysdbException e) { return 0; }
    }

    public static int getVMStatMailboxTime()
    {
        try { return CommonSysdbOperations.loadIntAttr( "/sw/apps/Voicemail/", "stats", "mailboxTime" ); }
        catch (sysdbException e) { return 0; }
    }

    /**
     * Broadcast and networking message counts come from the stats node, and read errors give 0 as
     * well.
     */
    public static int getVMBroadcastMessageCount()
    {
        try { return CommonSysdbOperations.loadIntAttr( "/sw/apps/Voicemail/", "stats", "numBcstMsgs" ); }
        catch (sysdbException e) { return 0; }
    }

    public static int getVMNetworkingMessageCount()
    {
        try { return CommonSysdbOperations.loadIntAttr( "/sw/apps/Voicemail/", "stats", "numNetworkMsgs" ); }
        catch (sysdbException e) { return 0; }
    }

    /**
     * Unlike its stats neighbours, this reads the defaults entry maxBroadcastLength; failures also
     * give 0.
     */
    public static int getVMBroadcastMessageSize()
    {
        try { return CommonSysdbOperations.loadIntAttr( "/sw/apps/Voicemail/", "defaults", "maxBroadcastLength" ); }
        catch (sysdbException e) { return 0; }
    }

    public static int getVMMandatoryExpiry()
    {
        try { return CommonSysdbOperations.loadIntAttr( "/sw/apps/Voicemail/", "defaults", "mandatoryMsgExpiry" ); }
        catch (sysdbException e) { return 0; }
    }

    /**
     * An xactSysdbException keeps its error code in the AVMException, while a nativeSysdbException
     * is reported with code 0.
     */
    public static void setVMBroadcastMessageSize( int size ) throws AVMException
    {
        try { CommonSysdbOperations.saveIntAttr( "/sw/apps/Voicemail/", "defaults", "maxBroadcastLength", size ); }
        catch (xactSysdbException e) { throw new AVMException( e.errcode(), e.getMessage() ); }
        catch (nativeSysdbException e) { throw new AVMException( 0, e.getMessage() ); }
    }

    public static void setVMMandatoryExpiry( int size ) throws AVMException
    {
        try { CommonSysdbOperations.saveIntAttr( "/sw/apps/Voicemail/", "defaults", "mandatoryMsgExpiry", size ); }
        catch (xactSysdbException e) { throw new AVMException( e.errcode(), e.getMessage() ); }
        catch (nativeSysdbException e) { throw new AVMException( 0, e.getMessage() ); }
    }

    /**
     * Writes the given id into the refresh attribute of MWI under the voicemail node. Any failure
     * is traced with its message and replaced by a generic AVMException, so callers do not see the
     * cause.
     */
    public static void doMWIRefresh( int id ) throws AVMException
    {
        Trace.log_str( Trace.vmbx_ref, 16, 0, "MWI Refresh submit for " + id );
        try {
            sysdbAttr attr = new sysdbAttr( new sysdbDir( "/sw/apps/Voicemail" ), "MWI", "refresh" );
            try {
                attr.set( new attrValue( id ) );
            } finally {
                // Releases the attribute handle whether or not set succeeded, before any exception
                // reaches the outer catch.
                attr.relse();
            }
        }
        catch (Exception e)
            {
                Trace.log_str( Trace.vmbx_ref, 16, 0, e.getMessage() );
                throw new AVMException( "Error MWI Refresh" );                
            }
    }

    /**
     * A result of -1 signals a failed read, and a stored -1 would look the same. Unlike the stats
     * readers, every Exception is swallowed here.
     */
    public static int getDefaultMailboxSize()
    {
        int ret = -1;
        try { ret = CommonSysdbOperations.loadIntAttr( "/sw/apps/Voicemail", "defaults", "mailboxSize" ); } catch (Exception e) {}
        return ret;
    }

    public static void  setDefaultMailboxSize( int value ) throws AVMException
    {
        // Any failure becomes an AVMException that carries only the message, with no error code.
        try { CommonSysdbOperations.saveIntAttr( "/sw/apps/Voicemail", "defaults", "mailboxSize", value ); }
        catch (Exception e) { throw new AVMException( e.getMessage() ); }
    }

    public static int getDefaultMessageSize()
    {
        int ret = -1;
        try { ret = CommonSysdbOperations.loadIntAttr( "/sw/apps/Voicemail", "defaults", "messageSize" ); } catch (Exception e) {}
        return ret;
    }

    public static void  setDefaultMessageSize( int value ) throws AVMException
    {
        try { CommonSysdbOperations.saveIntAttr( "/sw/apps/Voicemail", "defaults", "messageSize", value ); }
        catch (Exception e) { throw new AVMException( e.getMessage() ); }
    }

    public static int getDefaultExpiryTime()
    {
        int ret = -1;
        try { ret = CommonSysdbOperations.loadIntAttr( "/sw/apps/Voicemail", "defaults", "expiryTime" ); } catch (Exception e) {}
        return ret;
    }

    public static void  setDefaultExpiryTime( int value ) throws AVMException
    {
        try { CommonSysdbOperations.saveIntAttr( "/sw/apps/Voicemail", "defaults", "expiryTime", value ); }
        catch (Exception e) { throw new AVMException( e.getMessage() ); }
    }

    public static int getDefaultBroadcastExpiryTime()
    {
        int ret = -1;
        try { ret = CommonSysdbOperations.loadIntAttr( "/sw/apps/Voicemail", "defaults", "broadcastExpiryTime" ); } catch (Exception e) {}
        return ret;
    }

    public static void  setDefaultBroadcastExpiryTime( int value ) throws AVMException
    {
        try { CommonSysdbOperations.saveIntAttr( "/sw/apps/Voicemail", "defaults", "broadcastExpiryTime", value ); }
        catch (Exception e) { throw new AVMException( e.getMessage() ); }
    }

    /**
     * Reads the mwi entry of the broadcast node, not defaults, as an int flag; it returns -1 when
     * unreadable.
     */
    public static int getVMAllowMWIonBroadcast()
    {
        int ret = -1;
        try { ret = CommonSysdbOperations.loadIntAttr( "/sw/apps/Voicemail", "broadcast", "mwi" ); } catch (Exception e) {}
        return ret;
    }

    public static void setVMAllowMWIonBroadcast( int size ) throws AVMException
    {
        try { CommonSysdbOperations.saveIntAttr( "/sw/apps/Voicemail", "broadcast", "mwi", size ); }
        catch (Exception e) { throw new AVMException( e.getMessage() ); }
    }

    /**
     * The total message time default, read with the same -1 fallback.
     */
    public static int getDefaultTotalStorage()
    {
        int ret = -1;
        try { ret = CommonSysdbOperations.loadIntAttr( "/sw/apps/Voicemail", "defaults", "totalMessageTime" ); } catch (Exception e) {}
        return ret;
    }

    public static void setDefaultOperatorNumber( String dn ) throws AVMException
    {
        try { CommonSysdbOperations.saveStringAttr( "/sw/apps/Voicemail", "defaults", "operatorNumber", dn ); }
        catch (Exception e) { throw new AVMException( e.getMessage() ); }
    }

    /**
     * The fallback is the string "-1", not null or empty, when the read fails.
     */
    public static String getDefaultOperatorNumber()
    {
        String ret = "-1";
        try { ret = CommonSysdbOperations.loadStringAttr( "/sw/apps/Voicemail", "defaults", "operatorNumber" ); } catch(Exception e ) {}
        return ret;
    }

    public static void  setDefaultTotalStorage( int value ) throws AVMException
    {
        try { CommonSysdbOperations.saveIntAttr( "/sw/apps/Voicemail", "defaults", "totalMessageTime", value ); }
        catch (Exception e) { throw new AVMException( e.getMessage() ); }
    }

    public static int getDefaultRecordingLength()
    {
        int ret = -1;
        try { ret = CommonSysdbOperations.loadIntAttr( "/sw/apps/Voicemail", "defaults", "maxRecordingLength" ); } catch (Exception e) {}
        return ret;
    }

    public static void setDefaultRecordingLength( int value ) throws AVMException
    {
        try { CommonSysdbOperations.saveIntAttr( "/sw/apps/Voicemail", "defaults", "maxRecordingLength", value ); }
        catch (Exception e) { throw new AVMException( e.getMessage() ); }
    }

    /**
     * A langIdDefault flag of 0 yields the empty string without reading langId, and any other
     * value returns the stored langId. An exception from either read also yields empty, so callers
     * cannot tell unset from unreadable.
     */
    public static String getDefaultPromptLanguage()
    {
        String ret;
        try
            {
                int isDefault = CommonSysdbOperations.loadIntAttr( "/sw/apps/Voicemail", "flag", "langIdDefault" );
                if (isDefault == 0)
                    ret = "";
                else
                    ret = CommonSysdbOperations.loadStringAttr( "/sw/apps/Voicemail", "defaults", "langId" );
            }
        catch( Exception e ) { ret = ""; }
        return ret;
    }

    public static void setDefaultPromptLanguage( String value ) throws AVMException
    {
        // Unlike the int setters, native errors here use the message-only constructor rather than
        // code 0. Other exception types are not caught here.
        try { CommonSysdbOperations.saveStringAttr( "/sw/apps/Voicemail", "defaults", "langId", value ); }
        catch (xactSysdbException e) { throw new AVMException( e.errcode(), e.getMessage() ); }
        catch (nativeSysdbException e) { throw new AVMException( e.getMessage() ); }
    }

    public static void setDefaultPlayCallerId( int isPlayCallerId ) throws AVMException
    {
        try
            {
                CommonSysdbOperations.saveIntAttr( "/sw/apps/Voicemail", "defaults", "playCallerId", isPlayCallerId );
            }
        catch( Exception e )
            {
                throw new AVMException( e.getMessage() );
            }
    }

    public static int getDefaultPlayCallerId()
    {
        int ret = -1;
        try { ret = CommonSysdbOperations.loadIntAttr( "/sw/apps/Voicemail", "defaults", "playCallerId"); }
        catch( Exception e ) { }
        return ret;
    }

    /**
     * 0 disables the user cache in UserHelper, and any other value, negatives included, enables
     * it. The int form mirrors getEnableLRUCache.
     */
    public static void setEnableLRUCache( int enable ) throws AVMException
    {
        try {
            if (enable == 0) {
                UserHelper.disableCache();
            } else {
                UserHelper.enableCache();
            }
        } catch( AesopEntityException e ) {
            throw new AVMException( e.getMessage() );
        }
    }

    /**
     * Returns 1 when UserHelper reports the cache enabled, else 0.
     */
    public static int getEnableLRUCache()
    {
        return (UserHelper.isCacheEnabled() ? 1 : 0);
    }

    /**
     * Builds three tabs: general, greetings and caller input. The general tab passes the id as
     * userId, while the other two pass it as id.
     */
    public static ArrayList getMailboxProfileTabList(String id)
    {
        ArrayList tabList = new ArrayList();
        tabList.add( new TabButton( "voicemail.mailbox.tab.general", "/voicemail/MailboxProfile.do?submitType=RECONFIGURE&userId=" + id ) );
        tabList.add( new TabButton( "voicemail.mailbox.tab.greetings", "/voicemail/GreetingList.do?submitType=RECONFIGURE&id=" + id ) );
        tabList.add( new TabButton( "voicemail.mailbox.tab.callerinput", "/voicemail/CallerInput.do?submitType=RECONFIGURE&id=" + id ) );
        return tabList;
    }
  
    /**
     * Puts curlang first, then one tab per distinct installed language, deduplicated through a
     * HashMap so their order is unspecified. curlang is not removed from the rest: with curlang en
     * and installed [fr, en, fr], the tabs are en, then en and fr once each in hash order. Each
     * tab links to urlHead followed by the language code.
     */
    public static ArrayList getGDMTabList( String urlHead, String curlang, ArrayList installedLanguages )
    {
        ArrayList tabList = new ArrayList();  
        HashMap tMap = new HashMap(); 
        tabList.add( new TabButton( curlang, (urlHead+curlang) ) );
        for (int i = 0; i < installedLanguages.size(); i++) {
            // Every element must be a String; anything else throws ClassCastException here.
            String s = (String) installedLanguages.get( i );
            tMap.put( s, s );
        }
        for (String s : (Set<String>) tMap.keySet()) {
            tabList.add( new TabButton( s, (urlHead+s) ) );
        }     
        return tabList;
    }

    /**
     * Uses the same -1 fallback as the other defaults readers.
     */
    public static int getDefaultAnnouncementMailboxSize() {
        int def = -1;
        try { def = CommonSysdbOperations.loadIntAttr( "/sw/apps/Voicemail", SYSDB_PROMBXDEF, "announcementMailboxSize" ); } catch (Exception e) {}
        return def;
    }

    public static void setDefaultAnnouncementMailboxSize( int defaultBoxSize ) throws AVMException {
        try { CommonSysdbOperations.saveIntAttr( "/sw/apps/Voicemail", SYSDB_PROMBXDEF, "announcementMailboxSize", defaultBoxSize ); }
        catch (Exception e) { throw new AVMException(e.getMessage()); }
    }

}
