package com.cisco.aesop.voiceview.framework.msgsettings;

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
 * Phone layer for viewing the notif schedule. 
 */
public class NotifViewDayPhoneLayer extends VVPhoneLayerBase 
{
    /**
     * Constructor 
     */
    private NotifViewDayPhoneLayer( int phoneType, VVMessageResources messages )
    {
        super( phoneType, messages );
    } // end ctor
    
    /**
     * Create a phone layer for the given phone type 
     */
    static public NotifViewDayPhoneLayer createPhoneLayer( int phoneType, VVMessageResources messages )
    {
        return new NotifViewDayPhoneLayer( phoneType, messages );
    } // end createPhoneLayer()

    /**
     * Constructs a page showing the schedule for every day of the week. 
     */
    public CiscoIPPhoneObject drawPage( ActionForm inForm, HttpServletRequest request, HttpServletResponse response ) 
    {    
        //  get all the pieces we need to draw the page from the
        //  webApp and use them to create the objects we need...
        CiscoIPPhoneText daySchedPage = new CiscoIPPhoneText();
        ArrayList softs = new ArrayList();
        CiscoIPPhoneSoftKey soft = null;
        
        // The 1000 is only an initial capacity, and the buffer grows as needed for seven lines of
        // periods.
        StringBuffer schedText = new StringBuffer( 1000 );
        NotifForm form = ( NotifForm )inForm;

        //  Set the page title and prompt...
        daySchedPage.setTitle( messages.getMessage( "notifs.schedule" ) );
        daySchedPage.setPrompt( "" );

        //  Make the dayschedule string into plaintext
        printSchedule( schedText, 
                       form.getDevSchedule(),
                       messages );

        daySchedPage.setText( schedText.toString() );


        //  create the back softkey for the page
        soft = new CiscoIPPhoneSoftKey();
        soft.setName( messages.getMessage( "softkey.back" ) );
        soft.setUrl( "/msgsettings/NotifSchedule.do?submitType=GOTOMAINMENU" );
        soft.setPosition( 3 );
        softs.add( soft );

        daySchedPage.setSoftkeys( softs );

        return( daySchedPage );
    } // end drawPage()

    /*
     *  Each day string holds one character per half hour: "A" starts
     *  an active period and "I" starts an interruption.
     */
    private void printSchedule( StringBuffer schedText, String[] dev , VVMessageResources messages )
    {

        // dev must hold at least seven day strings, from 0 = Sunday to 6 = Saturday. Fewer entries
        // throw ArrayIndexOutOfBoundsException. Every day after Sunday starts on a new line.
        schedText.append( messages.getMessage( "week.sun" ) + ": " );
        printDaySchedule( schedText, dev[ 0 ], messages );
        schedText.append( "\n" + messages.getMessage( "week.mon" ) + ": " );
        printDaySchedule( schedText, dev[ 1 ], messages );
        schedText.append( "\n" + messages.getMessage( "week.tue" ) + ": " );
        printDaySchedule( schedText, dev[ 2 ], messages );
        schedText.append( "\n" + messages.getMessage( "week.wed" ) + ": " );
        printDaySchedule( schedText, dev[ 3 ], messages );
        schedText.append( "\n" + messages.getMessage( "week.thu" ) + ": " );
        printDaySchedule( schedText, dev[ 4 ], messages );
        schedText.append( "\n" + messages.getMessage( "week.fri" ) + ": " );
        printDaySchedule( schedText, dev[ 5 ], messages );
        schedText.append( "\n" + messages.getMessage( "week.sat" ) + ": " );
        printDaySchedule( schedText, dev[ 6 ], messages );
    } // end printSchedule()

    private void printDaySchedule( StringBuffer schedText, String dev, VVMessageResources messages )
    {
        int index;                          
        final char APPT = 'A';              /* symbol for an appointment */
        final char INTERRUPTION = 'I';      /* symbol for an interruption */
        final int BEGDAY = 0;               /* begin the day at half hour 0 */
        final int HALFHRS_IN_DAY = 48;      /* half hours per day */
        int endCurrent = BEGDAY + HALFHRS_IN_DAY;
        
        // With no 'A' anywhere the day prints as closed. With an 'A' but no 'I' anywhere it prints
        // as open. Otherwise each active period is listed.
        if ( ( index = dev.indexOf( APPT ) ) == -1 )
            schedText.append( messages.getMessage( "notifs.sched.closed.day" ) );
        else {
            // the day has at least one active period, so add info
            if ( dev.indexOf( INTERRUPTION ) != -1 ) {
                // Each pass prints one period, from an 'A' at index to the next 'I'. For example,
                // 'A' at slot 16 and 'I' at slot 34 prints 8:00 - 17:00 in the locale's format.
                // The loop always ends: the search for 'I' starts on an 'A', and the search for
                // 'A' starts on an 'I', so each find is strictly later than the last.
                while ( true ) {
                    // start looking at dev at "index".
                    // find the next time this device is not being used
                    if ( ( endCurrent = dev.indexOf( INTERRUPTION, index ) ) == -1 ) {
                        // end of the day 
                        schedText.append( getHhMm( index, messages ) +
                                          " - " + 
                                          getHhMm( HALFHRS_IN_DAY, messages ) );
                        // No 'I' follows, so the period runs to slot 48, which prints as midnight.
                        break;
                    }
                    else {
                        // it is either the middle or end of the day
                        schedText.append( getHhMm( index, messages ) +
                                          " - " + 
                                          getHhMm( endCurrent, messages ) );

                        // ", " is added only when another active period follows, so the list has
                        // no trailing separator.
                        if ( ( index = dev.indexOf( APPT, endCurrent ) ) != -1 )
                            // end is not the end of the day,
                            // and add the delimiter
                            schedText.append( ", " );
                        
                        // begin looking at time from "index"
                        if ( index == -1 )
                            // no more active periods in the day
                            break; 
                    }
                } // end while()
            }
            else
                schedText.append( messages.getMessage( "notifs.sched.open.day" ) );
        }
    } // end printDaySchedule()

    /* 
     *  returns the half-hour slot "timeSlot" formatted as a time of day
     */
    public String getHhMm( int timeSlot, VVMessageResources messages ) 
    {
        // Worked values: slot 17 gives 8:30. Slot 48 gives hh = 24, which a lenient Calendar rolls
        // over to 0:00 of the next day, so it prints as midnight.
        int hh = timeSlot / 2;
        int mm = ( timeSlot % 2 ) * 30;

        // The format locale comes from this layer's own messages.
        DateFormat df = VoiceMailUtil.getDateFormatObject( this.messages.getLocale(), true );
        Calendar cal = Calendar.getInstance();
        cal.set( cal.HOUR_OF_DAY, hh );
        cal.set( cal.MINUTE, mm );

        return( df.format( cal.getTime() ) );
    } // end getHhMm()
} // end class NotifViewDayPhoneLayer
