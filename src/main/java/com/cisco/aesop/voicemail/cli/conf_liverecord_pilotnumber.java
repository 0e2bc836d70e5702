package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.vmconfig.VMLiveRecord;
import com.cisco.aesop.voicemail.vmconfig.VMLiveRecordException;

import java.io.IOException;
import java.util.List;

////////////////////////////////////////////////////////////////////////////
///
/// @class	Gateway interface:  Command to set the pilot number for
//              live record.
///
////////////////////////////////////////////////////////////////////////////
public class conf_liverecord_pilotnumber implements ConfigCommand
{


    // cloneable interface

//////////////////////////////////////////////////////////////////////////////
//
// conf_liverecord_pilotnumber.clone - clone the command
//
//////////////////////////////////////////////////////////////////////////////
    public Object clone()
    {

        // If the copy is refused, a nop command is returned instead, so callers always receive a
        // command object.
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            return new nop();
        }
        
    } // clone


// ConfigCommand interface

//////////////////////////////////////////////////////////////////////////////
//
// conf_liverecord_pilotnumber.nvgen - generate non-volatile command string
//
//      inputs:
//              state -         the command mode
//              gram -          the command grammar
//              tokens -        the command list
//
//      return:
//              response
//
//////////////////////////////////////////////////////////////////////////////
    public Response nvgen(ModeState state, Gram gram, List tokens)
    {

        try
        {

            // A failure to read the pilot number is reported as an error line by the catch below,
            // not as a missing setting.
            String pilotnum = VMLiveRecord.getPilotNumber();
        
            // An empty pilot number generates nothing. A set one is written back as "voicemail
            // live-record pilot-number <pn>".
            if (pilotnum.length() > 0)
            {
                return new Response(state, "voicemail live-record pilot-number " + pilotnum, 7, sortkey());
            }
            else
            {
                return new Response(1);
            }
        }
        catch (VMLiveRecordException e)
        {
            return new Response(3, e.getMessage());
        }

    } // conf_liverecord_pilotnumber.nvgen


//////////////////////////////////////////////////////////////////////////////
//
// conf_liverecord_pilotnumber.noeval - evaluate the reverse
//
//	inputs:
//		state -		the command mode
//		gram -		the command grammar
//		keyword -	the keyword
//		grammar -	the command list
//		tokens -	the list of tokens
//		driver -	the tty driver
//
//	return:
//		response
//
//////////////////////////////////////////////////////////////////////////////
    public Response noeval(ModeState state, Gram gram, String keyword, List grammar, List tokens, TtyDriver driver)
        throws IOException
    {
        try
        {
            // The reverse form ignores its tokens, so any "no" variant disables the pilot number.
            VMLiveRecord.disablePilotNumber();
        
            return new Response(1);
        }
        catch (VMLiveRecordException e)
        {
            return new Response(3, e.getMessage());
        }
    } // noeval


//////////////////////////////////////////////////////////////////////////////
//
// conf_liverecord_pilotnumber.eval - evaluate the command
//
//      inputs:
//              state -         the command mode
//              gram -          the command grammar
//              tokens -        the command list
//              grammar -       the list of tokens
//              driver -        the tty driver
//
//      return:
//              response
//
//////////////////////////////////////////////////////////////////////////////
    public Response eval(ModeState state, Gram gram, List tokens, List grammar, TtyDriver driver)
        throws IOException
    {

        try
        {
            // tokens 0-3
            //   0          1            2             3
            //   voicemail, live-record, pilot-number, <pn>
            //
            if ( tokens.size() == 4 )
            {
                //
                // token 3 may hold 1-15 digits
                //
                String pilotnum = (String)tokens.get(3);
                // Only the length is checked here. For example, a 16-character token is rejected
                // and nothing is stored, while 15 characters pass.
                if (pilotnum.length() <= 15)
                {
                    VMLiveRecord.setPilotNumber(pilotnum);
                }
                else
                {
                    return new Response(3, "Value too big. Range 1-15 digits.");
                }        
                return new Response(1);
            }
            else
            {
                // Any token count other than four stores nothing and reports an internal error.
                return new Response(3, "Internal Error");
            }

        }
        catch (VMLiveRecordException e)
        {
            return new Response(3, e.getMessage());
        }

    } // eval





//////////////////////////////////////////////////////////////////////////////
//
// conf_liverecord_pilotnumber.sortkey - return sort key
//
//////////////////////////////////////////////////////////////////////////////
    public String sortkey()
    {
        // Matches the generated line without its value, so this command sorts by its own text.
        return "voicemail live-record pilot-number";
    }


} // conf_liverecord_pilotnumber
