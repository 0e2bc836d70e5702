package com.cisco.aesop.rest.util;

import com.cisco.aesop.sysdb.sysdbException;

import java.util.StringTokenizer;

/**
 * This class has methods to manage all the GUI setting retrieval and update.
 *
 *
 */
public class SystemPreferences extends CommonSysdbOperations {
    public static final int DEFAULT_PASSWORD = 1;
    public static final int DEFAULT_LANG = 2;
    public static final int DEFAULT_PASSLEN = 3;

    /**
     * This is to get the system application mode
     * @return String
     */
    public static String getSystemApplicationMode() {
        // Getters here swallow read errors and return a fixed fallback; this one and the other
        // string getters return an empty string.
        String  applicationMode = "";
        try {
            applicationMode = SystemPreferences.loadStringAttr("/sw/limits", "global", "applicationMode");
        } catch (Exception e) {
        }
        return applicationMode;
    }

    /**
     * This is to get the CA Hostname
     * @return String
     */
    public static String getCAHostname() {
        String  caHostname = "";
        try {
            // The attribute may list several entries separated by commas; only the first is used,
            // so "a,b" yields "a". A failed read or an empty value leaves "".
            StringTokenizer tokens = new StringTokenizer(SysdbAgent.getJtapiProviderIPAddress(),",");
            if (tokens.hasMoreTokens()) {
                caHostname = tokens.nextToken();
            }
        } catch (Exception e) {
        }
        return caHostname;
    }

    /**
     * This is to get the CA Username
     * @return String
     */
    public static String getCAUsername() {
        String  caUsername = "";
        try {
            caUsername = SystemPreferences.loadStringAttr("/sw/apps/gui", "runtime", "callAgentUsername");
            // A read that yields null is reported as an empty string, same as a failure.
            if (caUsername != null) {
                return caUsername;
            }
            return "";
        } catch (Exception e) {
            caUsername = "";
        }
        return caUsername;
    }

    /**
     * This is to set the CA Username
     * @param username
     * @throws Exception
     */
    public static void setCAUsername(String username) throws Exception {
        try {
            SystemPreferences.saveStringAttr("/sw/apps/gui", "runtime", "callAgentUsername",username);
            return;
        } catch (Exception e) {
            // Setters pass the exception through unchanged so the caller sees why the save failed.
            throw e;
        }
    }

    /**
     * This is to get the CA Password
     * @return String
     */
    public static String getCAPassword() {
        String  caPassword = "";
        try {
            // Reads and writes of this attribute both pass the extra false argument; change them
            // together.
            caPassword = SystemPreferences.loadStringAttr("/sw/apps/gui", "runtime", "callAgentPassword", false);
            if (caPassword != null) {
                return caPassword;
            }
            return "";
        } catch (Exception e) {
            caPassword = "";
        }
        return caPassword;
    }

    /**
     * This is to set the CA Password
     * @param password
     * @throws Exception
     */
    public static void setCAPassword(String password) throws Exception {
        try {
            SystemPreferences.saveStringAttr("/sw/apps/gui", "runtime", "callAgentPassword",password, false);
            return;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * This is to save the checkbox ui , expire password.
     * @param value
     * @throws Exception
     */
    public static void setCheckboxPwd(int value) throws Exception {
        try {
            SystemPreferences.saveIntAttr("/sw/local/users","PasswordPolicy","passwordExpires", value);
            return;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * This is to check the ui, expire password.
     * @return
     */
    public static int getCheckboxPwd() {
        // -1 marks a failed read for all PasswordPolicy and PinPolicy getters, so a stored -1
        // cannot be told apart from an error.
        int cbPwd = -1;
        try {
            cbPwd = SystemPreferences.loadIntAttr("/sw/local/users","PasswordPolicy","passwordExpires");
        } catch (Exception e) {

        }
        return cbPwd;
    }

    /**
     * This is to set expire password
     * @param value
     * @throws Exception
     */
    public static void setPasswordExpiry(int value) throws Exception {
        try {
            SystemPreferences.saveIntAttr("/sw/local/users","PasswordPolicy","maxAge", value);
            return;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * This is to check expire password
     * @return
     */
    public static int getPasswordExpiry() {
        int age = -1;
        try {
            age = SystemPreferences.loadIntAttr("/sw/local/users","PasswordPolicy","maxAge");
        } catch (Exception e) {

        }
        return age;
    }

    /**
     * This is to save the min password pref.
     * @param value
     * @throws Exception
     */
    public static void setMinPasswordLength(int value) throws Exception {
        try {
            SystemPreferences.saveIntAttr("/sw/local/users","PasswordPolicy","minLength",value);
            return;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * This is to check the min password pref.
     * @return
     */
    public static int getMinPasswordLength() {
        int minLen = -1;
        try {
            minLen = SystemPreferences.loadIntAttr("/sw/local/users","PasswordPolicy","minLength");
        } catch (Exception e) {

        }
        return minLen;
    }

    /**
     * This is to save the config for ui, checkbox pin
     * @param value
     * @throws Exception
     */
    public static void setCheckboxPin(int value) throws Exception {
        try {
            SystemPreferences.saveIntAttr("/sw/local/users","PinPolicy","pinExpires",value);
            return;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * This is to check the ui, checkbox pin.
     * @return
     */
    public static int getCheckboxPin( ) {
        int pinBox = -1;
        try {
            pinBox = SystemPreferences.loadIntAttr("/sw/local/users","PinPolicy","pinExpires");
        } catch (Exception e) {

        }
        return pinBox;
    }

    /**
     * This is to save the config for pin expire
     * @param value
     * @throws Exception
     */
    public static void setPinExpiry(int value) throws Exception {
        try {
            SystemPreferences.saveIntAttr("/sw/local/users","PinPolicy","maxAge", value);
            return;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * this is to check pin expiry.
     * @return
     */
    public static int getPinExpiry() {
        int age = -1;
        try {
            age = SystemPreferences.loadIntAttr("/sw/local/users","PinPolicy","maxAge");
        } catch (Exception e) {

        }
        return age;
    }

    /**
     * This is to set the conf for min pin
     * @param value
     * @throws Exception
     */
    public static void setMinPinLength(int value) throws Exception {
        try {
            SystemPreferences.saveIntAttr("/sw/local/users","PinPolicy","minLength",value);
            return;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * This is to check min pin
     * @return
     */
    public static int getMinPinLength( ) {
        int minLen = -1;
        try {
            minLen = SystemPreferences.loadIntAttr("/sw/local/users","PinPolicy","minLength");
        } catch (Exception e) {

        }
        return minLen;
    }

    /**
     * This sets the Cisco AESOP system offline
     *
     * @throws Exception
     */
    public static void setSystemOffline() throws Exception {
        try {
            //takes the measure to take the server offline
            SystemPreferences.saveIntAttr("/sw/apps/monitor/", "ctrl",
                    "offline", 1);
            return;
        } catch (Exception e) {
            // Rewraps as a plain Exception carrying only the message; the original type and stack
            // trace are dropped.
            throw new Exception(e.getMessage());
        }
    }

    /**
     * This is method to check the Cisco AESOP system's
     *  offline status
     *
     * @return int
     */
    public static int getSystemOffline() {
        // Falls back to 1 when the read fails, so an unreadable store reports the system offline.
        int offline = 1;
        try {
            //this is to retrieve the offline status
            offline = SystemPreferences.loadIntAttr("/sw/apps/monitor/", "ctrl", "offline");
            return offline;
        } catch (Exception e) {
        }
        return 1;
    }

    /**
     * This set the system online
     *
     * @throws Exception
     */
    public static void setSystemOnline() throws Exception {
        // Online and offline are separate attributes; setting one does not clear the other here.
        try {
            //takes the measure to take the server online
            SystemPreferences.saveIntAttr("/sw/apps/monitor/", "ctrl",
                    "online", 1);
            return;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    /**
     * This is method to check the Cisco AESOP system's
     *  online status
     *
     * @return int
     */
    public static int getSystemOnline() {
        // Also falls back to 1, so with the store unreadable getSystemOffline and getSystemOnline
        // both report 1 at once.
        int online = 1;
        try {
            //this is to retrieve the online status
            online = SystemPreferences.loadIntAttr("/sw/apps/monitor/", "ctrl", "online");
            return online;
        } catch (Exception e) {
        }
        return 1;
    }

    /**
     * This is to reboot the machine
     * @throws Exception
     *
     */
    public static void setSystemReboot() throws Exception {
        try {
            // Writes 1 to ctrl/reboot and returns; nothing is read back to confirm.
            SystemPreferences.saveIntAttr("/sw/apps/monitor/", "ctrl", "reboot",
                    1);
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * This is a method to check the Backup start
     * @return
     */
    public static int getBackupStart(){
        // Start and progress getters fall back to 1 on a failed read; the error code getter falls
        // back to 0.
        int startTime = 1;
        try{
            //retrieve the start backup attribute
            startTime = SystemPreferences.loadIntAttr("/sw/apps/BackupRestore", "operation", "start_backup");
        } catch(Exception e) {   }
        return startTime;
    }

    /**
     * This is a method to check the Restore start
     * @return
     */
    public static int getRestoreStart(){
        int startTime = 1;
        try{
            //retrieve the start Restore attribute
            startTime = SystemPreferences.loadIntAttr("/sw/apps/BackupRestore", "operation", "start_restore");
        } catch(Exception e) {   }
        return startTime;
    }


    /**
     * This is a method to check the Backup progress
     * @return
     */
    public static int getBackupProgress(){
        int backupProgress = 1;
        try{
            //retrieve the backup progress attribute
            backupProgress = SystemPreferences.loadIntAttr("/sw/apps/BackupRestore", "operation", "backup_progress");
        } catch(Exception e) {   }
        return backupProgress;
    }

    /**
     * This is a method to check the Restore progress
     * @return
     */
    public static int getRestoreProgress(){
        int restoreProgress = 1 ;
        try{
            //retrieve the restore progress attribute
            restoreProgress = SystemPreferences.loadIntAttr("/sw/apps/BackupRestore", "operation", "restore_progress");
        } catch(Exception e) {   }
        return restoreProgress;
    }
    /**
     * This is a method to retrieve the backup/Restore error code
     * @return
     */
    public static int getBURErrorCode(){
        int errorCode = 0;
        try{
            //retrieve the error code attribute
            errorCode = SystemPreferences.loadIntAttr("/sw/apps/BackupRestore", "operation", "error_code");
        } catch(Exception e) {   }
        return errorCode;
    }

    /**
     * This is to check the system sysdb if its runnig on router
     * @return
     */
    public static boolean getIsRunningInsideRouter() {
        try{
            String st = loadIPV4AttrAsString("/sw/proto", "ip", "gatewaydefault");
            // An empty or all-zero gateway, or a read error, means no default gateway and gives
            // false.
            if (st.equals("")|| st.equals("0.0.0.0"))
                return false;
        } catch (sysdbException se) {
            return false;
        }
        return true;
    }

    /**
     * This is to check the system default gateway
     * @return
     */
    public static String getDefaultGateway() {
        try{
        String st = loadIPV4AttrAsString("/sw/proto","ip", "gatewaydefault");
        if (st.equals("0.0.0.0"))
            return "";
        else
            return st;
        }catch(sysdbException s) {
            return "";
        }
    }

    /**
     *  Sets the save conig bit.
     */
    public static void saveConfig() throws Exception {
        try {
            // Writes 1 to cnfg/save on the monitor path; failures propagate.
            SystemPreferences.saveIntAttr("/sw/apps/monitor/", "cnfg", "save",1);
            return;
        } catch (Exception e) {
            throw e;
        }
    }

    public static String getSystemTimeZone() {
        // An empty string is returned when the zone cannot be read.
        String timeZone = "";
        try {
            timeZone = CommonSysdbOperations.loadStringAttr("/sw/proto/ntp/conf", "clock","timezone");
        } catch (sysdbException s) {
        }
        return timeZone;
    }

    public static String getSystemDefaultLanguage() {
        String defLang = "";
        try {
            defLang = CommonSysdbOperations.loadStringAttr("/sw/apps/platformCapabilities", "system","preferred_language");
        } catch (sysdbException s) {
        }
        return defLang;
    }
    public static void setSystemDefaultLanguage(String defLang) throws sysdbException{
        // Unlike the getter, write failures propagate to the caller.
        CommonSysdbOperations.saveStringAttr("/sw/apps/platformCapabilities", "system", "preferred_language", defLang);
    }
}
