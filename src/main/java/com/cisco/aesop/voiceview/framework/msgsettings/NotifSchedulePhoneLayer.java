package com.cisco.aesop.voiceview.framework.msgsettings;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenuItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.voicemail.VoiceMailUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/**
 * Phone layer for the notif schedule configuration task. 
 */
public class NotifSchedulePhoneLayer extends VVPhoneLayerBase {
    /**
     * Constructor 
     */
    private NotifSchedulePhoneLayer( int phoneType, VVMessageResources messages )
    {
        super( phoneType, messages );
    } // end ctor
    
    /**
     * Create a phone layer for the given phone type 
     */
    static public NotifSchedulePhoneLayer createPhoneLayer( int phoneType, VVMessageResources messages )
    {
        return new NotifSchedulePhoneLayer( phoneType, messages );
    } // end createPhoneLayer()

    /**
     * Dispatches on the form's page type, 0 through 7. Any other value draws nothing, and the
     * method returns null.
     */
    public CiscoIPPhoneObject drawPage( ActionForm inForm, HttpServletRequest request, HttpServletResponse response ) {
        CiscoIPPhoneObject page = null;
        NotifForm form = ( NotifForm )inForm;

        //  call the appropriate routine to handle each page type
        //  here...
        switch ( form.getPageType() ) {
            case 0:     // schedule menu
                page = drawPageScheduleMenu( form, request, response );
                break;

            case 1:     // enable menu
                page = drawPageEnableMenu( form, request, response );
                break;

            case 2:     // select day
                page = drawPageSelectDay( form, request, response );
                break;

            // The start and end hour pickers share one drawer. Their prompt and Back target come
            // from the form, so the form alone tells the two apart.
            case 3:     // select start hour
            case 5:     // select end hour
                page = drawPageSelectHour( form, request );
                break;

            // The start and end minute pickers are shared the same way as the hour pickers.
            case 4:     // select start minute
            case 6:     // select end minute
                page = drawPageSelectMinute( form, request );
                break;

            case 7:     // show status
                page = drawPageShowStatus( form, request );
                break;

            // An unknown page type leaves page null.
            default:
                break;
        }

        return( page );
    }
    
    //  Draw the Schedule menu page.
    public CiscoIPPhoneObject drawPageScheduleMenu( ActionForm inForm, HttpServletRequest request, 
                                                      HttpServletResponse response )
    {
        //  get all the pieces we need to draw the page from the
        //  webApp and use them to create the objects we need...
        CiscoIPPhoneMenu deviceMenu = new CiscoIPPhoneMenu();
        ArrayList items = new ArrayList();
        CiscoIPPhoneMenuItem item = null;
        ArrayList softs = new ArrayList();
        CiscoIPPhoneSoftKey soft = null;

        //  Set the page title and prompt...
        String topHeading = messages.getMessage( "notifs.schedule" );
        deviceMenu.setTitle( topHeading );
        String topPrompt = "";
        deviceMenu.setPrompt( topPrompt );

        //  create a menu item to view the existing schedule
        item = new CiscoIPPhoneMenuItem();
        item.setName( messages.getMessage( "notifs.sched.view" ) );
        // RECONFIGURE is the only submit type on which NotifViewDayAction resets the form to day 0
        // before the schedule is drawn.
        item.setUrl( "/msgsettings/NotifViewDay.do?submitType=RECONFIGURE" );
        items.add( item );

        //  create a menu item to edit the sched for a specific day of week
        item = new CiscoIPPhoneMenuItem();
        item.setName( messages.getMessage( "notifs.sched.edit.select" ) );
        // SELECTDAY goes through the day picker before editing. SELECTALL below skips the picker
        // and edits all days of the week.
        item.setUrl( "/msgsettings/NotifSchedule.do?submitType=SELECTDAY" );
        items.add( item );

        //  create a menu item to edit the sched for all days of week
        item = new CiscoIPPhoneMenuItem();
        item.setName( messages.getMessage( "notifs.sched.edit.all" ) );
        item.setUrl( "/msgsettings/NotifSchedule.do?submitType=SELECTALL" );
        items.add( item );

        //  add all the items to the menu
        deviceMenu.setMenuItems( items );


        //  now set up the softkeys
        //  create a softkey to go select an item
        soft = new CiscoIPPhoneSoftKey();
        soft.setName( messages.getMessage( "softkey.select" ) );
        // "SoftKey:Select" is handled on the phone: it opens the URL of the highlighted menu item,
        // not a URL on this server.
        soft.setUrl( "SoftKey:Select" );
        // Select is at position 1 and Back at position 3 on every menu page of this layer.
        soft.setPosition( 1 );
        softs.add( soft );

        //  create the softkey to go back to the previous menu
        soft = new CiscoIPPhoneSoftKey();
        soft.setName( messages.getMessage( "softkey.back" ) );
        // Back on this top schedule page leaves for the device menu. The other schedule pages send
        // GOTOMAINMENU instead.
        soft.setUrl( "/msgsettings/DeviceMenu.do" );
        soft.setPosition( 3 );
        softs.add( soft );

        //  set the list of softkeys for the menu
        deviceMenu.setSoftkeys( softs );

        return( deviceMenu );
    } // end drawPageScheduleMenu()


    //  Draw the Enable/Disable menu page.
    public CiscoIPPhoneObject drawPageEnableMenu( ActionForm inForm, HttpServletRequest request, 
                                                      HttpServletResponse response )
    {
        //  get all the pieces we need to draw the page from the
        //  webApp and use them to create the objects we need...
        CiscoIPPhoneMenu deviceMenu = new CiscoIPPhoneMenu();
        ArrayList items = new ArrayList();
        CiscoIPPhoneMenuItem item = null;
        ArrayList softs = new ArrayList();
        CiscoIPPhoneSoftKey soft = null;

        //  Set the page title and prompt...
        String topHeading = messages.getMessage( "notifs.schedule" );
        deviceMenu.setTitle( topHeading );
        String topPrompt = "";
        deviceMenu.setPrompt( topPrompt );

        //  create the items for the sched enable menu
        item = new CiscoIPPhoneMenuItem();
        item.setName( messages.getMessage( "notifs.sched.enable" ) );
        // The four entries differ only in submitType, and none carries a day parameter.
        item.setUrl( "/msgsettings/NotifSchedule.do?submitType=ENABLEYES" );
        items.add( item );

        item = new CiscoIPPhoneMenuItem();
        item.setName( messages.getMessage( "notifs.sched.disable" ) );
        item.setUrl( "/msgsettings/NotifSchedule.do?submitType=ENABLENO" );
        items.add( item );

        item = new CiscoIPPhoneMenuItem();
        item.setName( messages.getMessage( "notifs.sched.enable.day" ) );
        item.setUrl( "/msgsettings/NotifSchedule.do?submitType=ENABLEYESDAY" );
        items.add( item );

        item = new CiscoIPPhoneMenuItem();
        item.setName( messages.getMessage( "notifs.sched.disable.day" ) );
        item.setUrl( "/msgsettings/NotifSchedule.do?submitType=ENABLENODAY" );
        items.add( item );

        deviceMenu.setMenuItems( items );



        //  create the softkey(s) for this page
        soft = new CiscoIPPhoneSoftKey();
        soft.setName( messages.getMessage( "softkey.select" ) );
        soft.setUrl( "SoftKey:Select" );
        soft.setPosition( 1 );
        softs.add( soft );

        soft = new CiscoIPPhoneSoftKey();
        soft.setName( messages.getMessage( "softkey.back" ) );
        // Back is routed through NotifSchedule.do with GOTOMAINMENU, not to a fixed page URL.
        soft.setUrl( "/msgsettings/NotifSchedule.do?submitType=GOTOMAINMENU" );
        soft.setPosition( 3 );
        softs.add( soft );

        deviceMenu.setSoftkeys( softs );

        return( deviceMenu );
    } // end drawPageEnableMenu()


    //  Draw the Select-Day menu page.
    public CiscoIPPhoneObject drawPageSelectDay( ActionForm inForm, HttpServletRequest request, 
                                                      HttpServletResponse response )
    {
        //  get all the pieces we need to draw the page from the
        //  webApp and use them to create the objects we need...
        CiscoIPPhoneMenu daySelectMenu = new CiscoIPPhoneMenu();
        ArrayList items = new ArrayList();
        CiscoIPPhoneMenuItem item = null;
        ArrayList softs = new ArrayList();
        CiscoIPPhoneSoftKey soft = null;

        //  Set the page title and prompt...
        String topHeading = messages.getMessage( "notifs.schedule" );
        daySelectMenu.setTitle( topHeading );
        String topPrompt = "";
        daySelectMenu.setPrompt( topPrompt );

        //  create one item for each day of the week
        item = new CiscoIPPhoneMenuItem();
        item.setName( messages.getMessage( "week.sun" ) );
        // Day codes run from 0 = Sunday to 6 = Saturday. This matches the order of the schedule
        // array read in NotifViewDayPhoneLayer. Parameters are joined with the entity &amp; rather
        // than a bare ampersand, and any new multi-parameter URL here should do the same.
        item.setUrl( "/msgsettings/NotifSchedule.do?submitType=DOWSELECT&amp;day=0" );
        items.add( item );

        item = new CiscoIPPhoneMenuItem();
        item.setName( messages.getMessage( "week.mon" ) );
        item.setUrl( "/msgsettings/NotifSchedule.do?submitType=DOWSELECT&amp;day=1" );
        items.add( item );

        item = new CiscoIPPhoneMenuItem();
        item.setName( messages.getMessage( "week.tue" ) );
        item.setUrl( "/msgsettings/NotifSchedule.do?submitType=DOWSELECT&amp;day=2" );
        items.add( item );

        item = new CiscoIPPhoneMenuItem();
        item.setName( messages.getMessage( "week.wed" ) );
        item.setUrl( "/msgsettings/NotifSchedule.do?submitType=DOWSELECT&amp;day=3" );
        items.add( item );

        item = new CiscoIPPhoneMenuItem();
        item.setName( messages.getMessage( "week.thu" ) );
        item.setUrl( "/msgsettings/NotifSchedule.do?submitType=DOWSELECT&amp;day=4" );
        items.add( item );

        item = new CiscoIPPhoneMenuItem();
        item.setName( messages.getMessage( "week.fri" ) );
        item.setUrl( "/msgsettings/NotifSchedule.do?submitType=DOWSELECT&amp;day=5" );
        items.add( item );

        item = new CiscoIPPhoneMenuItem();
        item.setName( messages.getMessage( "week.sat" ) );
        item.setUrl( "/msgsettings/NotifSchedule.do?submitType=DOWSELECT&amp;day=6" );
        items.add( item );

        daySelectMenu.setMenuItems( items );


        //  create the softkey(s) for this page
        soft = new CiscoIPPhoneSoftKey();
        soft.setName( messages.getMessage( "softkey.select" ) );
        soft.setUrl( "SoftKey:Select" );
        soft.setPosition( 1 );
        softs.add( soft );

        soft = new CiscoIPPhoneSoftKey();
        soft.setName( messages.getMessage( "softkey.back" ) );
        soft.setUrl( "/msgsettings/NotifSchedule.do?submitType=GOTOMAINMENU" );
        soft.setPosition( 3 );
        softs.add( soft );

        daySelectMenu.setSoftkeys( softs );

        return( daySelectMenu );
    } // end drawPageSelectDay()

    /** 
     *  Draw the hour-selection menu page.
     */
    private CiscoIPPhoneObject drawPageSelectHour( NotifForm form, HttpServletRequest request )
    {
        CiscoIPPhoneMenu hourMenu = new CiscoIPPhoneMenu();
        ArrayList items = new ArrayList();
        CiscoIPPhoneMenuItem item = null;
        ArrayList softs = new ArrayList();
        CiscoIPPhoneSoftKey soft = null;
        
        //  Date & Calendar objects needed to construct a menu that
        //  displays times of the day in a pleasing format; the menu
        //  runs from 1:00 through midnight, and each URL submits the
        //  hour shown.
        DateFormat df = VoiceMailUtil.getDateFormatObject( messages.getLocale(), true );
        Calendar cal = Calendar.getInstance();
        // Minute is fixed at 0 so every label shows a whole hour.
        cal.set( cal.MINUTE, 0 );
        
        //  Set the page title and prompt...
        String topHeading = messages.getMessage( "notifs.schedule" );
        hourMenu.setTitle( topHeading );
        String topPrompt = form.getDaypickPrompt();
        hourMenu.setPrompt( topPrompt );

        //  create 24 items for this page (one for each hour of the day)
        for ( int i = 0; i < 24; i++ ) {
            // Worked values: i = 0 gives 1 (1:00), i = 22 gives 23 and i = 23 gives 0, so midnight
            // is the last entry. The URL submits this 24-hour value, not the list position.
            int pageCal = ( i + 1 ) % 24;
            cal.set( cal.HOUR_OF_DAY, pageCal );

            item = new CiscoIPPhoneMenuItem();
            String label = ".   " + df.format( cal.getTime() );
            item.setName( label );
            item.setUrl( "/msgsettings/NotifSchedule.do?submitType=HOURSELECTED&amp;hour=" + pageCal );
            items.add( item );
        } // end for()

        hourMenu.setMenuItems( items );


        //  show a select and a back softkey
        soft = new CiscoIPPhoneSoftKey();
        soft.setName(     messages.getMessage( "softkey.select" ) );
        soft.setUrl(      "SoftKey:Select" );
        soft.setPosition( 1 );
        softs.add( soft );

        soft = new CiscoIPPhoneSoftKey();
        soft.setName(     messages.getMessage( "softkey.back" ) );
        // The Back target comes from the form, so the same page can return into either the
        // start-time or the end-time flow.
        soft.setUrl(      form.getDaypickBackURL() );
        soft.setPosition( 3 );
        softs.add( soft );

        hourMenu.setSoftkeys( softs );

        return( hourMenu );
    } // end drawPageSelectHour()
    
    /** 
     *  Draw the minute-selection menu page.
     */
    private CiscoIPPhoneObject drawPageSelectMinute( NotifForm form, HttpServletRequest request )
    {
        CiscoIPPhoneMenu minMenu = new CiscoIPPhoneMenu();
        ArrayList items = new ArrayList();
        CiscoIPPhoneMenuItem item = null;
        ArrayList softs = new ArrayList();
        CiscoIPPhoneSoftKey soft = null;
        
        //  Date & Calendar objects needed to construct a menu that
        //  displays times of the day in a pleasing format
        DateFormat df = VoiceMailUtil.getDateFormatObject( messages.getLocale(), true );
        Calendar cal = Calendar.getInstance();
        // The hour is the one stored from the hour page (0 to 23). Only the minutes differ between
        // the two entries.
        cal.set( cal.HOUR_OF_DAY, form.getHour() );
        cal.set( cal.MINUTE, 0 );
        
        //  Set the page title and prompt...
        String topHeading = messages.getMessage( "notifs.schedule" );
        minMenu.setTitle( topHeading );
        String topPrompt = form.getDaypickPrompt();
        minMenu.setPrompt( topPrompt );

        // create item 1 -- 0 minute
        item = new CiscoIPPhoneMenuItem();
        String label = ".   " + df.format( cal.getTime() );
        item.setName( label );
        item.setUrl( "/msgsettings/NotifSchedule.do?submitType=MINUTESELECTED&amp;minute=0" );
        items.add( item );

        // create item 2 -- 30 minute
        cal.set( cal.MINUTE, 30 );
        item = new CiscoIPPhoneMenuItem();
        label = ".   " + df.format( cal.getTime() );
        item.setName( label );
        // The minute parameter is the item index, not the minute value. This entry shows :30 but
        // submits 1, and the first entry shows :00 and submits 0.
        item.setUrl( "/msgsettings/NotifSchedule.do?submitType=MINUTESELECTED&amp;minute=1" );
        items.add( item );

        minMenu.setMenuItems( items );


        //  show a select and a back softkey
        soft = new CiscoIPPhoneSoftKey();
        soft.setName(     messages.getMessage( "softkey.select" ) );
        soft.setUrl(      "SoftKey:Select" );
        soft.setPosition( 1 );
        softs.add( soft );

        soft = new CiscoIPPhoneSoftKey();
        soft.setName(     messages.getMessage( "softkey.back" ) );
        soft.setUrl(      form.getDaypickBackURL() );
        soft.setPosition( 3 );
        softs.add( soft );

        minMenu.setSoftkeys( softs );

        return( minMenu );
    } // end drawPageSelectMinute()


    //  Draw the status feedback page.
    public CiscoIPPhoneObject drawPageShowStatus( NotifForm form, HttpServletRequest request )
    {
        //  get all the pieces we need to draw the page from the
        //  webApp and use them to create the objects we need...
        CiscoIPPhoneText statusMenu = new CiscoIPPhoneText();
        CiscoIPPhoneMenuItem item = null;
        ArrayList softs = new ArrayList();
        CiscoIPPhoneSoftKey soft = null;

        //  Set the page title and prompt...
        statusMenu.setTitle( form.getFeedbackTitle() );
        statusMenu.setPrompt( "" );
        statusMenu.setText( form.getFeedbackText() );

        //  create the OK softkey
        soft = new CiscoIPPhoneSoftKey();
        soft.setName(     messages.getMessage( "softkey.ok" ) );
        soft.setUrl(      form.getFeedbackOkURL() );
        soft.setPosition( 1 );
        softs.add( soft );

        statusMenu.setSoftkeys( softs );

        return( statusMenu );
    } // end drawPageShowStatus()
} // end class NotifSchedulePhoneLayer
