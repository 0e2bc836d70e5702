package com.cisco.aesop.voiceview.framework.msgsettings;

import com.cisco.aesop.entity.notification.Device;
import com.cisco.aesop.voicemail.vmconfig.VMDevice;
import com.cisco.aesop.voiceview.framework.VVMessageResources;

/**
 * Utilities for notif dispatcher action
 */
class NotifUtils
{
    /**
     * Convert a device type to a name.
     */
    static protected String getTypeToName( int type, VVMessageResources messages )
    {
        // Types are single-bit values 1, 2, 4, 8, 16 and 32. Any other value, including a
        // combination of bits, returns the literal "ERROR", which is not a localized message.
        String name = "ERROR";          // somebody passed a bogus type

        switch ( type ) {

            case 1:     // home phone
                name = messages.getMessage( "notifs.phone.home" );
                break;

            case 2:     // work phone
                name = messages.getMessage( "notifs.phone.work" );
                break;

            case 4:     // cell phone
                name = messages.getMessage( "notifs.phone.cell" );
                break;

            case 8:     // numeric pager
                name = messages.getMessage( "notifs.pager.num1" );
                break;

            case 16:    // text pager
                name = messages.getMessage( "notifs.pager.text1" );
                break;

            case 32:    // e-mail address
                name = messages.getMessage( "notifs.email" );
                break;

            default:
                break;
        } // end switch()
        
        return( name );
    } // end getTypeToName()


    /**
     * Map a VMConfig exception code to a useful error string...
     */
    static protected String getMsgNotificationConfigExceptionString( VMDevice dev, int num,
                                                                     VVMessageResources messages )
    {
        String statusString = "";

        switch( num ) {
            case 8:     // no mail server
                statusString = messages.getMessage( "notifs.err.no.smtp" );
                break;

            case 3:     // system not initialized
                statusString = messages.getMessage( "notifs.err.prefs" );
                break;

            case 4:     // no device address
                // dev is read only for code 4, so other codes never touch it. Because
                // isPhoneDevice counts 8 as a phone, only types 16 and 32 get the no-email text
                // here.
                if ( isPhoneDevice( dev.getDevice().getType() ) )
                    statusString = messages.getMessage( "notifs.err.no.number" );
                else
                    statusString = messages.getMessage( "notifs.err.no.email" );
                break;

            case 10:    // attaching the voice message failed
                statusString = messages.getMessage( "notifs.err.attachvm" );
                break;

            default:
                statusString = messages.getMessage( "notifs.err.general" );
                break;
        }

        return( statusString );
    } // end getMsgNotificationConfigExceptionString()


    /**
     * Map a notification.Notification exception to a useful error string...
     */
    static protected String getNotificationExceptionString( Device phone, int num,
                                                            VVMessageResources messages )
    {
        String statusString = "";

        // Only code 7 has its own message, and the phone argument is not read.
        switch( num ) {
            case 7:     // number too restricted
                statusString = messages.getMessage( "notifs.err.number.rest" );
                break;

            default:
                statusString = messages.getMessage( "notifs.err.general" );
                break;
        }

        return( statusString );
    } // end getNotificationExceptionString()


    /**
     * Determine if a device type is a phone type
     */
    static protected boolean isPhoneDevice( int type )
    {
        // True for 1, 2, 4 and 8, so the numeric pager counts as a phone. False for 16, 32 and
        // anything else.
        if ( ( type == 1 ) ||
             ( type == 2 ) ||
             ( type == 4 ) ||
             ( type == 8 ) )
            return true;
        else
            return false;
    } // end isPhoneDevice()


    /**
     * Get status for a device profile
     */
    static protected String getStatus( VMDevice dev, VVMessageResources messages )
    {
        String status;

        // The leading space and the parentheses let the result be appended straight after a device
        // name, as name + " (" + on/off text + ")".
        if ( dev.getEnabled() )
            status = " (" + messages.getMessage( "notifs.on" ) + ")";
        else
            status = " (" + messages.getMessage( "notifs.off" ) + ")";

        return( status );
    } // end getStatus()
} // end class NotifUtils
