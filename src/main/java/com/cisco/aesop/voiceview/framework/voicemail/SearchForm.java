package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.voiceview.core.VoiceMailMessage;

import java.util.ArrayList;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/** 
 * Form bean for a search page.
 * 
 */
public class SearchForm extends ActionForm {
    // stage 1 vars
    public static final int SEARCH_NUMBER = 0;
    public static final int SEARCH_NAME   = 1;

    private String       extension;
    private String       spelling;
    private int          searchType;

    // stage 2 vars
    private int          pageType;
    private AesopEntity[] searchResults;
    private AesopEntity[] searchResultsLocations;
    private String       uniqueId;
    private ArrayList    selectedList;
    /**
     * These three flags keep their value across resetForm and resetState. Only their setters and
     * the feedback page change them.
     */
    private boolean      isDoingRemoteLookup = false;
    private boolean      isDoingAdding = false;
    private boolean      isReturnedTooMany = false;
    /**
     * Holds the entry a global lookup searches for. It stays null until copied or reset, and
     * resetForm does not clear it.
     */
    private String dialedPatternForGlobalSearch = null;
    // stage 3 vars
    private boolean      urgent;
    private boolean      pryvate;
    private int          recordingLength;
    private String       cancelUrlStage3;
    private boolean      forwardFlow;
    private boolean      replyFlow; // true for reply, false for forward
    private VoiceMailMessage attachedMessage;

    // public vars
    private String       broadcastMessageLife;
    private String       cancelUrlRecipientList;
    private Calendar     sendTime;
    private String       cancelUrl;
    private String       okPageName;
    private String       okTextKey;
    private String       submitType = "";
    private AesopEntity[] disallowEntities; // can't send to these entities since user already has them in there list
    private String       disallowEntitiesErrorMessage;
    private boolean      allowExternalNumbers;

    /**
     * resets all variables
     */
    @SuppressWarnings("static-access")
    public SearchForm() {

        // resetState leaves searchType alone, so it is set after resetForm. A new form therefore
        // starts on the by-number page.
        resetForm();
        searchType = this.SEARCH_NUMBER;
    }

    /**
     * Do a general reset but preserve state for VV
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Struts calls this before filling the form from each request, so only the typed entry is
        // cleared. Search results, flags and URLs carry over from one stage to the next.
        extension = "";
        spelling = "";
    }

    /**
     * reset state and search results data
     */
    public void resetForm() {
        resetState();
        resetSearchResults();
    }

    /**
     * reset all state. Exception is searchType which indicates if first time through
     * or not
     */
    public void resetState() {

        // Not touched here: searchType, the search results, the lookup, adding and too-many flags,
        // the global search pattern, sendTime, broadcastMessageLife, recordingLength and pageType.
        submitType = "";
        cancelUrl = "";
        cancelUrlRecipientList = "";
        cancelUrlStage3 = "";
        this.okPageName    = "";
        this.okTextKey = "";
        urgent = false;
        pryvate = false;
        forwardFlow = false;
        replyFlow = false;
        // External numbers are allowed after every reset unless a caller turns them off.
        allowExternalNumbers = true;
        this.attachedMessage = null;
        // Unlike the search results, this list may be null, and so may getDisallowEntities().
        this.disallowEntities = null;
        this.disallowEntitiesErrorMessage = null;
    }

    /**
     * Reset all search results
     */
    public void resetSearchResults() {

        // Empty arrays rather than null, the same rule setSearchResults keeps. The typed entry and
        // chosen uniqueId are cleared along with the results.
        selectedList = new ArrayList();
        searchResults = new AesopEntity[0];
        searchResultsLocations = new AesopEntity[0];
        spelling = "";
        extension = "";
        this.uniqueId = "";
    }

    /**
     * @return submitType
     */
    public String getSubmitType() {
        return submitType;
    }

    /**
     * @param submitType
     */
    public void setSubmitType(String submitType) {
        this.submitType = submitType;
    }

    /**
     * Get the extension.
     * @return String
     */
    public String getExtension() {
        return extension;
    }

    /**
     * Sets the extension.
     * @param entry The extension to set
     */
    public void setExtension(String entry) {
        this.extension = entry;
    }

    
    /**
     * Get the dialedPattern.
     * @return String
     */
    public String getDialedPatternForGlobalSearch() {
        return dialedPatternForGlobalSearch;
    }
    
    /**
     * Copy over the dialedPatternForGlobalSearch.
     */
    public void copyOverDialedPatternForGlobalSearch() {
        // Any searchType other than SEARCH_NUMBER counts as a name search and takes the spelling.
        // The copy outlives reset(), which clears extension and spelling on every request, so a
        // later GLOBAL request can still use it.
        if (searchType == SEARCH_NUMBER)
            dialedPatternForGlobalSearch = extension;
        else
            dialedPatternForGlobalSearch = spelling;
    }
    
    /**
     * Reset dialedPatternForGlobalSearch.
     */
    public void resetDialedPatternForGlobalSearch() {
        dialedPatternForGlobalSearch = "";
    }

    /**
     * @return List selectedUsers
     */
    public ArrayList getSelectedList() {
        return selectedList;
    }

    /**
     * @param arrayList
     */
    public void setSelectedList(ArrayList arrayList) {
        selectedList = arrayList;
    }

    /**
     * Get the searchResults.
     * @return AesopEntity[]
     */
    public AesopEntity[] getSearchResults() {
        return searchResults;
    }

    /**
     * Get the searchResultsLocations.
     * @return AesopEntity[]
     */
    public AesopEntity[] getSearchResultsLocations() {
        return searchResultsLocations;
    }

    /**
     * Sets the searchResults.
     * @param entries The searchResults to set
     */
    public void setSearchResults(AesopEntity[] entries) {

        // Keeps searchResults non-null: the results page reads length with no null check.
        if (entries == null) {
            this.searchResults = new AesopEntity[0];
        } else {
            this.searchResults = entries;
        }
    }

    /**
     * Sets the searchResults.
     * @param entries The searchResults to set
     */
    public void setSearchResults(AesopEntity[] entries, AesopEntity[] loEntries) {

        // Each array is replaced by an empty one on its own when null, so one null argument does
        // not affect the other.
        if (entries == null) {
            this.searchResults = new AesopEntity[0];
        } else {
            this.searchResults = entries;
        }
        if (loEntries == null) {
            this.searchResultsLocations = new AesopEntity[0];
        } else {
            this.searchResultsLocations = loEntries;
        }
        
    }

    /**
     * @return String uniqueId
     */
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * @param entry
     */
    public void setUniqueId(String entry) {
        this.uniqueId = entry;
    }

    

    /**
     * Get the spelling.
     * @return String
     */
    public String getSpelling() {
        return spelling;
    }

    /**
     * Sets the spelling.
     * @param entry The spelling to set
     */
    public void setSpelling(String entry) {
        this.spelling = entry;
    }

    /**
     * Get the cancelUrl.
     * @return String
     */
    public String getCancelUrl() {
        return cancelUrl;
    }

    /**
     * Sets the cancelUrl.
     * @param cancelUrl The cancelUrl to set
     */
    public void setCancelUrl(String cancelUrl) {
        this.cancelUrl = cancelUrl;
    }

    /**
     * @return page name where to send the result of search to
     */
    public String getOkPageName() {
        return okPageName;
    }    

    /**
     * Sets the name of the page that handles result of search operation
     * @param name  name of the page that handles result of search operation
     */
    public void setOkPageName(String name) {
        this.okPageName = name;
    }

    /**
     * If there is some text to be displayed on the bottom of the screen on task confirmation page 
     * depending on where the execution is, return a non-null string 
     *
     */
    public String getOkTextKey() {
        return okTextKey;
    }    
    
    /**
     * Set a text to be used as the value of ok textKey for the confirmation page 
     * for search forms.
     *
     */
    public void setOkTextKey(String txt) {
        okTextKey = txt;
    }    
    /**
     * Get the searchType.
     * @return int
     */
    public int getSearchType() {
        return searchType;
    }

    /**
     * Sets the searchType.
     * @param searchType The searchType to set
     */
    public void setSearchType(int searchType) {
        // No range check: any value other than SEARCH_NUMBER draws the by-name page.
        this.searchType = searchType;
    }

    /**
     * @return int pageType
     */
    public int getPageType() {
        return pageType;
    }

    /**
     * @param type
     */
    public void setPageType(int type) {
        pageType = type;
    }

    /**
     * @return boolean urgent
     */
    public boolean isUrgent() {
        return urgent;
    }

    /**
     * @param entry
     */
    public void setUrgent(boolean entry) {
        urgent = entry;
    }

    /**
     * @return boolean pryvate
     */
    public boolean isPryvate() {
        return pryvate;
    }

    /**
     * @param entry
     */
    public void setPryvate(boolean entry) {
        pryvate = entry;
    }

    /**
     * @return int recordingLength
     */
    public int getRecordingLength() {
        return recordingLength;
    }

    /**
     * @param entry
     */
    public void setRecordingLength(int entry) {
        recordingLength = entry;
    }

    /**
     * @return String cancelUrl for stage 3
     */
    public String getCancelUrlStage3() {
        return cancelUrlStage3;
    }

    /**
     * @param entry
     */
    public void setCancelUrlStage3(String entry) {
        cancelUrlStage3 = entry;
    }

    /**
     * @return flag for forward/reply
     */
    public boolean isForwardFlow() {
        return forwardFlow;
    }

    /**
     * @param entry
     */
    public void setForwardFlow(boolean entry) {
        forwardFlow = entry;
    }

    /** 
     * get the message to forward
     */
    public VoiceMailMessage getAttachedMessage() {
        return attachedMessage;
    }

    
    /**
     * set the message to forward
     */
    public void setAttachedMessage(VoiceMailMessage entry) {
        attachedMessage = entry;
    }

    /** 
     * get how long to keep the broadcast message 
     */
    public String getBroadcastMessageLife() {
        return broadcastMessageLife;
    }

    
    /**
     * set the number of days to save broadcast message for
     */
    public void setBroadcastMessageLife(String entry) {
        broadcastMessageLife = entry;
    }

    /** 
     * get the cancel URL to use on recipient list pages
     */
    public String getCancelUrlRecipientList() {
        return cancelUrlRecipientList;
    }

    
    /**
     * set the CancelUrl for recipient list
     */
    public void setCancelUrlRecipientList(String entry) {
        cancelUrlRecipientList = entry;
    }

    /** 
     * get the time for when message will be sent
     */
    public Calendar getSendTime() {
        return sendTime;
    }

    
    /**
     * set the Send time for the message
     */
    public void setSendTime(Calendar entry) {
        sendTime = entry;
    }

    /**
     * Get the disallow entity list. We don't want the forward/reply/send
     * screen to allow to send the message to users who are on the original TO
     * list or the original CC list since they are already getting the message.
     */
    public AesopEntity[] getDisallowEntities() {
        // May return null, as resetState sets it.
        return disallowEntities;
    }

    /**
     * Set the disallow entity list. We don't want the forward/reply/send
     * screen to allow to send the message to users who are on the original TO
     * list or the original CC list since they are already getting the message.
     */    
    public void setDisallowEntities(AesopEntity[] disallowEntities) {
        this.disallowEntities = disallowEntities;
    }

    /**
     * get the error message from the excluded senders list to be displayed
     * at the top of The name spall stage2 screen
     */
    public String getDisallowEntitiesErrorMessage() {
        return this.disallowEntitiesErrorMessage;
    }    

    /**
     * set the the error message from the excluded entity list
     * at the top of The name spall stage2 screen
     */
    public void setDisallowEntitiesErrorMessage(String errorMessage) {
        this.disallowEntitiesErrorMessage = errorMessage;
    }    

    /**
     * @return flag for reply/forward
     */
    public boolean isReplyFlow() {
        return replyFlow;
    }

    /**
     * @param entry
     */
    public void setReplyFlow(boolean entry) {
        replyFlow = entry;
    }

    /**
     * return true is non-local (external) numbers are allowed
     */
    public boolean getAllowExternalNumbers() {
        return allowExternalNumbers;
    }

    /**
     * set the value for allowing non-local (external) numers on params screen
     */
    public void setAllowExternalNumbers(boolean entry) {
        allowExternalNumbers = entry;
    }
    
    /**
     * Set state of doing remote lookup
     */
    public void setStateOfDoingRemoteLookup(boolean flag) {
    	// Cleared by drawPageFeedback once the feedback page is drawn, not by resetState.
    	isDoingRemoteLookup = flag;
    }
    
    /**
     * Is it the state doing remote lookup
     */
    public boolean isDoingRemoteLookup() {
    	return isDoingRemoteLookup;
    }

    /**
     * Set state of doing adding selected users lookup
     */
    public void setStateOfAddingSelectedUser(boolean flag) {
    	isDoingAdding = flag;
    }

    /**
     * Is it the state doing adding selected users.
     */
    public boolean isDoingAdding() {
    	return isDoingAdding;
    }
    
    /**
     * Set feedback reason is too many treatment
     */
    public void setFeedbackReasonTooMany(boolean flag) {
    	// Neither resetState nor the phone layer clears this. It stays set until a caller sets it
    	// false, and while set no lookup is offered on the feedback page.
    	isReturnedTooMany = flag;
    }
    
    /**
     * Is the feedback reason is too many
     */
    public boolean isFeedbackReasonTooMany() {
    	return isReturnedTooMany;
    }
}
