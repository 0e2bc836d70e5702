package com.cisco.aesop.voicemail;
import com.cisco.aesop.atracesysdb.atraceLog;

import java.io.DataInputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Mailbox implements Serializable {

  private String mailboxId = null;
  private VMUser user = null;
  private MessageCounts counts;
  private String newMessages = "unknown";
  private int expiryTime = DEFAULT_EXPIRY_TIME;
  private long taskId = 0;
  private Mailbox cachedMbx = null;
  private static Object totalsObject = new Object();
  protected static long totalGreetingTime = 0;
  protected static int totalGreetingCount = 0;

  private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MBX);
  private static int T_DELETE = 8;
  private static int T_SAVE = 16;
  private static int T_MBXMGT = 256;
  private static int M_SAVE = 10;
  private static int M_RESAVE = 11;
  private static int M_DELETE = 12;

  /*
   * Deletes the given message from this mailbox. If mandatory message expiry
   * is on and the message has expired, it is removed physically. Otherwise a
   * message already in the deleted state is removed and any other stored
   * message is moved to the deleted state.
   */
  public void deleteMessage (Message message) throws VMException {
    int msgType = message.getType();

    if (user == null){
      throw new VMException("Operation not valid from non-users mailbox");
    }
    int oldStatus = 0;
    int msgLengthMilliSec = message.getLengthMillisec();
    String msgId = message.getMsgId();
    int newStatus = 0;

  if(atraceLog.if_trace(tRef,T_DELETE))
    atraceLog.clog_str(tRef,mailboxId+","+msgId,M_DELETE,taskId);

    VMDatabase vdb = VMDatabase.getObject(taskId);
    ResultSet result = null;

    try {
      vdb.setAutoCommit(false);
      // Lock this mailbox's entry for the message and read its state.
      result = vdb.query("select state, storetime from vm_usermsg" +
        " where messageid='" + msgId + "' and mailboxid='" + mailboxId + "' for update;");
      if ( result != null && result.next() ) {
        oldStatus = result.getInt("state");
      }

      if ( MailboxManager.mandatoryMsgExpiry() && oldStatus != 6 ) {
        long expiryThreshold =
          System.currentTimeMillis() - ( (long) expiryTime * 24 * 60 * 60 * 1000 );
        if ( result.getLong("storetime") < expiryThreshold ) {
          vdb.execute("delete from vm_usermsg where messageid='" + msgId +
            "' and mailboxid='" + mailboxId + "';");
          Message.delete(vdb, msgId);
          newStatus = 200;
        }
      }

      if ( oldStatus != 0 && newStatus != 200 ) {
        int usecount = Message.getUseCountForMessage(vdb, msgId);
        boolean update_state = true;

        // A shared type 52 message keeps this mailbox's entry while it is still in use.
        if ( msgType == 52 && usecount > 1 ) {
          update_state = false;
        }
        if ( oldStatus == 3 ) {
          Message.delete(vdb, msgId);
          if ( update_state ) {
            vdb.execute("delete from vm_usermsg where messageid='" + msgId +
              "' and mailboxid='" + mailboxId + "';");
            newStatus = 200;
          }
        } else {
          vdb.execute("update vm_usermsg set state=3" +
            " where messageid='" + msgId + "' and mailboxid='" + mailboxId + "';");
          newStatus = 3;
        }
      }

      int iMsgUID = message.getMsgUID();
      Debug.log(this, 3,
        "deleteMessage: msgType=" + Message.getTypeAsString(msgType) +
        ", old state=" + oldStatus + ", new state=" + newStatus);

      if (newStatus == 200) { //message has been expired
        // Increase mailbox availability
        updateMsgTime(vdb, -msgLengthMilliSec);
      } else if (newStatus == 0 && message.getType() == 50 ) {
        try {
          // Record that this mailbox has heard the broadcast.
          result = vdb.query("select messageid from vm_message where " +
            "messagetype=50 and messageid='"  +
            message.getMsgId() + "';");
          if ( result != null && result.next() ) {
            vdb.execute("insert into vm_bcst_heard values('" +
              message.getMsgId() + "','" + mailboxId + "');");
          }
        } catch (Exception e) {
        } //catch
        //message heard; refresh broadcast msg memory
        vdb.commit();
        refreshBroadcastCount();
      }
      if (!(message.getFutureMsg())) {  // if required to notify the clients
        if (newStatus == 200) {
          cachedMbx.deleteMsgFromList(message.getMsgId());
          MsgInfo msgInfo = new MsgInfo(iMsgUID);
          msgInfo.setExpunged(true);
          cachedMbx.setNotification(msgInfo);
        } else if ( newStatus == 3 ) {
          MsgInfo msgInfo = new MsgInfo(iMsgUID);
          msgInfo.setStatus(3);
          cachedMbx.setNotification(msgInfo);
        }
        if ( newStatus == 3 ||
            ( MailboxManager.mandatoryMsgExpiry() && newStatus == 200) ) {
          if (msgType != 52 ) {
            counts.adjust(message, oldStatus, newStatus);
            setMessageWaiting(message, 3);
          }
          incrementMessagesDeleted();
        }
      } // if required to notify the clients
            vdb.commit();
    } catch (Exception e) {
      vdb.rollback();
      throw new VMException("Message delete error", e);
    } finally {
      VMDatabase.freeObject(vdb);
    }
  }

  /*
   * Convenience method for changing message state.  Assumes that transaction for the given database
   * is already started.
   */
  private void setMessageState(VMDatabase vdb, String msgId, int newState ) throws VMException {

  if(atraceLog.if_trace(tRef,T_SAVE)){
    atraceLog.clog_str(tRef,mailboxId+","+msgId+","+newState,M_SAVE,taskId);
  }

    int iMsgUID = 0;
    try {
      // Only set the storetime to 'now' if we are not running in
      // "mandatory message expiry" mode.
      String timeString =
        MailboxManager.mandatoryMsgExpiry() ? "" : ", storetime=" + System.currentTimeMillis();
      vdb.execute("update vm_usermsg set state=" + newState + timeString +
        " where messageid='" + msgId + "' and mailboxid='" + mailboxId + "';");
      vdb.commit();

      ResultSet result = vdb.query("select uid from vm_message where messageid='" + msgId + "';");
      if ( result != null && result.next() )
        iMsgUID = result.getInt("uid");

      MsgInfo msgInfo = new MsgInfo(iMsgUID);
      msgInfo.setStatus(newState);
      cachedMbx.setNotification(msgInfo);

    } catch (VMException e) {
      vdb.rollback();
      throw new VMException("Message State change error", e);
    } catch (SQLException e) {
      vdb.rollback();
      throw new VMException("Message State change error", e);
    }
  }

  /*
   * Convenience method for changing message time. Used for resaving an
   * expired message.
   */
  private void setMessageTime (String msgId, long newTime) throws VMException {
    VMDatabase vdb = VMDatabase.getObject(taskId);
    try {
      vdb.execute("update vm_usermsg set storetime=" + newTime +
        " where messageid='" + msgId + "' and mailboxid='" + mailboxId + "';");
      vdb.commit();
    } catch (VMException e) {
      vdb.rollback();
      throw new VMException("Message Time change error", e);
    } finally {
      VMDatabase.freeObject(vdb);
    }
  }

  private void saveSpecialMessage(VMDatabase vdb, Message message)
    throws VMException {
    int freeSpace = getFreeSpace();
    if (freeSpace <=0 || message.getLength() > freeSpace) {
      Debug.log(this, 3,
        "saveSpecialMessage: No space to save message");
      throw new VMException("No space to save message");
    } //if
    try {
      //increment usecount to these message and
      //add an entry in vm_bcst_heard table
      if (message.getType() == 50) {
        String msgId = message.getMsgId();
        ResultSet result = vdb.query("select usecount from vm_message" +
          " where messageid='" + msgId + "' for update;");
        if ( result != null ) {
          if ( result.next() ) {
            int usecount = result.getInt("usecount");
            usecount++;
            vdb.execute("update vm_message set usecount="+ usecount +
              " where messageid='" + msgId + "';");
            vdb.execute("insert into vm_bcst_heard values('" +
              msgId + "','" + mailboxId + "');");
            vdb.execute("insert into vm_usermsg values('" +
              mailboxId + "','" + msgId + "'," + 2 + "," +
              System.currentTimeMillis() +");");
          } //if
        } // endif not null result
      } //if

      updateMsgTime(vdb, message.getLengthMillisec());

      counts.adjust(message, message.getStatus(), 2);
      vdb.commit();
      MsgInfo msgInfo = new MsgInfo(message.getMsgUID());
      msgInfo.setStatus(2);
      cachedMbx.setNotification(msgInfo);
    } catch (Exception e) {
      vdb.rollback();
      throw new VMException("Unable to save message", e);
    }
  }

  public void saveMessage(Message message) throws VMException {
    VMDatabase vdb = VMDatabase.getObject(taskId);
    try {
      vdb.setAutoCommit(false);

      ResultSet result = vdb.query("select state from vm_usermsg where messageid='" +
        message.getMsgId() + "' and mailboxid='" + mailboxId + "' for update;");
      int oldState = 0;
      if (result != null && result.next())
        oldState = result.getInt("state");

      // A broadcast message without an entry for this mailbox is treated as state 1.
      if(message.getType() == 50 && oldState == 0){
        oldState = 1;
        message.setStatus(1);
      }

      if(oldState != 1 && oldState != 3){
        return;
      }

      //Cannot save Delayed Delivery Receipt
      if(message.getType() == 4 ||
         message.getType() == 6 )
        throw new VMException("Can not save \"Delayed Delivery Receipt\"");

      newMessages = "unknown";
      int msgType = message.getType();
      Debug.log(this, 3, "saveMessage: type: "+
        msgType + ", status: " + oldState);

      if (msgType == 50 && oldState == 1) {
        saveSpecialMessage(vdb, message);
        //refresh broadcast msg memory
        refreshBroadcastCount();

      } else {

        setMessageState(vdb, message.getMsgId(), 2);

        counts.adjust(message, oldState, 2);
        vdb.commit();
      }
      setMessageWaiting(message, 2);

    } catch (SQLException e) {
      VMDatabase.checkForBadResponse(e);
      throw new VMException("Error getting Greeting", e);
    } catch (Exception e) {
      throw new VMException(e);
    } finally {
      VMDatabase.freeObject(vdb);
    }
  }

  public void saveMessageAsNew(Message message) throws VMException {
    int type = message.getType();

    if (type == 50) {
      throw new VMException("Can not save Broadcast message as new");
    }

    if (type == 4 || type == 6) {
      throw new VMException("Can not save \"Delayed Delivery Receipt\" as new");
    }

    VMDatabase vdb = VMDatabase.getObject(taskId);
    ResultSet result = null;
    try {
      vdb.setAutoCommit(false);

      result = vdb.query("select state from vm_usermsg where messageid='" +
        message.getMsgId() + "' and mailboxid='" + mailboxId + "' for update;");
      int oldState = 0;
      if (result != null && result.next())
        oldState = result.getInt("state");

      if (oldState == 2 || oldState == 3) {
        newMessages = "true";
        setMessageState(vdb, message.getMsgId(), 1);
        counts.adjust(message, oldState, 1);
        vdb.commit();
        setMessageWaiting(message, 1);
      }
    } catch (SQLException e) {
      VMDatabase.checkForBadResponse(e);
      throw new VMException("Error getting Greeting", e);
    } catch (Exception e) {
      throw new VMException(e);
    } finally {
      VMDatabase.freeObject(vdb);
    }
  }

  public void saveExpiredMessage(Message message) throws VMException {
    if(user == null){
      throw new VMException("User cannot resave expired messages");
    }
  if(atraceLog.if_trace(tRef,T_SAVE))
    atraceLog.clog_str(tRef,mailboxId+","+message.getMsgId(),M_RESAVE,taskId);

    setMessageTime(message.getMsgId(), System.currentTimeMillis());
  }

  public Greeting getGreeting(int greetingType) throws VMException {
    Greeting greeting;
    ResultSet rs = null;
    VMDatabase vdb = VMDatabase.getObject(taskId);

    try {
        rs = vdb.query("select greetingid,greetingtype,messagelength,messagesize," +
            "greetingoid, enabledtilltime, recordingtype from vm_greeting where " +
            "greetingtype=" + greetingType + " and mailboxid='" + mailboxId + "';");
      if (rs != null && rs.next()) {
        greeting = new Greeting(  rs.getString("greetingid"),
                    rs.getInt("greetingtype"),
                    rs.getInt("messagelength"),
                    rs.getInt("messagesize"),
                    rs.getInt("greetingoid"),
                      rs.getLong("enabledtilltime"),
                      rs.getInt("recordingtype"),
                    taskId, mailboxId, true);
        greeting.dumpResults();

        if(atraceLog.if_trace(VMDatabase.tRef,VMDatabase.T_RESULTS))
          vdb.dumpResults(rs);

      } else {
        greeting = createDefaultGreeting(greetingType);
      }
    } catch (SQLException e) {
      VMDatabase.checkForBadResponse(e);
      throw new VMException("Error getting Greeting", e);
    } catch (Exception e) {
      throw new VMException(e);
    } finally {
      VMDatabase.freeObject(vdb);
    }
    return greeting;
  }

  public void saveGreeting(byte[] messageText) throws VMException {
    saveGreeting(messageText, 10);
  }

  public void saveGreeting(byte[] messageText, int greetingType) throws VMException {

    if( greetingType < 10 || greetingType > 22 )
      throw new VMException("Invalid greeting type");

    if (user == null) {
      throw new VMException("Operation not valid from non-users mailbox");
    }

    VMDatabase vdb = VMDatabase.getObject(taskId);

    try {
      deleteGreeting(vdb, greetingType);
      Message msg = new Message(messageText, "", greetingType);
      vdb.execute("insert into vm_greeting values('" +
        msg.getMsgId() + "'," + msg.getType() + "," +
        msg.getLengthMillisec() + "," + msg.getSize() + "," +
        msg.getMessageOID() + ",'" + mailboxId + "');");
      updateMsgTime(vdb, msg.getLengthMillisec());
      vdb.commit();

      // update totals
      synchronized(totalsObject) {
        totalGreetingTime = totalGreetingTime + msg.getLengthMillisec();
        ++totalGreetingCount;
        calculateStoragePercent();
      }

    } catch (VMException e) {
      vdb.rollback();
      throw new VMException("Error saving greeting", e);
    } finally {
      VMDatabase.freeObject(vdb);
    }
  }

  public void saveGreeting(DataInputStream dataInputStream, int greetingType) throws VMException
    {
    VMDatabase vdb = VMDatabase.getObject();

    try {
      int maxGreetingLength = getMaxGreetingLength(greetingType) * 8000;
      //copy audio from the stream into the database and retrieve its OID
      int audioOid = vdb.createLargeObjectFromSocketStream(dataInputStream);
      ResultSet rs = vdb.query("select messagesize from vm_message where messageid='OID_" + audioOid + "';");
      int messageSize = 0;
      if ( rs != null && rs.next() )
        messageSize = rs.getInt("messagesize");

      if(atraceLog.if_trace(tRef, T_MBXMGT))
        atraceLog.log_str(tRef,"SaveGreeting, audioOID:"+audioOid+" grtType:"+
          greetingType+" size:"+messageSize,0);

      //reject recordings larger than the maximum greeting size
      if (messageSize > maxGreetingLength)
        throw new VMException("Mailbox full, no space left");
      else
        saveRecording(audioOid, greetingType, messageSize);

    } //try
    catch (Exception e) {
      e.printStackTrace();
      throw new VMException("Error saving greeting", e);

    } finally {
      if (vdb != null)
        VMDatabase.freeObject(vdb);
    }
  }


  void createNewGrtRow ( int audioOid, int greetingType, int messageSize ,
                         long enabledtill, int recordingtype ) throws VMException {

    if (user == null ) {
            throw new VMException("Operation not valid from non-users mailbox");
    }

    if (greetingType == 10 && enabledtill != 0)
            throw new VMException("ERROR: enable/disable of standard greeting is not allowed");

    Greeting greeting = new Greeting(audioOid, greetingType, messageSize);
    greeting.populateUniqueId();
    Debug.log(this, 3, "createNewGrtRow 5 params: mailboxid " +
              mailboxId+ " this.mailboxid: "+this.mailboxId );
    VMDatabase vdb = VMDatabase.getObject(taskId);

     try {
      vdb.execute("insert into vm_greeting values('" +
               greeting.getId() + "'," +
               greeting.getType() + "," +
               greeting.getLengthMilliSec() + "," +
               greeting.getSize() + "," +
               greeting.getOId() + ",'" +
               mailboxId + "'," + enabledtill+"," + recordingtype +");");

      updateMsgTime(vdb, greeting.getLengthMilliSec());
      vdb.execute("delete from vm_message where messageid='OID_" +
        audioOid + "';");

      vdb.commit();
      // update totals
      synchronized(totalsObject) {
        totalGreetingTime = totalGreetingTime + greeting.getLengthMilliSec();
        calculateStoragePercent();
      }

    } catch (VMException e) {
      vdb.rollback();
      throw new VMException("Error saving greeting", e);
    } finally {
      VMDatabase.freeObject(vdb);
    }
  } //createNewGrtRow


  public void saveRecording ( int audioOid, int greetingType, int messageSize ) throws VMException {
    /*
      Check to see if there is sufficient space in the mailbox
      to store the recording
    */
    boolean rowExists = true;
    boolean addGrtCount = false;

    if( greetingType < 10 || greetingType > 22 )
      throw new VMException("Invalid greeting type");

    if (user == null ) {
            throw new VMException("Operation not valid from non-users mailbox");
    }

    Greeting greeting = new Greeting(audioOid, greetingType, messageSize);
    int availableSpace = getFreeSpace();
    int audioLengthMilliSeconds = 0;

    try {
            Greeting oldGrt = getGreeting(greetingType);
            if ( oldGrt.isRowExistsInDB() ) { // is the replace operation
                        availableSpace += oldGrt.getLength();
                        if ( greeting.getLength() > availableSpace )
                                    throw new VMException("Mailbox full");
                        // is a valid replace operation and we have availableSpace
                        audioLengthMilliSeconds = oldGrt.getLengthMilliSec();
                        if (oldGrt.getOId() == 0 && audioOid != 0) {
                            synchronized (totalsObject) {
                                ++totalGreetingCount;
                                addGrtCount = true;
                            }
                        }

            } else { // not replace operation at all

                if ( greeting.getLength() > availableSpace )
                        throw new VMException("Mailbox full");
                else { // is a valid addnew operation and we have availableSpace
                    rowExists = false;
                    synchronized (totalsObject) {
                        addGrtCount = true;
                        ++totalGreetingCount;
                    }

                }
            }
    } catch (VMException e1 ) {
      e1.printStackTrace();
    }

    VMDatabase vdb = VMDatabase.getObject(taskId);
    int rowsAffected = 0;
    try {
      if ( rowExists == false ) // not a replace operation
                  createNewGrtRow(audioOid, greetingType, messageSize,
                                  greeting.getEnabledTillTime(), greeting.getRecordingType()) ;
      else {
        String query = "update vm_greeting set " +
            "messagelength=" + greeting.getLengthMilliSec() + "," + "messagesize=" + messageSize +
            "," + "greetingoid=" + audioOid +
            " where mailboxid='" + mailboxId + "' and greetingtype=" + greetingType + ";";
        rowsAffected = vdb.execute(query);
        if (rowsAffected == 1 ) {

          updateMsgTime(vdb, greeting.getLengthMilliSec() - audioLengthMilliSeconds);
          vdb.execute("delete from vm_message where messageid='OID_" + audioOid + "';");
          vdb.commit();

          // update totals
          synchronized (totalsObject) {
                totalGreetingTime = totalGreetingTime + greeting.getLengthMilliSec() - audioLengthMilliSeconds;
                calculateStoragePercent();
          }
        }
      }

    } catch (VMException e) {
      vdb.rollback();
      if (addGrtCount == true) {
            synchronized (totalsObject) {
                --totalGreetingCount;
            }
      }
      throw new VMException("Error saving greeting", e);
    } finally {
      VMDatabase.freeObject(vdb);
    }
  } //saveRecording


  public void deleteRecording (int greetingType ) throws VMException {
    int messageLength = 0;
    int greetingOid = 0;

    if( greetingType < 10 || greetingType > 22 ) {
      throw new VMException("Invalid greeting type");
    }

    if (user == null) {
      throw new VMException("Operation not valid from non-users mailbox");
    }

    VMDatabase vdb = VMDatabase.getObject(taskId);
    ResultSet rs;
    boolean countChanged = false;

    try {
      rs = vdb.query("select greetingid, messagelength,greetingoid from vm_greeting where mailboxid='" +
        mailboxId + "' " + "and greetingtype=" + greetingType + ";");
      if (rs.next()) {
        greetingOid = rs.getInt("greetingoid");
        messageLength = rs.getInt("messagelength");

        if(atraceLog.if_trace(VMDatabase.tRef,VMDatabase.T_RESULTS))
          vdb.dumpResults(rs);

        if (greetingOid != 0) {
          --totalGreetingCount;
          countChanged = true;
        }

        try {
          if (greetingOid != 0)
            vdb.deleteLargeObject(greetingOid);

        } catch (Exception e) {
          throw new Exception("Error while deleting large object");
        } //catch

       // keep the greeting row, only clear its recording
       vdb.execute("update vm_greeting set greetingoid=0, messagelength=0, messagesize=0 where mailboxid='" + mailboxId + "' " +
                    " and greetingtype=" + greetingType + ";");
        updateMsgTime(vdb, -messageLength);
        // update totals
        synchronized(totalsObject) {
          totalGreetingTime = totalGreetingTime - messageLength;
        }

      } //if

      vdb.commit();
    } catch (Exception e) {
      vdb.rollback();
      if ( countChanged == true )
        ++totalGreetingCount;

      throw new VMException("Error deleting Greeting", e);
    } finally {
      VMDatabase.freeObject(vdb);
    }
   } //deleteRecording

  public void deleteGreeting() throws VMException {
    deleteGreeting(10);
  }

  public void deleteGreeting(int greetingType) throws VMException {

    if (user == null ) {
        throw new VMException("Operation not valid from non-users mailbox");
    }

    VMDatabase vdb = VMDatabase.getObject(taskId);
    try {
      deleteGreeting(vdb, greetingType);
      vdb.commit();
    } catch (VMException e) {
      vdb.rollback();
      return;
    } finally {
      VMDatabase.freeObject(vdb);
    }
  }

  public void deleteGreetings() throws VMException {
    for (int greetingType =  10;
             greetingType <= 22; greetingType++)
      deleteGreeting(greetingType);
  }

  public void deleteGreetings( VMDatabase vdb) throws VMException {
    for (int greetingType =  10;
             greetingType <= 22; greetingType++)
      deleteGreeting(vdb, greetingType);
  }

} // Mailbox class
