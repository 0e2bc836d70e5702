package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfigException;

import java.io.PrintWriter;
import java.util.List;

/**
 * <pre>
 *  The implementation of the <code>show voicemail notification</code> command
 *  The command prints out the current settings of the message notification
 *  parameters
 * </pre>
 * @see           com.cisco.aesop.cli.Command
 */
public class show_notification implements Command
{		
	/**
	 * Returns a shallow copy, or a nop command if the copy cannot be made.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return new nop();
		}
	}

	/** The implementation of the command
	 * @param  state  the mode state
	 * @param  gram   the grammar that represents the command
	 * @param  positionalParms a list of Strings containing the 'unbound' positional parameters, i.e. all word tokens that do not represent real parms
	 * @param  keywordParms  a list of "var=val" Strings containing the keyword parameters and, optionally, their values.
	 * @param  tty    the tty from which the command was invoked
	 * @return an Response object that indicates the status of the command (completed?, continuable?, error? etc.)
	 */
	public Response eval(ModeState     state,
	                     Gram          gram,
	                     List          positionalParms,
	                     List          keywordParms,
	                     TtyDriver     tty)
	throws java.io.IOException
	{
		Response   response = null;
		PrintWriter out     = new PrintWriter(tty.getOutput());

		try
		{
			// All settings are read before anything is printed. A MsgNotificationConfigException
			// from any of them gives status 3 with its message and no partial listing.
			boolean enabled     	= MsgNotificationConfig.getMsgNotifEnabled();
			String  notifyWhat 		= MsgNotificationConfig.getMsgNotifPreference();
			int     timeout 				= MsgNotificationConfig.getMsgNotifConnectTimeout();
			boolean loginAllowed 	= MsgNotificationConfig.getMsgNotifAllowLogin();
			boolean attachVmMsg 	= MsgNotificationConfig.getMsgNotifAttachVM();
			boolean liveRecordNotif=MsgNotificationConfig.getLiveRecordNotifEnabled();
			String  prefixString	=MsgNotificationConfig.getPreNotificationText();
			String  suffixString	=MsgNotificationConfig.getPostNotificationText();
			
			int cascadingEnabled = 0;

			// Cascading is read in its own try block. A failure there leaves cascadingEnabled at
			// 0, and the other settings still print.
			try
			{
				SysdbAccess sysdbAccess = new SysdbAccess("/sw/apps/Voicemail");
				try
				{
					cascadingEnabled = sysdbAccess.get("defaults","cascadingEnabled", attrType.INT32).int32();
				}
				finally
				{
					sysdbAccess.relse();
				}
			}
			catch ( Exception e)
			{
				// cascading is reported as disabled if it cannot be read
			}
			
			StringBuffer temp = new StringBuffer();
			temp.append("    Message Notification:                              " + (enabled?"enabled":"disabled"));
			// Only the exact value "U" is shown as Urgent. Any other preference is shown as All.
			temp.append("\n    Notification Preference:                           " + (notifyWhat.equals("U")?"Urgent":"All"));
			temp.append("\n    Connection Timeout:                                " + timeout + " seconds");
			temp.append("\n    Login to VoiceMail allowed:                        " + (loginAllowed?"yes":"no"));
			temp.append("\n    Attach message to email notification:              " + (attachVmMsg?"yes":"no"));
			// Only a stored value of 1 counts as enabled.
			temp.append("\n    Cascading:                                         " + (cascadingEnabled==1?"enabled":"disabled"));
			temp.append("\n    LiveRecord Notification:                           " + (liveRecordNotif?"enabled":"disabled"));
			out.print(temp);
			tty.print("\n    Notification Prefix Text Message:                  ");
			// An empty prefix prints the label alone. Otherwise the text starts on a new line, and
			// every embedded newline gets the same eight-space indent, so multi-line text stays
			// aligned under the label.
			if(prefixString.length() > 0)
				tty.print("\n        "+ prefixString.replaceAll("\n","\n        "));
			tty.print("\n    Notification Suffix Text Message:                ");
			// Same indenting rule as the prefix text.
			if(suffixString.length() > 0)
				tty.print("\n        "+ suffixString.replaceAll("\n","\n        "));
			tty.print("\n");
			response = new Response(1);
		}
		catch (MsgNotificationConfigException mnce)
		{
			response = new Response(3, mnce.getMessage());
		}
		return response;
	}

	/** A string used to sort CLI commands for help display. Something derived
	 * from the operational mode (enable, configure, etc) in which a command
	 * is available is a likely candidate.
	 * @return a string used to sort CLI commands for help display
	 */
	public String sortkey()
	{
		return "show voicemail notification";
	}
}
