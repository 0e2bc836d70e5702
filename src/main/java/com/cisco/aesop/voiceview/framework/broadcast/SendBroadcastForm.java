package com.cisco.aesop.voiceview.framework.broadcast;

import java.util.ArrayList;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Struts form for sending broadcast messages
 */
public class SendBroadcastForm extends ActionForm
{
 /* Values for Send to selection */
 public static final int SENDTO_DEFAULT = 0;
 /**
  * Values held in sendToSelection. SENDTO_DEFAULT (0) is the value after resetForm.
  */
 public static final int SENDTO_LOCAL = 1;
 public static final int SENDTO_SOME = 2;
 public static final int SENDTO_ALL = 3;

 private String submitType;
 private int pageType;
 private String feedback;
 private int sendToSelection;
 private boolean recorded;
 private ArrayList selectedList;
 private Calendar startDate;
 private Calendar endDate;
 private long recordingLength;
 private String feedbackOkUrl;
 private String uniqueId;
 private String cancelUrlRecipientList;
 private boolean endDateSet;

 /**
  * Constructor for the form
  */
 public SendBroadcastForm()
 {
  // Fields start at the same values resetForm gives.
  resetForm();
 }

 /**
  * Resets initial value for the form
  */
 public void resetForm()
 {
  // cancelUrlRecipientList is not touched here. It stays null until set, and keeps any earlier
  // value across resets.
  submitType = "";
  pageType = 0;
  feedback = "";
  sendToSelection = SENDTO_DEFAULT;
  recorded = false;
  // A fresh list replaces the old one, so a list fetched earlier from getSelectedList keeps its
  // contents.
  selectedList = new ArrayList();
  // Null dates mean no date has been chosen.
  startDate = null;
  endDate = null;
  recordingLength = 0;
  feedbackOkUrl = "";
  uniqueId = "";
  // Cleared with endDate above so the two agree after a reset.
  endDateSet = false;
 }

 /**
  * Implementation of the inherited method, currently empty
  *
  * @param mapping Struts ActionMapping object
  * @param request Struts HttpServletRequest
  */
 public void reset( ActionMapping mapping, HttpServletRequest request )
 {

 }

 /**
  * Assigns the submitType parameter
  *
  * @param submitType
  */
 public void setSubmitType( String submitType )
 {
  this.submitType = submitType;
 }

 /**
  * Retrieves the submitType parameter
  *
  * @return String submitType
  */
 public String getSubmitType()
 {
  return submitType;
 }

 /**
  * Assigns the pageType parameter
  *
  * @param pageType
  */
 public void setPageType( int pageType )
 {
  this.pageType = pageType;
 }

 /**
  * Retrieves the pageType parameter
  *
  * @return int pageType
  */
 public int getPageType()
 {
  return pageType;
 }

 /**
  * Assigns the feedback parameter
  *
  * @param feedback
  */
 public void setFeedback( String feedback )
 {
  this.feedback = feedback;
 }

 /**
  * Retrieves the feedback parameter
  *
  * @return String feedback
  */
 public String getFeedback()
 {
  return feedback;
 }

 /**
  * Assigns the sendToSelection parameter
  *
  * @param sendToSelection
  */
 public void setSendToSelection( int sendToSelection )
 {
  this.sendToSelection = sendToSelection;
 }

 /**
  * Retrieves the sendToSelection parameter
  *
  * @return int sendToSelection
  */
 public int getSendToSelection()
 {
  return sendToSelection;
 }

 /**
  * Assigns the recorded parameter
  *
  * @param recorded
  */
 public void setRecorded( boolean recorded )
 {
  this.recorded = recorded;
 }

 /**
  * Retrieves the recorded parameter
  *
  * @return boolean recorded
  */
 public boolean getRecorded()
 {
  return recorded;
 }

 /**
  * Assigns the selectedList parameter
  *
  * @param selectedList
  */
 public void setSelectedList( ArrayList selectedList )
 {
  // Holds the given list itself. The getter hands back that same list, so changes through either
  // side show in the form.
  this.selectedList = selectedList;
 }

 /**
  * Retrieves the selectedList parameter
  *
  * @return ArrayList selectedList
  */
 public ArrayList getSelectedList()
 {
  return selectedList;
 }

 /**
  * Assigns the startDate parameter
  *
  * @param startDate
  */
 public void setStartDate( Calendar startDate )
 {
  // The Calendar is kept by reference, and later changes to the passed object show through here.
  this.startDate = startDate;
 }

 /**
  * Retrieves the startDate parameter
  *
  * @return Calendar startDate
  */
 public Calendar getStartDate()
 {
  return startDate;
 }

 /**
  * Assigns the endDate parameter
  *
  * @param endDate
  */
 public void setEndDate( Calendar endDate )
 {
  this.endDate = endDate;
 }

 /**
  * Retrieves the endDate parameter
  *
  * @return Calendar endDate
  */
 public Calendar getEndDate()
 {
  return endDate;
 }

 /**
  * Assigns the recordingLength parameter
  *
  * @param recordingLength
  */
 public void setRecordingLength( long recordingLength )
 {
  this.recordingLength = recordingLength;
 }

 /**
  * Retrieves the recordingLength parameter
  *
  * @return long recordingLength
  */
 public long getRecordingLength()
 {
  return recordingLength;
 }

 /**
  * Assigns the feedbackOkUrl URL parameter
  *
  * @param okUrl
  */
 public void setFeedbackOkUrl( String okUrl )
 {
  feedbackOkUrl = okUrl;
 }

 /**
  * Retrieves the feedbackOkUrl URL parameter
  *
  * @return String okUrl
  */
 public String getFeedbackOkUrl()
 {
  return feedbackOkUrl;
 }

 /**
  * Assigns the unique id
  *
  * @param id Unique id
  */
 public void setUniqueId( String id )
 {
  uniqueId = id;
 }

 /**
  * Retrieves the unique id
  *
  * @return String The unique id
  */
 public String getUniqueId()
 {
  return uniqueId;
 }

 public void setCancelUrlRecipientList( String cancelUrl )
 {
  cancelUrlRecipientList = cancelUrl;
 }

 public String getCancelUrlRecipientList()
 {
  return cancelUrlRecipientList;
 }
 
 /**
  * @return whether the end date was set
  */
 public boolean getEndDateSet()
 {
  return endDateSet;
 }

 /**
  * Tracked apart from endDate. Neither setter changes the other, so callers must keep the flag and
  * the date in step.
  */
 public void setEndDateSet( boolean set )
 {
  endDateSet = set;
 }
}
