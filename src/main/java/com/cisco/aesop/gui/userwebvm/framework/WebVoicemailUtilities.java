/*
 * Static helpers shared by the web voicemail actions, with no state of their own. They decide
 * whether the session may act on a mailbox, fetch one message by uid from a user's personal
 * mailbox, and turn message data into display strings. They also resolve a sender DN to a readable
 * name, convert between "M/D" plus "H:M" strings and epoch milliseconds, and cut the recipient,
 * time and reason lines out of non-delivery and delivery report bodies.
 */
package com.cisco.aesop.gui.userwebvm.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;
import com.cisco.aesop.gui.voicemail.AVMMailbox;
import com.cisco.aesop.gui.voicemail.Trace;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.VMUser;

import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class WebVoicemailUtilities {

    /**
     * Grants access by one of three routes, tried in order: the session holds the "user.mailbox"
     * authorization, the id is the logged-in username, or the id names a general mailbox among the
     * connection's groups. A mailbox that cannot be read is logged and treated as refused.
     */
    public static boolean checkPermissions(SessionProperties props, AVMDirectory conn, String id) {

        if (props.getCueAAAInterface().isAuthorized("user.mailbox")) {
            return (true);
        }

        // Is the logged in user editing their own mailbox?
        if (props.getUsername().equals(id)) {
            return (true);
        }
        try {
            // Is the mailbox of type 1 and among the logged in user's groups?
            AVMMailbox lMailbox = (AVMMailbox) (new AEMailboxManipulator(null)).Read(false, id);
            // Only general-type mailboxes can be reached through group membership; any other type
            // falls through to false.
            if (lMailbox.getType() == AVMMailbox.TYPE_GENERAL) {
                if (conn.getMemberOfGroups().contains(id)) {
                    return (true);
                }
            }
        } catch (AVMException fEx) {
            Trace.log("AVMException: " + fEx.getMessage());
        }
        return (false);
    }

    /**
     * The message with this uid in the personal mailbox of id, or null when that mailbox holds no
     * such message or cannot be read.
     */
    public static Message getMailboxMessage(String id, int uid) {
        try {
            VMUser vmUser = VMUser.getUserByDN("/sw/local/users/" + id);
            vmUser.setAuthenticated();
            Message[] messages = vmUser.getPersonalMailbox(Mailbox.IMAP_LOGIN).getMessagesByUIDs(new int[][] {{uid, uid}});
            // An empty array is treated like null, so the caller gets null for both.
            if (messages != null && messages.length > 0) {
                return messages[0];
            }
        } catch (Exception e) {
            Trace.log("Exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * Report codes 3 and 4 win over the flags. Otherwise the flags decide: voice only gives
     * "VOICE", fax only gives "FAX", and both give "VOICE_FAX". Neither flag with any other type
     * gives "UNKNOWN".
     */
    public static String getMessageType(int type, boolean voiceMsg, boolean faxMsg){
        String msg = "UNKNOWN";
        if(type == 3){
            msg = "NDR";
        }else if(type == 4){
            msg = "DDR";
        }else if((voiceMsg == true) && (faxMsg == false)){
            msg = "VOICE";
        }else if((voiceMsg == false) && (faxMsg == true)){
            msg = "FAX";
        }else if((voiceMsg == true) && (faxMsg == true)){
            msg = "VOICE_FAX";
        }
        return msg;
    }

    /**
     * Voice types are shown as minutes and seconds of duration, so 125 gives "02:05"; minutes are
     * not capped, so 3700 gives "61:40". Any other type shows size in whole thousands of bytes, so
     * 1999 gives "1 KB".
     */
    public static String convertMsgSize(String type,int size,int duration){
        String msg = "";
        if((type.equals("VOICE")) || (type.equals("VOICE_FAX"))){
            int sec = duration % 60;
            int min = duration / 60;
            msg = String.format("%02d:%02d",min,sec);
        }else{
            int kb = size / 1000;
            msg = kb + " KB";
        }
        return msg;
    }

    /**
     * Group DNs are checked first and resolve to commonName, and user DNs resolve to displayName.
     * Any other DN is returned unchanged. Directory errors propagate to the caller.
     */
    public static String getSenderName(String aDN) throws nativeSysdbException, xactSysdbException{
        String aSnderName=aDN;
        if(aDN.indexOf("sw/local/groups") != -1){
            aSnderName = CommonSysdbOperations.loadStringAttr(aDN,"Name","commonName");
        }else if(aDN.indexOf("sw/local/user") != -1){
            aSnderName = CommonSysdbOperations.loadStringAttr(aDN,"Name","displayName");
        }
        return aSnderName;
    }

    /**
     * Reads month and day from aDate and hour and minute from aTime, starting from the current
     * year in the default time zone. Tokens after the second in either string are ignored. A
     * missing token or a non-number returns 0.
     */
    public static long convertToMilliseconds(String aDate, String aTime){
        try{
            StringTokenizer aST = new StringTokenizer(aDate, "/");
            int aMonth =  Integer.parseInt( aST.nextToken());
            int aDay =  Integer.parseInt( aST.nextToken());

            StringTokenizer bST = new StringTokenizer(aTime, ":");
            int aHour =  Integer.parseInt( bST.nextToken());
            int aMin =  Integer.parseInt( bST.nextToken());

            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, aHour);
            c.set(Calendar.MINUTE, aMin); //hour, minute, second, millisecond
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            c.set(Calendar.MONTH, aMonth-1); //set a month
            c.set(Calendar.DATE, aDay); // set a day in month

            // Roll the year forward until the date calculated is in the future
            while (c.getTimeInMillis() < System.currentTimeMillis()) {
                c.roll(Calendar.YEAR, 1);               
            }
            Trace.log("Greeting Save: Time: " + c.getTime());
            return c.getTimeInMillis();
        }catch(NoSuchElementException e){
            Trace.log("NoSuchElementException: " + e.getMessage());
        }catch(NumberFormatException nfe){
            Trace.log("NumberFormatException: " + nfe.getMessage());
        }
        return 0;
    }

    /**
     * Returns {"MM/DD", "MM/DD/YYYY", "H:MM"} in the default time zone, padding month, day and
     * minute but not hour. Month 3, day 9, hour 7 and minute 5 give "03/09", "03/09/" plus the
     * year, and "7:05".
     */
    public static String[] convertToDateTime(long aTime){
        String prefix = "0";
        Calendar c = Calendar.getInstance();
        String[] aDT = {"","",""};
        c.setTimeInMillis(aTime);
        int aMonth = c.get(Calendar.MONTH) + 1;
        int aDay = c.get(Calendar.DAY_OF_MONTH);
        int aYear = c.get(Calendar.YEAR);
        int aHour =c.get(Calendar.HOUR_OF_DAY);
        int aMin =c.get(Calendar.MINUTE);
        
        String sMonth = aMonth < 10 ? prefix+aMonth :aMonth+"";
        String sDay = aDay < 10 ? prefix+aDay :aDay+"";
        String sMin = aMin < 10 ? prefix+aMin : aMin+"";

        aDT[0] = sMonth +"/"+ sDay;
        aDT[1] = sMonth +"/"+ sDay + "/" + aYear;
        aDT[2] = aHour + ":" + sMin;

        return aDT;
    }

	/**
	 * Each piece runs from its marker up to, but not including, the next "." (or the next blank
	 * CRLF line for the reason). Pieces are joined with CRLF and <br>. All three markers and their
	 * end delimiters must be present, because a missing one makes substring throw.
	 */
	public static String parseNDRMessage(String aBody){

		String toStr = aBody.substring(aBody.indexOf("Sent to"),aBody.indexOf(".",aBody.indexOf("Sent to")));
		String onStr = aBody.substring(aBody.indexOf("Sent at"),aBody.indexOf(".",aBody.indexOf("Sent at")));
	String reasonStr = aBody.substring(aBody.indexOf("Failure Reason"),
			aBody.indexOf("\r\n\r\n",aBody.indexOf("Failure Reason")));
		return toStr+"\r\n"+"<br>"+onStr+"\r\n"+"<br>"+reasonStr+"\r\n"+"<br>";
	}

	/**
	 * Works like parseNDRMessage but keeps only the recipient and time pieces, with the same
	 * requirement that both markers and their periods be present.
	 */
	public static String parseDDRMessage(String aBody){

		String toStr = aBody.substring(aBody.indexOf("Sent to"),aBody.indexOf(".",aBody.indexOf("Sent to")));
		String onStr = aBody.substring(aBody.indexOf("Sent at"),aBody.indexOf(".",aBody.indexOf("Sent at")));

		return toStr+"\r\n"+"<br>"+onStr+"\r\n"+"<br>";
	}
}
