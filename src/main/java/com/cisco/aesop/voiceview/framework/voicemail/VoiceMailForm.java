package com.cisco.aesop.voiceview.framework.voicemail;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Struts form bean used to store page specific data.
 *
 *
 */
public class VoiceMailForm extends ActionForm
{
  /** holds value of property submitType. */
  private String submitType = "";

  /** holds value of property displayVoicemails. */
  private ArrayList displayVoicemails;

  /** holds value of property mailboxType. */
  private int mailboxType;

  /** holds value of property mailboxNumber. */
  private String mailboxNumber;

  /**
   * Null until set. The same is true of the other object fields without an initializer.
   */
  private String mailboxName;   // Name of the mailbox

  /** holds value of property maxPages. */
  private int maxPages;

  /** holds value of property pageNumber. */
  private int pageNumber;

  /** holds value of property sortType. */
  private int sortType;

  /** holds value of property flowType. */
  private String flowType;

  /** holds value of property listType. */
  private int listType;

  /** holds value of property All voicemails. */
  private ArrayList allVoicemails;

  /** holds value of property messageId. */
  private String messageId;    // message id of the message

  /**
   * Position within its folder, not across folders. It is 0 until set, like the other int fields.
   */
  private int seqNo;      // seq no of the message in that folder

  private String feedbackURL;

  private int oldListType;

  /**
   * Kept apart from the lists, so it does not follow changes to them. Callers must update it
   * themselves.
   */
  private int filteredVoicemailsSize;

  // holds the current cursor movement.
  private String movement = "";

  /**
   * An int, not a boolean. The form itself never sets it, so it stays 0 until a caller does.
   */
  private int      masterListDirty;   // dirty if allVoicemails has changed and has NOT been
                                      // re-processed to index the messages for the inbox.

  private String   inboxReturnURL; // Used for returning to the Inbox





  /** Reset bean properties to their default state, as needed.
   * @param mapping The mapping used to select this instance. 
   * @param request The HTTP request we are processing. 
   */
  public void reset(ActionMapping mapping, HttpServletRequest request)
  {
  }

  /** Getter for property submitType.
   * @return Value of property submitType.
   */
  public String getSubmitType()
  {
    // reset clears nothing. Any property missing from a request keeps its previous value for as
    // long as this form instance is reused.
    return submitType;
  }

  /** Setter for property submitType.
   * @param submitType New value of property submitType.
   */
  public void setSubmitType(String submitType)
  {
    this.submitType = submitType;
  }

  /** Getter for property displayVoicemails.
   * @return Value of property displayVoicemails.
   */
  public ArrayList getDisplayVoicemails()
  {
    // Returns the stored list itself, so changes made by the caller show up in this form.
    return displayVoicemails;
  }

  /** Setter for property displayVoicemails.
   * @param displayVoicemails New value of property displayVoicemails.
   */
  public void setDisplayVoicemails(ArrayList displayVoicemails)
  {
    // Stores the caller's list reference without copying it.
    this.displayVoicemails = displayVoicemails;
  }

  /** Getter for property mailboxType.
   * @return Value of property mailboxType.
   */
  public int getMailboxType()
  {
    return this.mailboxType;
  }

  /** Setter for property mailboxType.
   * @param mailboxType New value of property mailboxType.
   */
  public void setMailboxType(int mailboxType)
  {
    this.mailboxType = mailboxType;
  }

  /** Getter for property mailboxNumber.
   * @return Value of property mailboxNumber.
   */
  public String getMailboxNumber()
  {
    return this.mailboxNumber;
  }

  /** Setter for property mailboxNumber.
   * @param mailboxNumber New value of property mailboxNumber.
   */
  public void setMailboxNumber(String mailboxNumber)
  {
    this.mailboxNumber = mailboxNumber;
  }

  /** Getter for property mailboxName.
   * @return Value of property mailboxName.
   */
  public String getMailboxName()
  {
      return( mailboxName );
  }

  /** Setter for property mailboxName.
   * @param mailboxName New value of property mailboxName.
   */
  public void setMailboxName( String mailboxName )
  {
      this.mailboxName = mailboxName;
  }

  /** Getter for property maxPages.
   * @return Value of property maxPages.
   */
  public int getMaxPages()
  {
    return this.maxPages;
  }

  /** Setter for property maxPages.
   * @param maxPages New value of property maxPages.
   */
  public void setMaxPages(int maxPages)
  {
    this.maxPages = maxPages;
  }

  /** Getter for property pageNumber.
   * @return Value of property pageNumber.
   */
  public int getPageNumber()
  {
    return this.pageNumber;
  }

  /** Setter for property pageNumber.
   * @param pageNumber New value of property pageNumber.
   */
  public void setPageNumber(int pageNumber)
  {
    this.pageNumber = pageNumber;
  }

  /** Getter for property sortType.
   * @return Value of property sortType.
   */
  public int getSortType()
  {
    return this.sortType;
  }

  /** Setter for property sortType.
   * @param sortType New value of property sortType.
   */
  public void setSortType(int sortType)
  {
    this.sortType = sortType;
  }

  /** Getter for property flowType.
   * @return Value of property flowType.
   */
  public String getFlowType()
  {
    return this.flowType;
  }

  /** Setter for property flowType.
   * @param flowType New value of property flowType.
   */
  public void setFlowType(String flowType)
  {
    this.flowType = flowType;
  }

  /** Getter for property listType.
   * @return Value of property listType.
   */
  public int getListType()
  {
    return this.listType;
  }

  /** Setter for property listType.
   * @param listType New value of property listType.
   */
  public void setListType(int listType)
  {
    this.listType = listType;
  }

  /** Getter for property all voicemails.
   * @return Value of property all voicemails.
   */
  public ArrayList getAllVoicemails()
  {
    return this.allVoicemails;
  }

  /** Setter for property all voicemails.
   * @param allVoicemails New value of property all voicemails.
   */
  public void setAllVoicemails(ArrayList allVoicemails)
  {
    // Replacing this list does not touch masterListDirty. Callers that need the inbox re-indexed
    // must set that flag too.
    this.allVoicemails = allVoicemails;
  }

  /** Getter for property messageId.
   * @return Value of property messageId.
   */
  public String getMessageId()
  {
    return this.messageId;
  }

  /** Setter for property messageId.
   * @param messageId New value of property messageId.
   */
  public void setMessageId(String messageId)
  {
    this.messageId = messageId;
  }

  /** Getter for property SeqNo.
   * @return Value of property SeqNo.
   */
  public int getSeqNo()
  {
    return this.seqNo;
  }

  /** Setter for property SeqNo.
   * @param seqNo New value of property SeqNo.
   */
  public void setSeqNo(int seqNo)
  {
    this.seqNo = seqNo;
  }

  /** Getter for property feedbackURL.
   * @return Value of property feedbackURL.
   */
  public String getFeedbackURL()
  {
    return this.feedbackURL;
  }

  /** Setter for property feedbackURL.
   * @param feedbackURL New value of property feedbackURL.
   */
  public void setFeedbackURL(String feedbackURL)
  {
    this.feedbackURL = feedbackURL;
  }

  /** Getter for property oldListType.
   * @return Value of property oldListType.
   */
  public int getOldListType()
  {
    return this.oldListType;
  }

  /** Setter for property oldListType.
   * @param oldListType New value of property oldListType.
   */
  public void setOldListType(int oldListType)
  {
    this.oldListType = oldListType;
  }

  /** Getter for property Filtered Voicemail Size.
   * @return Value of filteredVoicemails Size.
   */
  public int getFilteredVoicemailsSize()
  {
    return this.filteredVoicemailsSize;
  }

  /** Setter for property Filtered Voicemail Size.
   * @param filteredVoicemailsSize New value of filteredVoicemailsSize.
   */
  public void setFilteredVoicemailsSize(int filteredVoicemailsSize)
  {
    this.filteredVoicemailsSize = filteredVoicemailsSize;
  }

  /**
   * Setter for property movement.
   * @param movement New value of property movement.
   */
  public void setMovement( String movement )
  {
    // Starts as an empty string rather than null, like submitType.
    this.movement = movement;
  }

  /**
   * Getter for property movement.
   * @return Value of property movement.
   */
  public String getMovement()
  {
    return( this.movement );
  }

  /**
   * Setter for property masterListDirty.
   * @param iDirty New value of property masterListDirty.
   */
  public void setMasterListDirty( int iDirty )
  {
    this.masterListDirty = iDirty;
  }

  /**
   * Getter for property masterListDirty.
   * @return Value of property masterListDirty.
   */
  public int getMasterListDirty()
  {
    return( this.masterListDirty );
  }

  /**
   * Use to get and set back the URL for an Inbox selection.
   * @return String reference to the inbox full URL
   */
  public String getInboxReturnURL()
  {
    return( inboxReturnURL );
  }

  /**
   * Use to get and set back the URL for an Inbox selection.
   * @param refURL String reference to the inbox full URL
   */
  public void setInboxReturnURL( String refURL )
  {
    // Stored as given. Nothing here checks or builds the URL.
    inboxReturnURL = refURL;
  }

}
