package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneInput;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneInputItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenuItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.common.VVGatewayDirLookup;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/**
 * This class represents the phone layer for the search page.
 */
public class SearchPhoneLayer extends VVPhoneLayerBase
{
    // page types
    public static final int SEARCH_INPUT   = 0;
    public static final int SEARCH_RESULTS = 1;
    public static final int FEEDBACK       = 2;
   

   private int decisionFlag = 0; // which page is active
   private String feedback;
   private String feedbackOkUrl;
   
   /**
    * Creates the page object for given type. Contains
    * the factory for creating he phone layer object
    * @param pageType  type of page to create
    * @param msgResources  message resources
    */
   public static SearchPhoneLayer createPhoneLayer (int pageType, 
           VVMessageResources msgResources) {
       // The only way to build a layer. pageType reaches the base class as the layer type, while
       // the page drawn is chosen by decisionFlag.
       return new SearchPhoneLayer(pageType, msgResources);
   }

   /**
   * Hidden constructor.
   * @param layerType     type of this layer
   * @param msgResources  message resources
   */
   private SearchPhoneLayer(int layerType, VVMessageResources msgResources)
   {
      super (layerType, msgResources);
   }
   
   /**
    * Sets decision flag.
    * @param entry  flag
    */
   public void setDecisionFlag(int entry) {
       decisionFlag = entry;
   }

   /**
    * Sets the feedback text.
    * @param text   text for feedback
    * @param okUrl  softkey url
    */
   public void setFeedback (String text, String okUrl) {
       // The text may be replaced when drawPageFeedback offers a directory lookup instead.
       feedback = text;
       feedbackOkUrl = okUrl;
   }

   /**
    * Draws the page.
    * @param shForm     form containing data to be displayed
    * @param request    current request
    * @return the page object
    */
   @Override
   public CiscoIPPhoneObject drawPage(ActionForm shForm, HttpServletRequest request,
                                      HttpServletResponse response) {
      SearchForm form = (SearchForm)shForm;
      CiscoIPPhoneObject ret = null;
      // decisionFlag starts at SEARCH_INPUT. A value other than the three page types leaves ret
      // null.
      switch(decisionFlag) {

         case SEARCH_INPUT:                  
            // Each new input page drops the pattern of an earlier search. It is copied again only
            // when a lookup softkey is offered.
            form.resetDialedPatternForGlobalSearch();
            if (form.getSearchType() == SearchForm.SEARCH_NUMBER) {                  
               ret = drawPageAddressByNumber (form, request);
            } else {
               ret = drawPageAddressByName (form, request);
            }
            break;
         case SEARCH_RESULTS:     
            ret = drawPageSearchResults(form, request);
            break;
         case FEEDBACK:      
            ret = drawPageFeedback(form, request);
            break;
      }     
      return ret;
   }

   /**
    * Draws the address entry by number page.
    * @param request    current request
    * @param form       form containing data to be displayed
    * @return the page
    */
   private CiscoIPPhoneObject drawPageAddressByNumber(SearchForm form,
                                                      HttpServletRequest request) {
      CiscoIPPhoneInput ph = new CiscoIPPhoneInput();
      ArrayList inputItems = new ArrayList();
      ArrayList softkeys = new ArrayList();
      CiscoIPPhoneSoftKey key = null;
      CiscoIPPhoneInputItem item = null;

      ph.setTitle (messages.getMessage("searchbe.title"));
      ph.setPrompt (messages.getMessage("login.prompt"));
      ph.setUrl ("/voicemail/searchByName.do?submitType=SEARCH");
  
      item = new CiscoIPPhoneInputItem();
      item.setDisplayName (messages.getMessage("searchbe.number"));
      item.setQueryStringParam ("extension");
      item.setDefaultValue(form.getExtension());
      // "T" makes the phone take a telephone number for the extension, while the name page uses
      // "A" for text.
      item.setInputFlags("T");
      inputItems.add (item);
      ph.setInputItems (inputItems);

      // build the softkeys
      key = new CiscoIPPhoneSoftKey();
      key.setName(messages.getMessage("softkey.submit"));
      // Built-in phone action that sends the input item to the page URL set above.
      key.setUrl("SoftKey:Submit");
      key.setPosition(1);
      softkeys.add(key);

      key = new CiscoIPPhoneSoftKey();
      key.setName(messages.getMessage("softkey.backspace"));
      // &lt;&lt; is the XML-escaped form of <<, the phone's built-in backspace action.
      key.setUrl("SoftKey:&lt;&lt;");
      key.setPosition(2);
      softkeys.add(key);
      
      key = new CiscoIPPhoneSoftKey();
      key.setName(messages.getMessage("softkey.cancel"));
      key.setUrl(form.getCancelUrl());
      key.setPosition(3);
      softkeys.add(key);
         
      key = new CiscoIPPhoneSoftKey();
      key.setName(messages.getMessage("softkey.name"));
      // Switches the same form to name entry; the input page is drawn by the form's searchType.
      key.setUrl("/voicemail/searchByName.do?submitType=NAME");
      key.setPosition(4);
      softkeys.add(key);

      ph.setSoftkeys (softkeys);

      return ph;
   }

   /**
    * Draws the address entry by name page.
    * @param request    current request
    * @param form       form containing data to be displayed
    * @return the page
    */
   private CiscoIPPhoneObject drawPageAddressByName(SearchForm form,
                                                    HttpServletRequest request) {
      CiscoIPPhoneInput ph = new CiscoIPPhoneInput();
      ArrayList inputItems = new ArrayList();
      ArrayList softkeys = new ArrayList();
      CiscoIPPhoneSoftKey key = null;
      CiscoIPPhoneInputItem item = null;

      ph.setTitle (messages.getMessage("searchbn.title"));
      ph.setPrompt (messages.getMessage("login.prompt"));
      ph.setUrl ("/voicemail/searchByName.do?submitType=SEARCH");
  
      item = new CiscoIPPhoneInputItem();
      item.setDisplayName (messages.getMessage("searchbn.name"));
      item.setQueryStringParam ("spelling");
      item.setDefaultValue(form.getSpelling());
      item.setInputFlags("A");
      inputItems.add (item);
      ph.setInputItems (inputItems);

      // build the softkeys
      key = new CiscoIPPhoneSoftKey();
      key.setName(messages.getMessage("softkey.submit"));
      key.setUrl("SoftKey:Submit");
      key.setPosition(1);
      softkeys.add(key);

      key = new CiscoIPPhoneSoftKey();
      key.setName(messages.getMessage("softkey.backspace"));
      key.setUrl("SoftKey:&lt;&lt;");
      key.setPosition(2);
      softkeys.add(key);
      
      key = new CiscoIPPhoneSoftKey();
      key.setName(messages.getMessage("softkey.cancel"));
      key.setUrl(form.getCancelUrl());
      key.setPosition(3);
      softkeys.add(key);
         
      key = new CiscoIPPhoneSoftKey();
      key.setName(messages.getMessage("softkey.number"));
      key.setUrl("/voicemail/searchByName.do?submitType=NUMBER");
      key.setPosition(4);
      softkeys.add(key);

      ph.setSoftkeys (softkeys);

      return ph;
   }


   /**
    * Draws the feedback page.
    * @param request    current request
    * @param form       form containing data to be displayed
    * @return the page object
    */
   private CiscoIPPhoneObject drawPageFeedback(SearchForm form,
                                               HttpServletRequest request) { 
      CiscoIPPhoneText ph = new CiscoIPPhoneText();
      CiscoIPPhoneSoftKey key = null;
      CiscoIPPhoneSoftKey dirLookupKey = null; 
      ArrayList softkeyList = new ArrayList();
      
      ph.setTitle(messages.getMessage("searchresults.title"));
      ph.setPrompt(messages.getMessage("searchresults.prompt"));
      
      // a config value of -1 means directory lookup is unavailable
      if ((form.isDoingAdding() == false) && (VVGatewayDirLookup.getConfig() != -1) && (form.isFeedbackReasonTooMany() == false) && (form.isDoingRemoteLookup() == false)) {
      	// Reached only for a plain miss: lookup is configured, users are not being added, the miss
      	// was not "too many results", and this is not itself the outcome of a remote lookup. The
      	// pattern is copied now because the GLOBAL request carries only submitType, and reset()
      	// will have emptied extension and spelling by then.
      	form.copyOverDialedPatternForGlobalSearch();
        // Replaces the text given to setFeedback, and stays in this layer's feedback field
        // afterwards.
        feedback = messages.getMessage("searchresults.noresults_do_lookup");
        dirLookupKey = new CiscoIPPhoneSoftKey();
        dirLookupKey.setName(messages.getMessage("softkey.dirlookup"));
        dirLookupKey.setUrl("/voicemail/searchByName.do?submitType=GLOBAL");
        // Placement follows position, not list order, so lookup shows second even though it is
        // added before OK.
        dirLookupKey.setPosition(2);
        softkeyList.add(dirLookupKey);
      }
      // These two flags affect only the one feedback page drawn here and are cleared every time it
      // is drawn. The too-many flag is left for its own setter to clear.
      form.setStateOfAddingSelectedUser(false);
      form.setStateOfDoingRemoteLookup(false);

      ph.setText(feedback);
      
      key = new CiscoIPPhoneSoftKey();
      key.setName(messages.getMessage("softkey.ok"));
      // Goes wherever setFeedback pointed, and is null if setFeedback was never called.
      key.setUrl(feedbackOkUrl);
      key.setPosition(1);
      softkeyList.add(key);      
            
      ph.setSoftkeys(softkeyList);
      return ph; 
   }

   /**
    * Draws the search results page.
    * @param request    current request
    * @param form       form containing data to be displayed
    * @return the page
    */
   private CiscoIPPhoneObject drawPageSearchResults(SearchForm form,
                                                    HttpServletRequest request) {
                                                         

      CiscoIPPhoneMenu ph = new CiscoIPPhoneMenu();
      ArrayList menuItems = new ArrayList();
      ArrayList softkeys = new ArrayList();
      CiscoIPPhoneMenuItem item = null;
      CiscoIPPhoneSoftKey  key = null;
      AesopEntity[] sr = form.getSearchResults();

      ph.setTitle (messages.getMessage("searchresults.title"));
      ph.setPrompt (messages.getMessage("searchresults.prompt"));
      
      // sr is never null, since SearchForm swaps null results for an empty array.
      Trace.log_str(Trace.ENT_VMAIL, 2, 0, "drawPageSearchResults() "+sr.length+" instance(s) returned");
      
      for (int i = 0; i < sr.length; i++) {
         item = new CiscoIPPhoneMenuItem();
         
         // An entity whose display name or key cannot be built is printed and left off the menu,
         // so the menu can hold fewer items than sr.length.
         try {
         	String displayName = VoiceMailUtil.getDisplayForAesopEntity(sr[i], messages);
                  	
            item.setName(displayName);         
            // the url should be prefixed with string "QueryStringParam:"
            item.setUrl("QueryStringParam:uniqueId=" + VVGatewayDirLookup.getNormalizedAesopEntityKey(sr[i]));
            // An item is added only once both its name and its key were built. With the
            // QueryStringParam: prefix, the phone appends uniqueId=<normalized key> to the URL of
            // the softkey pressed, so Add sends the chosen entity.
            menuItems.add (item);
         } catch (AesopEntityException e) {
            e.printStackTrace();
         }

      }
            
      ph.setMenuItems (menuItems);
      
      // build the softkeys
      key = new CiscoIPPhoneSoftKey();
      key.setName(messages.getMessage("softkey.add"));
      key.setUrl("/voicemail/searchByName.do?submitType=ADDUSER");
      key.setPosition(1);      
      softkeys.add(key);
	  
	  
      // A number search with any local match gets no lookup key. A name search, or a number search
      // with no match, gets one if lookup is configured and this is not already a remote lookup.
      if ((form.getSearchType() == SearchForm.SEARCH_NUMBER) && (sr.length > 0)) {
        // No directory lookup
        // Cannot do global lookup with number when internal local search returns any matches                   	        
      } else {        
        // a config value of -1 means directory lookup is unavailable
        if ((VVGatewayDirLookup.getConfig() != -1) && (form.isDoingRemoteLookup() == false)) {
          form.copyOverDialedPatternForGlobalSearch();
          key = new CiscoIPPhoneSoftKey();
          key.setName(messages.getMessage("softkey.dirlookup"));
          key.setUrl("/voicemail/searchByName.do?submitType=GLOBAL");
          key.setPosition(2);
          softkeys.add(key);          
        }
      }

      key = new CiscoIPPhoneSoftKey();
      key.setName(messages.getMessage("softkey.back"));
      key.setUrl("/voicemail/searchByName.do");
      key.setPosition(3);
      softkeys.add(key);
      
      ph.setSoftkeys (softkeys);
      return ph;
   }
}
