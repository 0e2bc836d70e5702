package com.cisco.aesop.voicemail;

import com.cisco.aesop.CollectionManager.GlobalSearch;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A message notification object returned through exceptions or interfaces.
 */
public class VMNotification implements Serializable {
   /**
   * Success code.
   */
   public static final int NON_DELIVERY = 0;
   /**
    * SUCCESS shares the value 0 with NON_DELIVERY.
    */
   public static final int SUCCESS = 0;

   /**
   * Failure codes (prone to change).
   */
   public static final int REASON_BASE = 100;
   /**
    * Failure codes run without gaps from REASON_BASE. Entry i of ndrReason matches code
    * REASON_BASE + i; for example, EXTENDED_VACATION (113) is entry 13. Codes without an NDR text
    * hold "". Adding a code means extending ndrReason in step.
    */
   public static final int MAILBOX_FULL = REASON_BASE;
   public static final int MAILBOX_DISABLED = 101;
   public static final int MAILBOX_NOTEXIST = 102;
   public static final int DELIVERY_ERROR = 103;
   public static final int NO_HOST_ANSWER = 104;
   public static final int INVALID_BROADCAST_HEADER = 105;
   public static final int NO_LIST_MEMBERS = 106;
   public static final int NETWORKING_DISABLED = 107;
   public static final int INTERNAL_ERROR = 108;
   public static final int MESSAGING_ERROR = 109;
   public static final int UNKNOWN_ERROR = 110;
   public static final int SENDER_MAILBOX_FULL = 111;
   public static final int RESTRICTION_ERROR = 112;
   public static final int EXTENDED_VACATION = 113;

   /**
   * Failure messages (prone to change).
   */
   public static final String MAILBOX_FULL_MSG = "Mailbox Full";
   public static final String MAILBOX_DISABLED_MSG = "Mailbox Disabled";
   public static final String MAILBOX_NOTEXIST_MSG = "Mailbox does not exist";
   public static final String DELIVERY_ERROR_MSG = "Delivery Error";
   public static final String RESTRICTION_ERROR_MSG = "The number is restricted";
   public static final String NO_HOST_ANSWER_MSG = "No Answer from Host";
   public static final String INVALID_BROADCAST_HEADER_MSG = "Invalid Broadcast Header";
   public static final String NO_LIST_MEMBERS_MSG = "No List Members";
   public static final String NETWORKING_DISABLED_MSG = "Networking Disbled ";
   public static final String INTERNAL_ERROR_MSG = "Internal Error";
   public static final String MESSAGING_ERROR_MSG = "Messaging Error";
   public static final String UNKNOWN_ERROR_MSG = "Unknown Error";
   public static final String EXTENDED_VACATION_MSG = "Extended Absence Enabled";

   /**
    * Stringified error codes
    */
   public static final String ndrReason[] = { 
      "4.2.2 (Mailbox full)",
      "4.2.1 (Mailbox disabled, not accepting messages)", 
      "5.1.1 (Mailbox does not exist)", 
      "5.2.0 (Internal mail delivery error)",
      "5.4.1 (Network error, no answer from host)", 
      "5.7.9 (Invalid broadcast header or vpimid)", "", 
      "5.3.2 (Networking disabled)", "", "", "", "", "", 
      "5.2.1 (Extended absence enabled, not accepting messages)" 
   };

   private int type; //type of notification
   private Message msg; //text caption of the message
   private LinkedList recipients = null; //list of recipients
   /**
    * Reasons are stored boxed as Integer. getReasons unboxes them.
    */
   private LinkedList reasons = null; //list of (int) reasons for msg types =0

   //Constructor
   protected VMNotification(int type, Message msg) {
      this.type = type;
      this.msg  = msg;
   }


   /**
    * Get the type of message in the notification.
    * @return Type of Notification.
    */
   public int getType(){
      return type;
   }

   /**
    * Get the notification messagefor the general reason it failed.
    * @return A message distcribing the reason the message notification had failed.
    */
   public Message getMsg(){
      return msg;
   }

   /**
   * Set the notification message. 
   * @param msg This argument represents the notification message generated.
   */
   public void setMsg(Message msg) {
      this.msg = msg;
   }

   /**
    * Add a recipient, resolving a string extension or id to the matching entity when found.
    */
   protected void addRecipient(Object recipient) {
      // The list is created on first add, so it stays null until a recipient exists.
      if (recipients == null) {
         recipients = new LinkedList();
      }

      if (recipient instanceof String) {
         String id = (String) recipient;
         // Only String recipients are resolved. Any other object, including null, is added as
         // given.
         int entityType = 65;
         AesopQuery query;
         // An all-digit string is searched as a primary extension. Anything else is searched as an
         // id after dropping everything up to the last '/'; for example, "x/y/abc" becomes "abc".
         if (Utils.isDigits(id))
            query = new AesopQuery(entityType, "primaryExtension", id,
                  4);
         else
         {
            id = id.substring(id.lastIndexOf("/") +1);
            query = new AesopQuery(entityType, "id", id,
                  4);
         }
         ArrayList searchResult;
         searchResult = null;
         try {
            // A search failure is ignored and treated as no match.
            searchResult = GlobalSearch.getMatchingEntities(query, null);
         } catch (AesopEntityException ex) {
         }
         if (searchResult != null && searchResult.size() > 0) {
            // The first match wins, and the entity replaces the string.
            recipient = searchResult.get(0);
         } else {
            // With no match, the stripped id is stored instead of the original string.
            if (!((String) recipient).equals(id))
               recipient = id;
         }
      }
      recipients.add(recipient);
   }

   /**
    * Add a notification recipient to the recipient list.
    * @param recipient The string or AesopUser recipient id or username.
    */
   protected void addRecipient(Object recipient, boolean byID) {
      // byID skips the entity lookup and stores the recipient exactly as passed.
      if (byID) {
         if (recipients == null) {
            recipients = new LinkedList();
         }
         recipients.add(recipient);
      } else
         addRecipient(recipient);
   }

   /**
    * Returns a list of message recipients.
    * @return list of recipients.
    */
   public Object[] getRecipients() {
      // An empty list yields null, not an empty array.
      if (recipients == null || recipients.size() == 0) {
         return null;
      }
      Object[] result = new Object[recipients.size()];
      return recipients.toArray(result);
   }

   /**
    * Get the LinkedList of recipients.
    * @return desired LinkedList object.
    */
   public LinkedList getRecipientList() {
      // Returns the live list; changes made by the caller affect this notification.
      return recipients;
   }

   /**
    * Set the recipient list;
    * @param recipients The array of recipients to be added to
    * the notification list.
    */
   public void setRecipients(Object[] recipients) {
      // The array's contents are copied into a new list. A null array throws NullPointerException.
      this.recipients = new LinkedList();
      for (int i = 0; i < recipients.length; i++) {
         this.recipients.add(recipients[i]);
      }
   }

   /**
    * Set the recipient list;
    * @param recipients The LinkedList object recipients to be added to
    *                                  the notification recipient list.
    */
   public void setRecipients(LinkedList recipients) {
      // The given list is kept by reference, not copied.
      this.recipients = recipients;
   }

   protected void addReason(int reason){
      if (reasons == null) {
         reasons = new LinkedList();
      }
      reasons.add(new Integer(reason));
   }

   /**
    * For general non message notification types, a list of reasons for the notification is given.
    * @return A list of reasons.
    */
   public int[] getReasons() {
      // An empty list yields null, not an empty array.
      if (reasons == null || reasons.size() == 0)
         return null;
      int[] list = new int[reasons.size()];
      for (int i = 0; i < reasons.size(); i++)
         list[i] = ((Integer) reasons.get(i)).intValue();

      return list;

   }

   /**
    * Get the LinkedList of reasons.
    * @return desired LinkedList object.
    */
   public LinkedList getReasonList(){
      return reasons;
   }

   /**
    * Set the reasons list;
    * @param reasons The array of reasons to be added to
    * the notification list.
    */
   public void setReasons(int[] reasons) {
      this.reasons = new LinkedList();
      for (int i = 0; i < reasons.length; i++) {
         this.reasons.add(new Integer(reasons[i]));
      }
   }

   /**
    * Set the reasons list;
    * @param reasons The LinkedList object reasons to be added to
    *                                  the notification reason list.
    */
   public void setReasons(LinkedList reasons) {
      this.reasons = reasons;
   }

   /**
    * Clear the reasons and recipients.
    */
   public void clear() {
      // Both lists become null, so the getters return null until something is added again.
      recipients = null;
      reasons = null;
   }
}
