/*
 * A Struts form bean holding location search state between requests. It carries the typed
 * extension or spelling, the search type, and the page type (0 search, 1 results, 2 feedback). It
 * also holds the results array, the selected list, the feedback text and OK URL, and three state
 * flags. The constructor calls resetForm, which runs resetState and then resetSearchResults. reset
 * clears only the two input fields, so results, selection, page type and flags carry over from one
 * request to the next.
 */
package com.cisco.aesop.voiceview.framework.broadcast;

import com.cisco.aesop.entity.AesopEntity;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class LocationSearchForm extends ActionForm {

    /**
     * Starts as empty text rather than null, but the action sets it to null after reading it.
     */
    private String  submitType = "";
    private String  extension;
    private String  spelling;
    /**
     * Stays null until copyOverDialedPatternForGlobalSearch or resetDialedPatternForGlobalSearch
     * runs. A null value and an empty value are handled the same way by the remote lookup.
     */
    private String  dialedPatternForGlobalSearch = null;
    /**
     * resetState sets this to null, and nothing in this class creates a list, so it holds whatever
     * setSelectedList last stored.
     */
    private ArrayList selectedList;
    private AesopEntity[] searchResults;
    private String  uniqueId;
    private String  cancelUrl;
    private String  okPageName;
    private String  okTextKey;
    private int searchType;
    /**
     * No method here resets this field, so it starts at 0, the search page, and otherwise keeps
     * its last value.
     */
    private int pageType;
    private String  feedback;
    private String  feedbackOkUrl;

    private boolean  isDoingRemoteLookup = false;
    private boolean  isDoingAdding = false;
    private boolean  isReturnedTooMany = false;

    public static final int SEARCH_NUMBER = 0;
    public static final int SEARCH_NAME = 1;

    public LocationSearchForm() {
    	super();
    	resetForm();
    }
    
    /**
     * Struts calls this before filling the form from a request. Only the input fields are cleared.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
    	extension = "";
    	spelling = "";
    }    
    
    public void resetForm() {
    	resetState();
        resetSearchResults();
    }

    /**
     * Leaves the page type, feedback, flags, dialed pattern and results untouched.
     */
    public void resetState() {
    	submitType = "";
        cancelUrl = "";
        okPageName = "";
        okTextKey = "";
        searchType = SEARCH_NUMBER;
        selectedList = null;
    }

    /**
     * Stores an empty array rather than null, but setSearchResults can still put null back.
     */
    public void resetSearchResults() {
    	searchResults  = new AesopEntity[0];
    	spelling = "";
    	extension  = "";
    	uniqueId   = "";
    }
    
    public String getSubmitType() {
		return submitType;
	}
	public void setSubmitType(String submitType) {
		this.submitType = submitType;
	}


    public String getExtension() {
		return extension;
	}
	public void setExtension(String extension) {
		this.extension = extension;
	}

    public String getDialedPatternForGlobalSearch() {
        return dialedPatternForGlobalSearch;
    }

    /**
     * Copies the input field that matches the current search type. For example, a number search
     * with extension "1234" sets the pattern to "1234".
     */
    public void copyOverDialedPatternForGlobalSearch() {
        if (searchType == SEARCH_NUMBER)
            dialedPatternForGlobalSearch = extension;
        else
            dialedPatternForGlobalSearch = spelling;
    }

    /**
     * Sets empty text rather than null. The remote lookup treats empty and null alike.
     */
    public void resetDialedPatternForGlobalSearch() {
        dialedPatternForGlobalSearch = "";
    }

    public ArrayList getSelectedList() {
		return selectedList;
	}
	public void setSelectedList(ArrayList selectedList) {
		this.selectedList = selectedList;
	}

	
	public AesopEntity[] getSearchResults() {
		return searchResults;
	}
	public void setSearchResults(AesopEntity[] searchResults) {
		this.searchResults = searchResults;
	}

	
	public String getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	
	public String getSpelling() {
		return spelling;
	}
	public void setSpelling(String spelling) {
		this.spelling = spelling;
	}

	
	public String getCancelUrl() {
		return cancelUrl;
	}
	public void setCancelUrl(String cancelUrl) {
		this.cancelUrl = cancelUrl;
	}

	
	public String getOkPageName() {
		return okPageName;
	}
	public void setOkPageName(String okPageName) {
		this.okPageName = okPageName;
	}

	
	public String getOkTextKey() {
		return okTextKey;
	}
	public void setOkTextKey(String okTextKey) {
		this.okTextKey = okTextKey;
	}

	
	public int getSearchType() {
		return searchType;
	}
	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	
	public int getPageType() {
		return pageType;
	}
	public void setPageType(int pageType) {
		this.pageType = pageType;
	}

	
	public String getFeedback() {
		return feedback;
	}
	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}
	
	public String getFeedbackOkUrl() {
		return feedbackOkUrl;
	}
	public void setFeedbackOkUrl(String feedbackOkUrl) {
		this.feedbackOkUrl = feedbackOkUrl;
	}
	
	
    public void setStateOfDoingRemoteLookup(boolean isDoingRemoteLookup) {
        this.isDoingRemoteLookup = isDoingRemoteLookup;
    }

    public boolean isDoingRemoteLookup() {
        return isDoingRemoteLookup;
    }
        
    public void setStateOfAddingSelectedUser(boolean isDoingAdding) {
        this.isDoingAdding = isDoingAdding;
    }

    public boolean isDoingAdding() {
        return isDoingAdding;
    }

    /**
     * Holds true only while the current feedback reports too many results.
     */
    public void setFeedbackReasonTooMany(boolean isReturnedTooMany) {
        this.isReturnedTooMany = isReturnedTooMany;
    }

    public boolean isFeedbackReasonTooMany() {
        return isReturnedTooMany;
    }
}
