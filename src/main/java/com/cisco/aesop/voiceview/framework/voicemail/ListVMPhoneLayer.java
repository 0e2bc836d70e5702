package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneIconMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenuItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voiceview.core.VVUtil;
import com.cisco.aesop.voiceview.core.VoiceMailMessage;
import com.cisco.aesop.voiceview.core.VoiceMailUser;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/**
 * This is the VoiceView controller component for the voicemail list pages. It displays the
 * list of messages as well as the pages for choosing the sort order and the type of messages
 * to list.
 */
public class ListVMPhoneLayer extends VVPhoneLayerBase
{
    //the types of pages can be displayed
    public static final int NORMAL_LIST = 0;
    /**
     * SIMPLE_FEEDBACK is also the only layer for which createPhoneLayer returns the
     * ListVM797xPhoneLayer subclass.
     */
    public static final int SIMPLE_FEEDBACK = 1;
    public static final int CHOOSE_SORT = 2;
    public static final int LIST_TYPE = 3;

    /**
     * Factory method to create an instance of this phone layer
     *
     * @param layer a constant specifying which layer to create
     * @param resources the localized string resources
     *
     * @return the new phone layer instance
     */
    public static ListVMPhoneLayer createPhoneLayer (int layer, VVMessageResources resources)
        {
        // The subclass choice rests only on the layer value: SIMPLE_FEEDBACK gets
        // ListVM797xPhoneLayer and every other value gets this class. The phone model is not
        // consulted here.
        ListVMPhoneLayer phoneLayer;

        //if we have a 797x phone, always use the specialized methods for drawing those, which are
        //in a different class
        if (layer == ListVMPhoneLayer.SIMPLE_FEEDBACK)
            phoneLayer = new ListVM797xPhoneLayer (layer, resources);
        else
            phoneLayer = new ListVMPhoneLayer (layer,resources);

        return phoneLayer;
        }

    /**
     * Constructor for this phone layer
     *
     * @param layer this can be any of the phone page types defined by constants
     * @param resources localized messages source
     */
    protected ListVMPhoneLayer (int layer, VVMessageResources resources)
        {
        super (layer,resources);
        }

    /**
     * Remember which type of page to display for drawPage. This flag determines what type of
     * page is drawn by drawPage().
     *
     * @param flag This value should be one of the constants above.
     */
    public void setDecisionFlag (int flag)
        {
        // The flag is not checked. A value other than the four constants matches no case in
        // drawPage, which then returns null.
        decisionFlag = flag;
        }

    /**
     * Remember feedback text string to display for page. This only needs to be set if the
     * decision flag is 1.
     *
     * @param feedback the text shown on the feedback page
     */
    public void setFeedback (String feedback)
        {
        // Only drawPageSimpleFeedback reads this. It stays null until set, and the text page then
        // gets a null text.
        this.feedback = feedback;
        }

    /**
     * Implementation of base class method. This shouldn't be overridden by subclasses.
     *
     * @param form Form bean containing the action being implemented
     * @param request The HTTP Request we are processing
     * @param response The HTTP Response we are processing
     */
    public CiscoIPPhoneObject drawPage (ActionForm form, HttpServletRequest request,
                                        HttpServletResponse response)
        {
        // This stays null when decisionFlag matches no case.
        CiscoIPPhoneObject phoneObject = null;
        //draw a page, depending on the type specified by the decision flag
        switch (decisionFlag)
            {
            // Every branch casts the form, so the form passed in must be a VoiceMailForm or the
            // cast throws ClassCastException.
            case NORMAL_LIST:
                phoneObject = drawPageNormalList ((VoiceMailForm) form, request);
                break;
            case SIMPLE_FEEDBACK:
                phoneObject = drawPageSimpleFeedback ((VoiceMailForm) form, request);
                break;
            case CHOOSE_SORT:
                phoneObject = drawPageChooseSort ((VoiceMailForm) form, request);
                break;
            case LIST_TYPE:
                phoneObject = drawPageListType ((VoiceMailForm) form, request);
                break;
            }

        return phoneObject;
        }

    /**
     * Draws the page displaying the current list of messages.
     *
     * @param form Form bean containing the action being implemented
     * @param request The HTTP Request we are processing
     *
     * @return The phone page to display to the user
     */
    public CiscoIPPhoneObject drawPageNormalList (VoiceMailForm form, HttpServletRequest request)
        {
        // The helper is protected and takes the menu object as a parameter, so a subclass can pass
        // in a menu it created itself.
        return drawPageNormalListHelper (form, new CiscoIPPhoneIconMenu ());
        }

    /**
     * This builds a page displaying the current list of messages. See drawPageNormalList for more
     * details and help on this method.
     *
     * @param form Form bean containing the action being implemented
     * @param iconMenu the page object being filled in
     *
     * @return the page to display
     */
    protected CiscoIPPhoneObject drawPageNormalListHelper (VoiceMailForm form,
                                                           CiscoIPPhoneIconMenu iconMenu)
        {
        ArrayList items = new ArrayList();
        ArrayList softkeys = new ArrayList();
        ArrayList displayVoicemails = form.getDisplayVoicemails();
        VoiceMailMessage vmm;
        CiscoIPPhoneMenuItem item;
        CiscoIPPhoneSoftKey softkey;

        // The page count goes in the title only when there is more than one page. For page 2 of 3,
        // "2" and "3" are passed as message arguments after the plain title.
        if (form.getMaxPages() > 1)
            iconMenu.setTitle (messages.getMessage ("listvm.title") + " " +
                messages.getMessage ("listvm.page", "" + form.getPageNumber(),
                                     "" + form.getMaxPages()));
        else
            iconMenu.setTitle (messages.getMessage ("listvm.title"));
        iconMenu.setPrompt ("");

        // An empty display list still yields a menu with no items and the full set of softkeys.
        for (int i=0; i<displayVoicemails.size(); i++)
            {
            //get the data for the message to display
            vmm = (VoiceMailMessage) displayVoicemails.get (i);
            VoiceMailUser user = vmm.getUser ();

            item = new CiscoIPPhoneMenuItem ();
            StringBuffer display = new StringBuffer (64);
            //users of type 128 are shown by location and extension only
            if (user.getType () == 128)
                {
                // The location line is used only if at least one of the three location fields is
                // non-null. Otherwise only the extension is shown.
                if (((user.getLocationNumber () == null) && (user.getLocationAbbr () == null)) &&
                        (user.getLocationName () == null))
                    {
                    String secondLine = messages.getMessage ("listvm.extn.colon") + " " +
                            user.getExtension ();
                    display.append (VVUtil.organizeNameAndNumber (null, secondLine, null,
                            23));
                    }
                else
                    {
                    String locationAbbr = user.getLocationAbbr ();
                    // An empty or null abbreviation falls back to the location number.
                    if (locationAbbr == null || locationAbbr.length () == 0)
                        locationAbbr = user.getLocationNumber ();

                    String secondLine = messages.getMessage ("listvm.loc.colon") +
                        " " + locationAbbr + " " + messages.getMessage ("listvm.extn.colon") + " " +
                        user.getExtension ();
                    display.append (VVUtil.organizeNameAndNumber (null, secondLine,
                          null, 23));
                    }
                }
            else
                display.append (VVUtil.organizeNameAndNumber (user.getFirstname
                    (), user.getLastname (), user.getExtension (), 23));
            // The newline puts the message time on a second line below the name or extension.
            display.append ("\n");

            //set the icon based on the msg status, urgent, private, etc...
            if (vmm.getMessage ().getStatus () == 1)
                {
                // The combined urgent-and-private test must come first, because each later branch
                // checks only one flag and would take index 1 or 2 before index 3 was reached.
                if (vmm.isUrgent () && vmm.getMessage ().isPrivate ())
                    item.setIconIndex (3);  //new, urgent, private
                else if (vmm.isUrgent ())
                    item.setIconIndex (1);  //new, urgent
                else if (vmm.getMessage ().isPrivate ())
                    item.setIconIndex (2);  //new, private
                else
                    item.setIconIndex (0);  //new
                }
            else if (vmm.getMessage ().getStatus () == 3)
                item.setIconIndex (5);  //deleted
            else
                item.setIconIndex (4);  //saved
            // Every row ends with the time text, whichever name branch was taken.
            display.append (vmm.getMsgTimeDisplay ());

            //set the name and title
            item.setName (display.toString ());

            //set the url for the phone to post to
            item.setUrl ("QueryStringParam:sequenceNumber=" + vmm.getSeqNo());

            //add the item to the list
            items.add (item);
            }

        //The menu items are complete
        iconMenu.setMenuItems (items);

        // Select posts the size of the whole filtered list as maxMails, not the size of the
        // current page. The ampersand is written as the XML entity &amp;.
        softkey = new CiscoIPPhoneSoftKey ();
        softkey.setName (messages.getMessage ("softkey.select"));
        softkey.setUrl ("/voicemail/playvm.do?submitType=RECONFIGURE&amp;maxMails=" +
            form.getFilteredVoicemailsSize());
        softkey.setPosition (1);
        softkeys.add (softkey);

        //add next page softkey
        if (form.getMaxPages() > 1)
            {
            // Next and previous page keys exist only when there is more than one page. Positions 2
            // and 4 are then left empty while the other keys keep their fixed positions.
            softkey = new CiscoIPPhoneSoftKey ();
            softkey.setName (messages.getMessage ("softkey.nextpage"));
            softkey.setUrl ("/voicemail/vmList.do?submitType=NEXTPAGE");
            softkey.setPosition (2);
            softkeys.add (softkey);
            }

        //home softkey
        softkey = new CiscoIPPhoneSoftKey ();
        softkey.setName (messages.getMessage ("softkey.home"));
        // Home goes to whatever URL the form holds for returning to the inbox.
        softkey.setUrl (form.getInboxReturnURL());
        softkey.setPosition (3);
        softkeys.add (softkey);

        //add previous page softkey
        if (form.getMaxPages() > 1)
            {
            softkey = new CiscoIPPhoneSoftKey ();
            softkey.setName (messages.getMessage ("softkey.prevpage"));
            softkey.setUrl ("/voicemail/vmList.do?submitType=PREVPAGE");
            softkey.setPosition (4);
            softkeys.add (softkey);
            }

        // Sort and List lead to the two chooser pages drawn by drawPageChooseSort and
        // drawPageListType.
        softkey = new CiscoIPPhoneSoftKey ();
        softkey.setName (messages.getMessage ("softkey.sort"));
        softkey.setUrl ("/voicemail/vmList.do?submitType=CHOOSESORT");
        softkey.setPosition (5);
        softkeys.add (softkey);

        softkey = new CiscoIPPhoneSoftKey ();
        softkey.setName (messages.getMessage ("softkey.list"));
        softkey.setUrl ("/voicemail/vmList.do?submitType=CHOOSELISTTYPE");
        softkey.setPosition (6);
        softkeys.add (softkey);

        //the softkeys are complete
        iconMenu.setSoftkeys (softkeys);

        //return the page to be displayed
        return iconMenu;
        }

    /**
     * Draw a generic page with some text and a Back softkey.
     *
     * @param form Form bean containing the action being implemented
     * @param request The HTTP Request we are processing
     *
     * @return The phone page to display to the user
     */
    public CiscoIPPhoneObject drawPageSimpleFeedback (VoiceMailForm form, HttpServletRequest request)
        {
        CiscoIPPhoneText textObj = new CiscoIPPhoneText ();
        CiscoIPPhoneSoftKey softkey = null;
        ArrayList softkeys = new ArrayList ();

        //set the title, prompt, text, and softkeys
        textObj.setTitle (VoiceMailUtil.getHomePageTitle (form.getMailboxType(),
                form.getMailboxName(), form.getMailboxNumber(), messages));
        textObj.setPrompt ("");
        // The text is the value last given to setFeedback.
        textObj.setText (feedback);

        //back softkey
        softkey = new CiscoIPPhoneSoftKey ();
        softkey.setName (messages.getMessage ("softkey.back"));
        // The Back target comes from the form, so the action that sets up this page must also set
        // the feedback URL.
        softkey.setUrl (form.getFeedbackURL());
        softkey.setPosition (3);
        softkeys.add (softkey);
        textObj.setSoftkeys (softkeys);

        return textObj;
        }

    /**
     * Draw a page to select the sort criteria for the voicemail messages
     *
     * @param form Form bean containing the action being implemented
     * @param request The HTTP Request we are processing
     *
     * @return The phone page to display to the user
     */
    public CiscoIPPhoneObject drawPageChooseSort (VoiceMailForm form, HttpServletRequest request)
        {
        // This is a plain menu with no icons. Items appear in the order they are added.
        CiscoIPPhoneMenu menu = new CiscoIPPhoneMenu ();
        ArrayList items = new ArrayList ();
        ArrayList softkeys = new ArrayList ();
        CiscoIPPhoneMenuItem item = null;
        CiscoIPPhoneSoftKey softkey = null;

        //set page stuff
        menu.setTitle (messages.getMessage ("listvm.sort.title"));
        menu.setPrompt ("");

        //sort by date item
        item = new CiscoIPPhoneMenuItem ();
        item.setName (messages.getMessage ("listvm.sort.date"));
        item.setUrl ("/voicemail/vmList.do?submitType=SORTDATE");
        items.add (item);

        //sort by read item, labelled with the priority text
        item = new CiscoIPPhoneMenuItem ();
        item.setName (messages.getMessage ("listvm.sort.priority"));
        item.setUrl ("/voicemail/vmList.do?submitType=SORTREAD");
        items.add (item);

        //sort by name item
        item = new CiscoIPPhoneMenuItem ();
        item.setName (messages.getMessage ("listvm.sort.name"));
        item.setUrl ("/voicemail/vmList.do?submitType=SORTNAME");
        items.add (item);

        //sort by number item
        item = new CiscoIPPhoneMenuItem ();
        item.setName (messages.getMessage ("listvm.sort.number"));
        item.setUrl ("/voicemail/vmList.do?submitType=SORTNUM");
        items.add (item);

        //all of the menu items are complete
        menu.setMenuItems (items);

        softkey = new CiscoIPPhoneSoftKey ();
        softkey.setName (messages.getMessage ("softkey.select"));
        // This uses the phone's own Select action, which follows the URL of the highlighted menu
        // item.
        softkey.setUrl ("SoftKey:Select");
        softkey.setPosition (1);
        softkeys.add (softkey);

        softkey = new CiscoIPPhoneSoftKey ();
        softkey.setName (messages.getMessage ("softkey.back"));
        // Back posts CANCELCHOOSESORT instead of returning straight to the list.
        softkey.setUrl ("/voicemail/vmList.do?submitType=CANCELCHOOSESORT");
        softkey.setPosition (3);
        softkeys.add (softkey);

        menu.setSoftkeys (softkeys);

        //send the menu object to the phone
        return menu;
        }

    /**
     * Draw a page to select the type of voicemail messages to display
     *
     * @param form Form bean containing the action being implemented
     * @param request The HTTP Request we are processing
     *
     * @return The phone page to display to the user
     */
    public CiscoIPPhoneObject drawPageListType (VoiceMailForm form, HttpServletRequest request)
        {
        CiscoIPPhoneMenu menu = new CiscoIPPhoneMenu ();
        ArrayList items = new ArrayList ();
        ArrayList softkeys = new ArrayList ();
        CiscoIPPhoneMenuItem item = null;
        CiscoIPPhoneSoftKey softkey = null;

        //set page stuff
        menu.setTitle (messages.getMessage ("listvm.summ.title"));
        menu.setPrompt ("");

        //list new messages item
        item = new CiscoIPPhoneMenuItem ();
        // Each item posts its own submitType to vmList.do. The order added here is the order
        // shown.
        item.setName (messages.getMessage ("listvm.summ.new"));
        item.setUrl ("/voicemail/vmList.do?submitType=LISTTYPENEW");
        items.add (item);

        //list urgent messages item
        item = new CiscoIPPhoneMenuItem ();
        item.setName (messages.getMessage ("listvm.summ.urgent"));
        item.setUrl ("/voicemail/vmList.do?submitType=LISTTYPEURGENT");
        items.add (item);

        //list saved messages item
        item = new CiscoIPPhoneMenuItem ();
        item.setName (messages.getMessage ("listvm.summ.saved"));
        item.setUrl ("/voicemail/vmList.do?submitType=LISTTYPESAVED");
        items.add (item);

        //list deleted messages item
        item = new CiscoIPPhoneMenuItem ();
        item.setName (messages.getMessage ("listvm.summ.deleted"));
        item.setUrl ("/voicemail/vmList.do?submitType=LISTTYPEDELETED");
        items.add (item);

        //list all messages item
        item = new CiscoIPPhoneMenuItem ();
        item.setName (messages.getMessage ("listvm.summ.all"));
        item.setUrl ("/voicemail/vmList.do?submitType=LISTTYPEALL");
        items.add (item);

        //all of the menu items are complete
        menu.setMenuItems (items);

        softkey = new CiscoIPPhoneSoftKey ();
        softkey.setName (messages.getMessage ("softkey.select"));
        // The same built-in Select action as on the sort page.
        softkey.setUrl ("SoftKey:Select");
        softkey.setPosition (1);
        softkeys.add (softkey);

        softkey = new CiscoIPPhoneSoftKey ();
        softkey.setName (messages.getMessage ("softkey.back"));
        softkey.setUrl ("/voicemail/vmList.do?submitType=CANCELLISTTYPE");
        softkey.setPosition (3);
        softkeys.add (softkey);

        menu.setSoftkeys (softkeys);

        //send the menu object to the phone
        return menu;
        }

    //fields to record state
    private int decisionFlag = NORMAL_LIST;

    //fields of displayed info if necessary
    private String feedback;
    }
