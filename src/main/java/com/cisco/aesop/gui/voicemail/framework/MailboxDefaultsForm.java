package com.cisco.aesop.gui.voicemail.framework;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * Form class for mailbox defaults.
 */
public class MailboxDefaultsForm extends ActionForm 
{
  /**
   * Starts as an empty string rather than null, and resetForm() puts it back to that same value.
   */
  private String submitType="";
  private int mailboxSize;
  private int messageSize;
  private int expiryTime;
  private String language;
  /**
   * The language lists are raw ArrayLists. Their setters store the caller's list itself, not a
   * copy, so later changes to that list show through this form.
   */
  private ArrayList languageValues;
  private ArrayList languageDisplay;
  private int totalStorage;
  private String nodeID;
  private String DNSName;
  private int subscriberRecordingSize;
  /**
   * Each old* field pairs with the field of the same name without the prefix. This class only
   * stores both values and never compares them or copies one to the other.
   */
  private int oldMailboxSize;
  private int oldMessageSize;
  private int oldExpiryTime;
  private int oldSubscriberRecordingSize;
  private String oldLanguage;
  private int oldTotalStorage;
  private int broadcastExpiryTime;
  private int oldBroadcastExpiryTime;
  /**
   * allowBroadcastMwi, playCallerId and enableLRUCache are int flags, not booleans. reset() does
   * not clear them, so a field missing from a request keeps its earlier value.
   */
  private int allowBroadcastMwi;
  private int oldAllowBroadcastMwi;
  private int playCallerId;
  private int oldPlayCallerId;
  private int enableLRUCache;
  private int oldEnableLRUCache;
  private int broadcastMessageTime;
  
  private int mandatoryExpiry;
  private String mailboxSelection;
  
  // user-facing feature parameter fields
  private int allocatedSpace;
  /**
   * The two average lengths are floats; every other size and time field here is an int.
   */
  private float avgMessageLength;
  private float avgGreetingLength;
  // live reply fields
  private String outgoingEmail;
  /**
   * liveReplyEnable and liveRecordBeepEnable are the only fields that reset() clears.
   */
  private boolean liveReplyEnable;  
  private int liveReplyPrecedence;
  private String liveReplyRule;
  private boolean liveRecordBeepEnable;
  private int liveRecordBeepDuration;
  private String liveRecordPilot;
  private int liveRecordBeepInterval;
  /**
   * The restriction table arrays are stored and returned by reference, with no copy and no null
   * check.
   */
  private String[] restrictionTablesValues;
  private String[] restrictionTablesDisplay;
  private String liveReplyRestrictionTable;
  private String nsmdRestrictionTable;
  private String zeroRestrictionTable;
  
  // greeting scheduler fields
  private String greetingSchedule;
  /**
   * Like the language lists, this list is kept by reference.
   */
  private ArrayList greetingScheduleValues;
  
  
  /** 
  * Resets the submit type of the form
  */
  public void resetForm() {
    // Clears only submitType; every other field keeps its current value.
    this.submitType="";
  }

  /** 
   * Resets the check box properties to false.
   *
   * @param mapping The mapping used to select this instance
   * @param request The servlet request we are processing
   */
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    // Struts calls reset() before it fills the form from the request. An unchecked HTML checkbox
    // sends no parameter, so without setting these booleans to false first, a box the user
    // unchecked would stay true.
    super.reset(mapping, request);
          
          // Only the boolean checkbox fields are cleared here. If new checkbox properties are
          // added, they must be cleared here too.
          this.liveReplyEnable = false;
          this.liveRecordBeepEnable = false;
  }

  /**
   * Returns the value of the submitType property
   */
  public String getSubmitType() {
    return (this.submitType);
  }

  /**
   * Sets the value of the submitType property
   */
  public void setSubmitType(String submitType) {
    this.submitType = submitType;
  }

  /**
   * Returns the value of the mailboxSize
   */
  public int getMailboxSize() {
    return mailboxSize;
  }

  /**
   * Sets the value of the mailboxSize field
   */
  public void setMailboxSize(int mailboxSize) {
    this.mailboxSize = mailboxSize;
  }

  /**
   * Returns the value of the messageSize
   */
  public int getMessageSize() {
    return messageSize;
  }

  /**
   * Sets the value of the messageSize field
   */
  public void setMessageSize(int messageSize) {
    this.messageSize = messageSize;
  }

  /**
   * Returns the value of the expiryTime
   */
  public int getExpiryTime() {
    return expiryTime;
  }
    
  /**
   * Sets the value of the expiryTime field
   */
  public void setExpiryTime(int expiryTime) {
    this.expiryTime = expiryTime;
  }
  
  /**
   * Returns the value of the language
   */
  public String getLanguage() {
    return language;
  }
  
  /**
   * Sets the value of the language field
   */
  public void setLanguage(String language) {
    this.language = language;
  }
  
  /**
   * Returns the value of the languageValues
   */
  public ArrayList getLanguageValues() {
    return languageValues;
  }
  
  /**
   * Sets the value of the languageValues field
   */
  public void setLanguageValues(ArrayList languageValues) {
    // Keeps the given list instance; passing null leaves the getter returning null.
    this.languageValues = languageValues;
  }
  
  /**
   * Returns the value of the languageDisplay
   */
  public ArrayList getLanguageDisplay() {
    return languageDisplay;
  }
  
  /**
   * Sets the value of the languageDisplay field
   */
  public void setLanguageDisplay(ArrayList languageDisplay) {
    this.languageDisplay = languageDisplay;
  }
  
  /**
   * Returns the value of the totalStorage
   */
  public int getTotalStorage() {
    return totalStorage;
  }
  
  /**
   * Sets the value of the totalStorage field
   */
  public void setTotalStorage(int totalStorage) {
    this.totalStorage = totalStorage;
  }
  
  /**
   * Returns the value of the nodeID
   */
  public String getNodeID() {
    return nodeID;
  }
  
  /**
   * Sets the value of the nodeID field
   */
  public void setNodeID(String nodeID) {
    this.nodeID = nodeID;
  }
  
  /**
   * Returns the value of the DNSName
   */
  public String getDNSName() {
    return DNSName;
  }
  
  /**
   * Sets the value of the DNSName field
   */
  public void setDNSName(String DNSName) {
    this.DNSName = DNSName;
  }
  
  /**
   * Returns the value of the subscriberRecordingSize
   */
  public int getSubscriberRecordingSize() {
    return subscriberRecordingSize;
  }
    
  /**
   * Sets the value of the subscriberRecordingSize field
   */
  public void setSubscriberRecordingSize(int subscriberRecordingSize) {
    this.subscriberRecordingSize = subscriberRecordingSize;
  }
  
  /**
   * Returns the value of the oldMailboxSize
   */
  public int getOldMailboxSize() {
    return oldMailboxSize;
  }
  
  /**
   * Sets the value of the oldMailboxSize field
   */
  public void setOldMailboxSize(int oldMailboxSize) {
    this.oldMailboxSize = oldMailboxSize;
  }
  
  /**
   * Returns the value of the oldMessageSize
   */
  public int getOldMessageSize() {
    return oldMessageSize;
  }
  
  /**
   * Sets the value of the oldMessageSize field
   */
  public void setOldMessageSize(int oldMessageSize) {
    this.oldMessageSize = oldMessageSize;
  }
  
  /**
   * Returns the value of the oldExpiryTime
   */
  public int getOldExpiryTime() {
    return oldExpiryTime;
  }
    
  /**
   * Sets the value of the oldExpiryTime field
   */
  public void setOldExpiryTime(int oldExpiryTime) {
    this.oldExpiryTime = oldExpiryTime;
  }
  
  /**
   * Returns the value of the oldSubscriberRecordingSize
   */
  public int getOldSubscriberRecordingSize() {
    return oldSubscriberRecordingSize;
  }
    
  /**
   * Sets the value of the oldSubscriberRecordingSize field
   */
  public void setOldSubscriberRecordingSize(int oldSubscriberRecordingSize) {
    this.oldSubscriberRecordingSize = oldSubscriberRecordingSize;
  }
  
  /**
   * Returns the value of the oldLanguage
   */
  public String getOldLanguage() {
    return oldLanguage;
  }
  
  /**
   * Sets the value of the oldLanguage field
   */
  public void setOldLanguage(String oldLanguage) {
    this.oldLanguage = oldLanguage;
  }
  
  /**
   * Returns the value of the oldTotalStorage
   */
  public int getOldTotalStorage() {
    return oldTotalStorage;
  }
  
  /**
   * Sets the value of the oldTotalStorage field
   */
  public void setOldTotalStorage(int oldTotalStorage) {
    this.oldTotalStorage = oldTotalStorage;
  }
  
  /**
   * Returns the value of the broadcastExpiryTime
   */
  public int getBroadcastExpiryTime() {
    return broadcastExpiryTime;
  }
    
  /**
   * Sets the value of the broadcastExpiryTime field
   */
  public void setBroadcastExpiryTime(int broadcastExpiryTime) {
    this.broadcastExpiryTime = broadcastExpiryTime;
  }
  
  /**
   * Returns the value of the oldBroadcastExpiryTime
   */
  public int getOldBroadcastExpiryTime() {
    return oldBroadcastExpiryTime;
  }
    
  /**
   * Sets the value of the oldBroadcastExpiryTime field
   */
  public void setOldBroadcastExpiryTime(int oldBroadcastExpiryTime) {
    this.oldBroadcastExpiryTime = oldBroadcastExpiryTime;
  }
  
  /**
   * Returns the value of the allowBroadcastMwi
   */
  public int getAllowBroadcastMwi() {
    return allowBroadcastMwi;
  }
    
  /**
   * Sets the value of the allowBroadcastMwi field
   */
  public void setAllowBroadcastMwi(int allowBroadcastMwi) {
    this.allowBroadcastMwi = allowBroadcastMwi;
  }
  
  /**
   * Returns the value of the oldAllowBroadcastMwi
   */
  public int getOldAllowBroadcastMwi() {
    return oldAllowBroadcastMwi;
  }
    
  /**
   * Sets the value of the oldAllowBroadcastMwi field
   */
  public void setOldAllowBroadcastMwi(int oldAllowBroadcastMwi) {
    this.oldAllowBroadcastMwi = oldAllowBroadcastMwi;
  }
  
  /**
   * Returns the value of the playCallerId
   */
  public int getPlayCallerId() {
    return playCallerId;
  }
    
  /**
   * Sets the value of the playCallerId field
   */
  public void setPlayCallerId(int playCallerId) {
    this.playCallerId = playCallerId;
  }
  
  /**
   * Returns the value of the oldPlayCallerId
   */
  public int getOldPlayCallerId() {
    return oldPlayCallerId;
  }
    
  /**
   * Sets the value of the oldPlayCallerId field
   */
  public void setOldPlayCallerId(int oldPlayCallerId) {
    this.oldPlayCallerId = oldPlayCallerId;
  }
  
  /**
   * Returns the value of the enableLRUCache
   */
  public int getEnableLRUCache() {
    return enableLRUCache;
  }
    
  /**
   * Sets the value of the enableLRUCache field
   */
  public void setEnableLRUCache(int enableLRUCache) {
    this.enableLRUCache = enableLRUCache;
  }
  
  /**
   * Returns the value of the oldEnableLRUCache
   */
  public int getOldEnableLRUCache() {
    return oldEnableLRUCache;
  }
    
  /**
   * Sets the value of the oldEnableLRUCache field
   */
  public void setOldEnableLRUCache(int oldEnableLRUCache) {
    this.oldEnableLRUCache = oldEnableLRUCache;
  }
  
  /**
   * Returns the value of the broadcastMessageTime
   */
  public int getBroadcastMessageTime() {
    return broadcastMessageTime;
  }

  /**
   * Sets the value of the broadcastMessageTime field
   */
  public void setBroadcastMessageTime(int broadcastMessageTime) {
    this.broadcastMessageTime = broadcastMessageTime;
  }
  
  /**
   * Returns the value of the mandatoryExpiry
   */
  public int getMandatoryExpiry() {
    return mandatoryExpiry;
  }  

  /**
   * Sets the value of the mandatoryExpiry field
   */
  public void setMandatoryExpiry(int mandatoryExpiry) {
    this.mandatoryExpiry = mandatoryExpiry;
  }
  
  /**
   * Returns the value of the mailboxSelection property
   */
  public String getMailboxSelection() {
    return (this.mailboxSelection);
  }

  /**
   * Sets the value of the mailboxSelection property
   */
  public void setMailboxSelection(String mailboxSelection) {
    this.mailboxSelection = mailboxSelection;
  }
  
  /**
   * Returns the allocated space user-facing feature parameter
   */
  public int getAllocatedSpace() {
            return allocatedSpace;
  }
  
  /**
   * Sets the allocated space user-facing feature parameter
   */
  public void setAllocatedSpace(int allocatedSpace) {
            this.allocatedSpace = allocatedSpace;
  }
  
  /**
   * Returns the average message length user-facing feature parameter
   */
  public float getAvgMessageLength() {
            return avgMessageLength;
  }
  
  /**
   * Sets the average message length user-facing feature parameter
   */
  public void setAvgMessageLength(float avgMessageLength) {
            this.avgMessageLength = avgMessageLength;
  }
  
  /**
   * Returns the average greeting length user-facing feature parameter
   */
  public float getAvgGreetingLength() {
            return avgGreetingLength;
  }
  
  /**
   * Sets the average greeting length user-facing feature parameter
   */
  public void setAvgGreetingLength(float avgGreetingLength) {
            this.avgGreetingLength = avgGreetingLength;
  }
  
  /**
   * Returns the outgoing email setting
   */
  public String getOutgoingEmail() {
            return outgoingEmail;
  }
  
  /**
   * Sets the outgoing email setting
   */
  public void setOutgoingEmail(String outgoingEmail) {
            this.outgoingEmail = outgoingEmail;
  }
  
  /**
   * Returns the value of the liveReplyEnable field
   */
  public boolean getLiveReplyEnable() {
            return liveReplyEnable;
  }
  
  /**
   * Sets the value of the liveReplyEnable field
   */
  public void setLiveReplyEnable(boolean liveReplyEnable) {
            this.liveReplyEnable = liveReplyEnable;
  }
  
  /**
   * Returns the integer value of the live-reply precedence rule
   */
  public int getLiveReplyPrecedence() {
            return liveReplyPrecedence;
  }
  
  /**
   * Sets the integer value of the live-reply precedence rule
   */
  public void setLiveReplyPrecedence(int liveReplyPrecedence) {
            this.liveReplyPrecedence = liveReplyPrecedence;
  }
  
  /**
   * Returns text of the live-reply rule selected in the form 
   */
  public String getLiveReplyRule() {
            return liveReplyRule;
  }
  
  /**
   * Sets the text of the live-reply rule selected in the form
   */
  public void setLiveReplyRule(String liveReplyRule) {
            this.liveReplyRule = liveReplyRule;
  }
  
  /**
   * Returns the value of the liveRecordBeepEnable field
   */
  public boolean getLiveRecordBeepEnable() {
            return liveRecordBeepEnable;
  }
  
  /**
   * Sets the value of the liveRecordBeepEnable field
   */
  public void setLiveRecordBeepEnable(boolean liveRecordBeepEnable) {
            this.liveRecordBeepEnable = liveRecordBeepEnable;
  }
  
  /**
   * Returns the live-record beep duration field
   */
  public int getLiveRecordBeepDuration() {
            return liveRecordBeepDuration;
  }
  
  /**
   * Sets the live-record beep duration field
   */
  public void setLiveRecordBeepDuration(int liveRecordBeepDuration) {
            this.liveRecordBeepDuration = liveRecordBeepDuration;
  }
  
  /**
   * Gets the live-record pilot number
   * @return live-record pilot number
   */
  public String getLiveRecordPilot() {
            return liveRecordPilot;
  }
  
  /**
   * Sets the live-record pilot number
   * 
   * @param liveRecordPilot pilot dialing number
   */  
  public void setLiveRecordPilot(String liveRecordPilot) {
            this.liveRecordPilot = liveRecordPilot;
  }
  
  /**
   * Gets the live-record beep interval field
   */
  public int getLiveRecordBeepInterval() {
            return liveRecordBeepInterval;
  }
  
  /**
   * Sets the live-record beep interval field
   */
  public void setLiveRecordBeepInterval(int liveRecordBeepInterval) {
            this.liveRecordBeepInterval = liveRecordBeepInterval;
  }
  
  /**
   * Get the restriction tables values
   * 
   * @return restriction tables values array
   */
  public String[] getRestrictionTablesValues() {
            return restrictionTablesValues;
  }
  
  /**
   * Sets the restrictionTablesValues field
   */
  public void setRestrictionTablesValues(String[] restrictionTablesValue) {
            // The parameter name is singular, but it still replaces the whole array.
            this.restrictionTablesValues = restrictionTablesValue;
  }
  
  /**
   * Get the restriction tables display field
   * 
   * @return restriction tables display array
   */
  public String[] getRestrictionTablesDisplay() {
            return restrictionTablesDisplay;
  }
  
  /**
   * Sets the restrictionTablesDisplay field
   */
  public void setRestrictionTablesDisplay(String[] restrictionTablesDisplay) {
            this.restrictionTablesDisplay = restrictionTablesDisplay;
  }
  
  /**
   * Get the live reply restriction table selected in the form
   * @return the selected restriction table
   */
  public String getLiveReplyRestrictionTable() {
            return liveReplyRestrictionTable;
  }
  
  /**
   * Sets the liveReplyRestrictionTable field
   */
  public void setLiveReplyRestrictionTable(String liveReplyRestrictionTable) {
            this.liveReplyRestrictionTable = liveReplyRestrictionTable;
  }
  
  /**
   * Get the NSMD restriction table selected in the form
   * @return the selected restriction table
   */
  public String getNsmdRestrictionTable() {
            return nsmdRestrictionTable;
  }
  
  /**
   * Sets the nsmdRestrictionTable field
   */
  public void setNsmdRestrictionTable(String nsmdRestrictionTable) {
            this.nsmdRestrictionTable = nsmdRestrictionTable;
  }
  
  /**
   * Get the zero-out restriction table selected in the form
   * @return the selected restriction table
   */
  public String getZeroRestrictionTable() {
            return zeroRestrictionTable;
  }
  
  /**
   * Sets the value of the zeroRestrictionTable field
   */
  public void setZeroRestrictionTable(String zeroRestrictionTable) {
            this.zeroRestrictionTable = zeroRestrictionTable;
  }
  
  /**
   * Gets the greeting schedule selection of the form
   */
  public String getGreetingSchedule() {
            return greetingSchedule;
  }
  
  /**
   * Sets the value of the greetingSchedule field in the form
   */
  public void setGreetingSchedule(String greetingSchedule) {
            this.greetingSchedule = greetingSchedule;
  }
  
  /**
   * Gets the values for the greeting-schedule dropdown.
   */
  public ArrayList getGreetingScheduleValues() {
            return this.greetingScheduleValues;
  }
  
  /**
   * Sets the values for the greeting schedule dropdown
   */
  public void setGreetingScheduleValues(ArrayList greetingScheduleValues) {
            this.greetingScheduleValues = greetingScheduleValues;
  }
  
}
