package com.cisco.aesop.voicemail;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbProducer;

/**
 * this class implement the notification from AESOP TUI to UMG 
 * for events other than a lighted messiage waiting.  AESOP sets 
 * SysDB attribute values to notify UMG components about AESOP 
 * changes such as mailbox creation, mailbox deltion and user 
 * search name update.
 */
public class VMGatewayNotification {
   private static final String name = VMGatewayNotification.class.getName();
   
   protected static final String sysdbPath = "/sw/apps/umg/event";
   protected static final String node = "mailbox";

   /**
    * producer and dir are set together by init and cleared together by reset. A non-null dir is
    * taken to mean registration is done.
    */
   protected static sysdbProducer producer = null;
   protected static sysdbDir dir = null;

   /**
    * This method un-registers AESOP from SysDB so that UMG no longer 
    * receives the event set by AESOP through a reset.
    */
   protected synchronized static void reset() {
      // Both fields are cleared in finally even if a release throws. If dir.relse throws,
      // producer.relse is skipped.
      if (dir != null) {
         try {
            dir.relse();
            producer.relse();
         }
         catch (Throwable e) {
            // no handling, just reset all
         }
         finally {
            dir = null;
            producer = null;
         }
      }
   }

   /**
    * This method registers AESOP with /sw/apps/umg/event and provides 
    * a XML string an as argument.
    * @return boolean true if success
    *         false catch other throwable and AESOP unregister self on error
    */
   protected synchronized static boolean init() {
      // init is idempotent, and every send calls it. Registration happens once, on the first send.
      if (dir != null)
         return true;

      try {
         producer = new sysdbProducer(sysdbPath);
         String str = Utils.readFile("com/cisco/aesop/voicemail/VMGatewayNotification.xml");
         // The node layout comes from the bundled XML resource. It must be attached before the
         // directory is opened on the same path.
         producer.node_attach(str);
         dir = new sysdbDir(sysdbPath);
      }
      catch (Throwable te) {
         Debug.reportErr(name, "init()", 1, te);
         // Undo any partial registration so the next send retries from scratch.
         if (dir == null && producer != null) {
            try {
               producer.relse();
            }
            catch (Throwable e) {
               // no handling, just reset all
            }
            producer = null;
         }
         reset();
         return false;
      }
      return true;
   }
   
   /**
    * This method triggers UMG mailbox creation for a given alias.
    * @param mbxOwnerId
    *        The unique alias of the mailbox owner
    */
   public static void sendMbxCreationNotification(String mbxOwnerId) {
      sysdbAttr attr;
      attrValue val;
      // If registration fails, the notification is dropped; the caller is not told.
      if (init()) {
         Debug.log(name, 4, "send creation:" + mbxOwnerId);
         try {
            // Each event is a fresh attribute under the mailbox node, set to the owner id and
            // released at once. Failures are logged, not thrown.
            attr = new sysdbAttr(dir, node, "0-ownerCreate");
            try {
               val = new attrValue(mbxOwnerId);
               attr.set(val);
            }
            finally {
               attr.relse();
            }
         }
         catch (Throwable te) {
            Debug.reportErr(name, "sendMbxCreationNotification(" + mbxOwnerId + ")", 1, te);
         }
      }
   }

   /**
    * This method triggers UMG mailbox deletion for a given alias.
    * @param mbxOwnerId
    *        The unique alias of the mailbox owner
    */
   public static void sendMbxDeletionNotification(String mbxOwnerId) {
      sysdbAttr attr;
      attrValue val;
      if (init()) {
         Debug.log(name, 4, "send deletion:" + mbxOwnerId);
         try {
            // Same pattern as creation, under a different attribute name.
            attr = new sysdbAttr(dir, node, "1-ownerDelete");
            try {
               val = new attrValue(mbxOwnerId);
               attr.set(val);
            }
            finally {
               attr.relse();
            }
         }
         catch (Throwable te) {
            Debug.reportErr(name, "sendMbxDeletionNotification(" + mbxOwnerId + ")", 1, te);
         }
      }
   }

   /**
    * This method triggers UMG user search name update for a given alias.
    * @param mbxOwnerId
    *        The unique alias of the mailbox owner
    */
   public static void sendUserSNUpdateNotification(String mbxOwnerId) {
      sysdbAttr attr;
      attrValue val;
      if (init()) {
         Debug.log(name, 4, "send update-sn:" + mbxOwnerId);
         try {
            // Same pattern as creation, under a different attribute name.
            attr = new sysdbAttr(dir, node, "2-ownerSNUpdate");
            try {
               val = new attrValue(mbxOwnerId);
               attr.set(val);
            }
            finally {
               attr.relse();
            }
         }
         catch (Throwable te) {
            Debug.reportErr(name, "sendUserSNUpdateNotification(" + mbxOwnerId + ")", 1, te);
         }
      }
   }
   
}
