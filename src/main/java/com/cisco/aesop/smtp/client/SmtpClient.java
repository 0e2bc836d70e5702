/*
 * Gives static entry points to a remote SMTP job service and to a message database. Each service
 * call opens its own SmtpInterface, issues commands, reads the reply values and releases the
 * interface in a finally block. Most calls log failures and return a default instead of throwing.
 * Only the two send methods pass exceptions on. sendMessage splits recipients into fixed-size
 * batches, one job per batch. getAudioStream uses a database handle that is registered once and
 * shared, and removes the message after reading it.
 */
package com.cisco.aesop.smtp.client;

import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.DBSetup;
import com.cisco.aesop.dbclient.Database;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.LinkedList;

public class SmtpClient {
    /**
     * Upper bound on recipients per job; a longer list is split across several
     * createX/addRecipients/sendJob sequences.
     */
    private static final int MAX_SEND_RECIPIENTS = 500;

    /***************** Database Stuff ********************/

    private static Object lock = new Object();
    /**
     * Registered lazily by doDbInit and then reused for the life of the class; getAudioStream
     * borrows database objects from it.
     */
    private static DBHandle dbh = null;

    /**
     * Throws only if the constructor fails, or if sendMessage rethrows a connection or shutdown
     * error. The interface is released either way.
     */
    public static LinkedList sendVpimMessage(String Sender, LinkedList Recips,
                                             String MsgId, boolean urgent) throws Exception {
        SmtpInterface smtpIface = null;

        try {
        	smtpIface = new SmtpInterface();
        	return sendMessage(smtpIface, "createVpimMsgJob", Sender, Recips,
                    MsgId, urgent);
        } finally {
            if (smtpIface != null)
                smtpIface.release();
        }
    }

    /**
     * Same flow as sendVpimMessage, but each batch job is created with the broadcast command.
     */
    public static LinkedList sendBroadcastVpimMessage(String Sender, LinkedList Recips,
                                             String MsgId, boolean urgent) throws Exception {
        SmtpInterface smtpIface = null;

        try {
            smtpIface = new SmtpInterface();
            return sendMessage(smtpIface, "createBctVpimMsgJob", Sender, Recips,
                    MsgId, urgent);
        } finally {
            if (smtpIface != null)
                smtpIface.release();
        }
    }
    
    /**
     * Send a message via the smtp/pop interface 
	 * @param smtpIface - SmtpInterface instance
	 * @param command - SMTP command that creates the job
	 * @param Sender - sender of the message
	 * @param Recips - recipients; emptied by this call
	 * @param MsgId - id of the message to send
	 * @param urgent - whether the message is urgent
	 * @return LinkedList of recipients returned by the server or whose batch
	 *         failed, or null if there are none
	 */
	private static LinkedList sendMessage(SmtpInterface smtpIface, String command, String Sender, 
			LinkedList Recips, String MsgId, boolean urgent) throws Exception{
        /* Recipients are sent in batches of at most MAX_SEND_RECIPIENTS, */
        /* one job per batch. */

        LinkedList sent = new LinkedList();
        // Holds the current batch; it is cleared after every job so the next batch starts empty.
        LinkedList recips = new LinkedList();

        while (Recips.size() > 0) {
            // Moves recipients from the caller's list into the batch until it holds 500. For
            // example, 1203 recipients give batches of 500, 500 and 203, which is three jobs.
            while (recips.size() < MAX_SEND_RECIPIENTS && Recips.size() > 0) {
                recips.add(Recips.removeFirst());
            }

            /* send the job */
            try {
                // The && chain stops at the first step that returns false. In that case the later
                // steps are skipped and nothing is added to the result for this batch.
                if ((smtpIface.doCommand(command, Sender, MsgId, urgent ? "true"
                        : "false"))
                        && (smtpIface.doBinary("addRecipients", recips))
                        && (smtpIface.doCommand("sendJob"))) {
                    // The reply to sendJob is read as a list of recipients and appended to the
                    // accumulated result.
                    Object obj = smtpIface.getBinaryObject();

                    if (obj != null)
                        sent.addAll((LinkedList) obj);
                }
            } catch (Exception e) {
                // Connection-level failures end the whole send. Batches sent earlier stay sent,
                // and the unsent recipients have already been removed from the caller's list up to
                // the current batch.
                if ((e.getMessage() != null) && ((e.getMessage().indexOf("No connections") != -1)
                        || (e.getMessage().indexOf("shutdown") != -1))) {
                    throw e;
                }

                // Any other failure counts the whole batch as returned recipients, and the loop
                // moves on to the next batch.
                sent.addAll(recips);
            }
            recips.clear();
        }

        Debug.log("com.cisco.aesop.smtp.client.SmtpClient", 3, smtpIface.getSessionId()
                + ": sendMessage: completed");

        // Callers get null, not an empty list, when no recipient came back.
        if (sent.size() == 0)
            sent = null;

        return (sent);
	}

    /**
     * Sends a single-recipient NDR job. The results of addRecipients and sendJob are ignored, and
     * exceptions are only logged.
     */
    public static void sendVpimNdr(String Sender, String Recip, String MsgId,
                                   String NdrText, boolean urgent) {
        SmtpInterface smtpIface = null;

        try {
        	smtpIface = new SmtpInterface();

            if (smtpIface.doCommand("createVpimNdrJob", Sender, NdrText, MsgId,
                    urgent ? "true" : "false")) {
                LinkedList Recips = new LinkedList();

                Recips.add(Recip);

                smtpIface.doBinary("addRecipients", Recips);

                smtpIface.doCommand("sendJob");
            }
        } catch (Exception e) {
            Debug.log("com.cisco.aesop.smtp.client.SmtpClient", 3,
                    ((smtpIface != null) ? (smtpIface.getSessionId() + ": ") : "")
                    + "sendVpimNdr: got exception: "
                    + e.getMessage());
        } finally {
            if (smtpIface != null)
                smtpIface.release();
        }

        return;
    }

    /**
     * Returns the empty list created here when the command returns false or throws. Otherwise it
     * returns whatever list object the reply holds.
     */
    public static LinkedList getMsgIds() {
        LinkedList list = new LinkedList();
        SmtpInterface smtpIface = null;

        try {
        	smtpIface = new SmtpInterface();

            if (smtpIface.doCommand("getMessageIds"))
                list = (LinkedList) smtpIface.getBinaryObject();
        } catch (Exception e) {
            Debug.log("com.cisco.aesop.smtp.client.SmtpClient", 3,
                    ((smtpIface != null) ? (smtpIface.getSessionId() + ": ") : "")
                    + "getMsgIds: got exception: "
                    + e.getMessage());
        } finally {
            if (smtpIface != null)
                smtpIface.release();
        }

        return (list);
    }

    /**
     * Defaults to 1 when the command returns false or fails. getIntValue(0) reads the first value
     * of the reply.
     */
    public static int getMsgUseCount(String msgId) {
        int count = 1;
        SmtpInterface smtpIface = null;

        try {
        	smtpIface = new SmtpInterface();

            if (smtpIface.doCommand("getMessageUseCount", msgId, 1))
                count = smtpIface.getIntValue(0);
        } catch (Exception e) {
            Debug.log("com.cisco.aesop.smtp.client.SmtpClient", 3,
                    (smtpIface != null ? smtpIface.getSessionId() : null)
                            + ": getMessageUseCount: got exception: "
                            + e.getMessage());
        } finally {
            if (smtpIface != null)
                smtpIface.release();
        }

        return (count);
    }

    /**
     * Returns null when the command returns false or throws.
     */
    public static LinkedList getJobEntries(String MsgId) {
        LinkedList list = null;

        SmtpInterface smtpIface = null;

        try {
        	smtpIface = new SmtpInterface();

            if (smtpIface.doCommand("getJobEntries", MsgId))
                list = (LinkedList) (smtpIface.getBinaryObject());
        } catch (Exception e) {
            Debug.log("com.cisco.aesop.smtp.client.SmtpClient", 3,
                    (smtpIface != null ? smtpIface.getSessionId() : null)
                            + ": getJobEntries: got exception: "
                            + e.getMessage());
        } finally {
            if (smtpIface != null)
                smtpIface.release();
        }

        return (list);
    }

    /**
     * A false command result leaves the default true, while an exception makes the result false.
     */
    public static boolean verifyAddress(String address) {
        SmtpInterface smtpIface = null;
        boolean retval = true;

        try {
        	smtpIface = new SmtpInterface();

            if (smtpIface.doCommand("verifyAddress", address, 1))
                retval = smtpIface.getBoolValue(0);
        } catch (Exception e) {
            retval = false;
            Debug.log("com.cisco.aesop.smtp.client.SmtpClient", 3,
                    (smtpIface != null ? smtpIface.getSessionId() : null)
                            + ": verifyAddress: got exception: "
                            + e.getMessage());
            Debug.log("com.cisco.aesop.smtp.client.SmtpClient", 3,
                    (smtpIface != null ? smtpIface.getSessionId() : null)
                            + ": verifyAddress: got exception: "
                            + e);
            e.printStackTrace();
        } finally {
            if (smtpIface != null)
                smtpIface.release();
        }

        return (retval);
    }

    /**
     * Returns 0 if the command returns false or throws.
     */
    public static int getSentCount(String address) {
        SmtpInterface smtpIface = null;

        int count = 0;

        try {
        	smtpIface = new SmtpInterface();
        	if (smtpIface.doCommand("getSentCount", address, 1))
        		count = smtpIface.getIntValue(0);
        } catch (Exception e) {
            Debug.log("com.cisco.aesop.smtp.client.SmtpClient", 3,
                    (smtpIface != null ? smtpIface.getSessionId() : null) + ": getSentCount: got exception: "
                            + e.getMessage());
            e.printStackTrace();
        } finally {
            if (smtpIface != null)
                smtpIface.release();
        }

        return (count);
    }

    /**
     * Returns 0 if the command returns false or throws.
     */
    public static int getRecvCount(String address) {
        SmtpInterface smtpIface = null;
        int count = 0;

        try {
        	smtpIface = new SmtpInterface();
        	if (smtpIface.doCommand("getRecvCount", address, 1))
        		count = smtpIface.getIntValue(0);
        } catch (Exception e) {
            Debug.log("com.cisco.aesop.smtp.client.SmtpClient", 3,
                    (smtpIface != null ? smtpIface.getSessionId() : null) + ": getRecvCount: got exception: "
                            + e.getMessage());
            e.printStackTrace();
        } finally {
            if (smtpIface != null)
                smtpIface.release();
        }

        return (count);
    }

    /**
     * Fire-and-forget: the command result is ignored and failures are only logged.
     */
    public static void incRecvCount(String address) {
        SmtpInterface smtpIface = null;
        int count = 0;

        try {
        	smtpIface = new SmtpInterface();
        	smtpIface.doCommand("incrRecvCount", address);
        } catch (Exception e) {
            Debug.log("com.cisco.aesop.smtp.client.SmtpClient", 3, (smtpIface != null ? smtpIface.getSessionId() : null)
                    + ": incRecvCount: got exception: "
                    + e.getMessage());
            e.printStackTrace();
        } finally {
            if (smtpIface != null)
                smtpIface.release();
        }
        return;
    }

    /**
     * Fire-and-forget: the command result is ignored and failures are only logged.
     */
    public static void incSentCount(String address) {
        SmtpInterface smtpIface = null;
        int count = 0;

        try {
        	smtpIface = new SmtpInterface();
        	smtpIface.doCommand("incrSentCount", address);
        } catch (Exception e) {
            Debug.log("com.cisco.aesop.smtp.client.SmtpClient", 3,
                    (smtpIface != null ? smtpIface.getSessionId() : null) + ": incrSentCount: got exception: "
                            + e.getMessage());
            e.printStackTrace();
        } finally {
            if (smtpIface != null)
                smtpIface.release();
        }
        return;
    }

    /**
     * Returns false unless the service replies true.
     */
    public static boolean isJobQueueInitialized() {
        SmtpInterface smtpIface = null;
        boolean retVal = false;
        try {

        	smtpIface = new SmtpInterface();

            if (smtpIface.doCommand("isJobQueueInitialized", 1)) {
                retVal = smtpIface.getBoolValue(0);
            }

        } catch (Exception e) {
            Debug.log("com.cisco.aesop.smtp.client.SmtpClient", 3,
                    ((smtpIface != null) ? (smtpIface.getSessionId() + ": ") : "")
                            + "isJobQueueInitialized: got exception: "
                            + e.getMessage());
        } finally {
            if (smtpIface != null)
                smtpIface.release();
        }

        return (retVal);
    }

    /********************* Database Stuff **********************/

    protected static synchronized void doDbInit() throws Exception {
        // The method is synchronized on the class, so concurrent first calls register the handle
        // only once.
        if (dbh == null) {
            dbh = Database.register(new DBSetup("smtp_client", 4));
        }
    }

    /**
     * Returns null if the read fails. The message row and its large object are deleted only after
     * a successful read; a failed read keeps both.
     */
    public static byte[] getAudioStream(int msgId) {
        /*
         * The message row and its large object are removed once read.
         */

        Database db = null;
        // Becomes non-null only when getLargeObject and toByteArray both finish, and that gates
        // the cleanup in finally.
        byte[] buff_array = null;

        try {
            doDbInit();

            db = Database.getObject(dbh);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            db.getLargeObject(msgId, bos);

            buff_array = bos.toByteArray();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                try {
                    if (buff_array != null) {
                        // The row key is built from the id; for example, msgId 42 deletes
                        // messageid 'OID_42'. The delete is committed before the large object is
                        // removed.
                        db
                                .execute("delete from vm_message where messageid='OID_"
                                        + msgId + "';");
                        db.commit();
                        db.deleteLargeObject(msgId);
                    }
                }

                catch (Exception e) {
                }

                // Runs whenever a database object was obtained, even if the read or the cleanup
                // failed, because cleanup exceptions are swallowed just above.
                Database.freeObject(db);
            }
        }

        return (buff_array);
    }

    /**
     * Reads the file named by the second argument into memory in 8096-byte chunks until read
     * returns -1 at end of file.
     */
    public static void main(String[] args) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileInputStream fis = new FileInputStream(args[1]);
            byte[] buff_array = new byte[8096];

            int count = 0;

            while ((count = fis.read(buff_array)) > 0)
                bos.write(buff_array, 0, count);

            fis.close();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
