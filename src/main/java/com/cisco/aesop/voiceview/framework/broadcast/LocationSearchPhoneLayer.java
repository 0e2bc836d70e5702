/*
 * Builds the Cisco IP phone screens for a location search: an input page for searching by number
 * or by name, a menu of search results, and a text page with feedback. drawPage reads the page
 * type from a LocationSearchForm and hands off to one private builder. Each builder fills in a
 * title, a prompt, items and softkeys, using localized strings from the inherited messages field.
 * Its URLs post back to /broadcast/LocationSearch.do with a submitType. The form holds state
 * shared across requests: the input and feedback builders set its adding and remote-lookup flags
 * to false, and the feedback builder may copy the dialed pattern for a global lookup.
 */
package com.cisco.aesop.voiceview.framework.broadcast;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneInput;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneInputItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenuItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.common.VVGatewayDirLookup;
import com.cisco.aesop.voiceview.framework.voicemail.VoiceMailUtil;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/**
 * Draws the pages of the LocationSearch Phone Layer
 */
public class LocationSearchPhoneLayer extends VVPhoneLayerBase
{
    /* Values for page type */
    public static final int SEARCH_INPUT = 0;
    public static final int SEARCH_RESULTS = 1;
    /**
     * These three values are matched in drawPage's switch. Any other page type matches no case, so
     * drawPage returns null.
     */
    public static final int FEEDBACK = 2;

    /**
     * Factory method for creating a phone layer.
     * <p>
     * @param layerType The layerType
     * @param messages The messages object for getting messages from the locale-specific message database.
     *
     * @return A new instance of this layer type.
     */
    public static LocationSearchPhoneLayer createPhoneLayer( int layerType, VVMessageResources messages )
    {
        // The only way to get an instance, since the constructor is private. Both arguments pass
        // unchanged to the base constructor.
        return new LocationSearchPhoneLayer( layerType, messages );
    }

    private LocationSearchPhoneLayer( int layerType, VVMessageResources messages )
    {
        super( layerType, messages );
    }

    /**
     * The cast assumes the Struts action was given a LocationSearchForm; any other form type
     * throws ClassCastException here.
     */
    public CiscoIPPhoneObject drawPage( ActionForm form, HttpServletRequest request, HttpServletResponse response )
    {
        LocationSearchForm f = ( LocationSearchForm )form;
        CiscoIPPhoneObject returnedObject = null;

        /* Draw the page based on the incoming page type */
        switch ( f.getPageType() )
        {
            case SEARCH_INPUT:
                // Flags left over from an earlier add or remote lookup are cleared, and the
                // global-search pattern is reset, before a new search page is shown.
                f.setStateOfAddingSelectedUser( false );
                f.setStateOfDoingRemoteLookup( false );
                f.resetDialedPatternForGlobalSearch();
                // A searchType of 0 selects the number page; any other value, such as 1, selects
                // the name page.
                if ( f.getSearchType() == 0 )
                {
                    returnedObject = drawPageAddressByNumber( f, request );
                }
                else
                {
                    returnedObject = drawPageAddressByName( f, request );
                }
                break;

            case SEARCH_RESULTS:
                returnedObject = drawPageSearchResults( f, request );
                break;

            case FEEDBACK:
                returnedObject = drawPageFeedback( f, request );
                break;

        }

        return returnedObject;
    }

    private CiscoIPPhoneObject drawPageAddressByNumber( LocationSearchForm theForm, HttpServletRequest request )
    {
        CiscoIPPhoneInput inputPage = new CiscoIPPhoneInput();
        ArrayList inputItems = new ArrayList();
        ArrayList softkeys = new ArrayList();

        CiscoIPPhoneInputItem inputItem = null;
        CiscoIPPhoneSoftKey softKey = null;

        inputPage.setTitle( messages.getMessage( "searchbe.title" ) );
        inputPage.setPrompt( messages.getMessage( "login.prompt" ) );
        // On Submit the phone sends the entered digits to this URL as the query parameter named by
        // setQueryStringParam, here extension.
        inputPage.setUrl( "/broadcast/LocationSearch.do?submitType=SEARCHNUMBER" );
        inputItem = new CiscoIPPhoneInputItem();
        inputItem.setDisplayName( messages.getMessage( "searchbe.number" ) );
        inputItem.setQueryStringParam( "extension" );
        // The field is prefilled with the form's current extension, so returning to this page
        // shows the last value entered.
        inputItem.setDefaultValue( theForm.getExtension() );
        // N limits entry to numeric keys, which suits an extension.
        inputItem.setInputFlags( "N" );
        inputItems.add( inputItem );
        inputPage.setInputItems( inputItems );

        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName( messages.getMessage( "softkey.submit" ) );
        // SoftKey:Submit and SoftKey:<< (written XML-escaped) are the phone's built-in submit and
        // backspace actions, not server URLs.
        softKey.setUrl( "SoftKey:Submit" );
        softKey.setPosition( 1 );
        softkeys.add( softKey );

        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName( messages.getMessage( "softkey.backspace" ) );
        softKey.setUrl( "SoftKey:&lt;&lt;" );
        softKey.setPosition( 2 );
        softkeys.add( softKey );

        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName( messages.getMessage( "softkey.cancel" ) );
        softKey.setUrl( theForm.getCancelUrl() );
        softKey.setPosition( 3 );
        softkeys.add( softKey );

        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName( messages.getMessage( "softkey.name" ) );
        // Switches to the name search page; drawPageAddressByName has the matching softkey, which
        // switches back with NUMBER.
        softKey.setUrl( "/broadcast/LocationSearch.do?submitType=NAME" );
        softKey.setPosition( 4 );
        softkeys.add( softKey );

        inputPage.setSoftkeys( softkeys );

        return inputPage;
    }

    private CiscoIPPhoneObject drawPageAddressByName( LocationSearchForm theForm, HttpServletRequest request )
    {
        CiscoIPPhoneInput inputPage = new CiscoIPPhoneInput();
        ArrayList inputItems = new ArrayList();
        ArrayList softkeys = new ArrayList();

        CiscoIPPhoneInputItem inputItem = null;
        CiscoIPPhoneSoftKey softKey = null;

        inputPage.setTitle( messages.getMessage( "searchbn.title" ) );
        inputPage.setPrompt( messages.getMessage( "login.prompt" ) );
        inputPage.setUrl( "/broadcast/LocationSearch.do?submitType=SEARCHNAME" );
        inputItem = new CiscoIPPhoneInputItem();
        inputItem.setDisplayName( messages.getMessage( "searchbn.name" ) );
        inputItem.setQueryStringParam( "spelling" );
        inputItem.setDefaultValue( theForm.getSpelling() );
        // A allows alphanumeric entry, so a name can be spelled on the keypad.
        inputItem.setInputFlags( "A" );
        inputItems.add( inputItem );
        inputPage.setInputItems( inputItems );

        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName( messages.getMessage( "softkey.submit" ) );
        softKey.setUrl( "SoftKey:Submit" );
        softKey.setPosition( 1 );
        softkeys.add( softKey );

        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName( messages.getMessage( "softkey.backspace" ) );
        softKey.setUrl( "SoftKey:&lt;&lt;" );
        softKey.setPosition( 2 );
        softkeys.add( softKey );

        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName( messages.getMessage( "softkey.cancel" ) );
        softKey.setUrl( theForm.getCancelUrl() );
        softKey.setPosition( 3 );
        softkeys.add( softKey );

        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName( messages.getMessage( "softkey.number" ) );
        softKey.setUrl( "/broadcast/LocationSearch.do?submitType=NUMBER" );
        softKey.setPosition( 4 );
        softkeys.add( softKey );

        inputPage.setSoftkeys( softkeys );

        return inputPage;
    }

    /**
     * Shows the form's feedback text with an OK softkey that goes to feedbackOkUrl. When a number
     * search found nothing to act on, it may also offer a directory lookup.
     */
    private CiscoIPPhoneObject drawPageFeedback( LocationSearchForm theForm, HttpServletRequest request )
    {
        CiscoIPPhoneText textPage = new CiscoIPPhoneText();
        ArrayList softkeys = new ArrayList();

        CiscoIPPhoneSoftKey softKey = null;

        textPage.setTitle( messages.getMessage( "searchresults.title" ) );
        textPage.setPrompt( messages.getMessage( "searchresults.prompt" ) );

        // Offer a directory lookup softkey when directory lookup is enabled, unless a user is being added,
        // too many results were found, or a remote lookup is already in progress.
        if ( theForm.isDoingAdding() == false &&
             theForm.getSearchType() == 0 &&
             VVGatewayDirLookup.getConfig() != -1 &&
             theForm.isFeedbackReasonTooMany() == false &&
             theForm.isDoingRemoteLookup() == false )
        {
            // The GLOBAL request needs the dialed pattern in the form. The feedback text is
            // replaced so the screen invites the lookup, and the softkey takes position 2 because
            // OK is added later at position 1.
            theForm.copyOverDialedPatternForGlobalSearch();
            theForm.setFeedback( messages.getMessage( "searchresults.noresults_do_lookup" ) );
            softKey = new CiscoIPPhoneSoftKey();
            softKey.setName( messages.getMessage( "softkey.dirlookup" ) );
            softKey.setUrl( "/broadcast/LocationSearch.do?submitType=GLOBAL" );
            softKey.setPosition( 2 );
            softkeys.add( softKey );
        }

        // Make sure we're not carrying around state that is no longer valid.
        theForm.setStateOfAddingSelectedUser( false );
        // These flags are cleared only after the condition above has read them. Clearing them
        // earlier would make isDoingAdding and isDoingRemoteLookup always false, so the lookup
        // softkey would appear during an add or a lookup already in progress.
        theForm.setStateOfDoingRemoteLookup( false );

        /* Set up the text to be displayed in the textbox */
        textPage.setText( theForm.getFeedback() );

        /* Set up the ok softkey */
        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName( messages.getMessage( "softkey.ok" ) );
        // The form's feedbackOkUrl decides where OK leads, so the action that set the feedback
        // also picks the next page.
        softKey.setUrl( theForm.getFeedbackOkUrl() );
        softKey.setPosition( 1 );
        softkeys.add( softKey );

        textPage.setSoftkeys( softkeys );

        return textPage;
    }



    /**
     * Builds one menu item per entity in the form's search results. An empty array gives a menu
     * with no items but still shows the Add and Back softkeys.
     */
    private CiscoIPPhoneObject drawPageSearchResults( LocationSearchForm theForm, HttpServletRequest request )
    {
        CiscoIPPhoneMenu menuPage = null;
        CiscoIPPhoneMenuItem menuItem = null;
        CiscoIPPhoneSoftKey softKey = null;
        ArrayList menuItems = new ArrayList();
        ArrayList softKeys = new ArrayList();
        AesopEntity[] searchResults = null;
        menuPage = new CiscoIPPhoneMenu();
        searchResults = theForm.getSearchResults();
        menuPage.setTitle( messages.getMessage( "searchresults.title" ) );
        menuPage.setPrompt( messages.getMessage( "searchresults.prompt" ) );
        for ( int i = 0; i < searchResults.length; i++ )
        {
            menuItem = new CiscoIPPhoneMenuItem();
            try
            {
                menuItem.setName( VoiceMailUtil.getDisplayForAesopEntity( searchResults[ i ], messages ) );
                // On the phone, a QueryStringParam menu URL is appended to the softkey URL pressed
                // while that item is highlighted. Pressing Add therefore posts ADDUSER together
                // with the uniqueId of the chosen entity.
                menuItem.setUrl( "QueryStringParam:uniqueId=" + VVGatewayDirLookup.getNormalizedAesopEntityKey( searchResults[ i ] ) );
                // An item is added only after both the name and the URL are computed. An entity
                // that throws is left out and the rest still show, so menu positions can then
                // differ from positions in searchResults.
                menuItems.add( menuItem );
            }
            catch ( AesopEntityException aee )
            {
                // Skip the menu item for this result
                aee.printStackTrace();
            }
        }
        menuPage.setMenuItems( menuItems );
        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName( messages.getMessage( "softkey.add" ) );
        softKey.setUrl( "/broadcast/LocationSearch.do?submitType=ADDUSER" );
        softKey.setPosition( 1 );
        softKeys.add( softKey );

        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName( messages.getMessage( "softkey.back" ) );
        softKey.setUrl( "/broadcast/LocationSearch.do?submitType=BACK" );
        // Back takes position 3, so position 2 stays empty on this page.
        softKey.setPosition( 3 );
        softKeys.add( softKey );

        menuPage.setSoftkeys( softKeys );

        return menuPage;
    }
}
