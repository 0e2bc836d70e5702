package com.cisco.aesop.notifcli.cli;

import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeExecCommand;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.notification.Notifiable;
import com.cisco.aesop.entity.notification.NotificationProfile;
import com.cisco.aesop.entity.user.AuthorizeCLIUser;
import com.cisco.aesop.entity.user.UserHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Show the notification profiles of a user or group.
 * 
 */
public class show_owner_profiles implements AuthorizeExecCommand {
	/**
	 * Copies this command, or returns a nop command if it cannot be cloned.
	 * 
	 * @return a copy of this object.
	 */
	public Object clone() {
		try {
			return (super.clone());
		} catch (CloneNotSupportedException e) {
			return new nop();
		}

	} // end clone

	/**
	 * Show the notification profile names of the owner.
	 * 
	 * @param context
	 *            The context of this operation.
	 * @return A response to this operation.
	 */
	public Response eval(AuthorizeCommandContext context) throws java.io.IOException {
		java.util.List tokens = context.tokens;
		ArrayList vg;
		Notifiable owner = null;
		String username;
		String pname = "";
		PrintWriter pw = new PrintWriter(context.tty.getOutput());
		// Token 3 is the owner type and token 4 is the owner name.
		String ownerType = ((String) tokens.get(3)).toLowerCase();
		username = (String) tokens.get(4);
		if (AuthorizeCLIUser.allowOwnerAccess(username, context) == false)
			return new Response(3, "Access denied");
		try {
			if (ownerType.startsWith("u")) {
				owner = (Notifiable)UserHelper.getLocalUser(username);
				if (owner == null)
					return new Response(3, "User " + username + " does not exist");
			} else if (ownerType.startsWith("g")) {
				// Group existence is checked with type 8 first, then the owner is fetched with
				// type 64. A group with no type-64 entry prints nothing and still returns success.
				vg = AesopCollectionHelper.getCollectionById(username, AesopConstants.GROUP, null, null, AesopConstants.EXACT_MATCH);
				if (vg == null || vg.size() == 0)
					return new Response(3, "Group "+ username +" does not exist");
				vg = AesopCollectionHelper.getCollectionById(username, AesopConstants.GDM, null, null, AesopConstants.EXACT_MATCH);
				if (vg != null && vg.size() > 0)
					owner = (Notifiable) vg.get(0);
				else
					return new Response(1);
			} else {
				// An owner type that is neither user nor group prints nothing and returns success.
				return new Response(1);
			}
			// Prints each profile name on its own line. Nothing is written when there are no
			// profiles.
			NotificationProfile profiles[] = owner.getNotificationProfiles();
			if (profiles != null && profiles.length > 0) {
				for (int j = 0; j < profiles.length; j++)
					pname += profiles[j].getName() + "\n";
				pw.write(pname);
			}

			return new Response(1);
		}
		catch (Exception e) {
			// Any failure is printed to standard output and reported to the caller as
			// an error.
			System.out.println("Exception: show_owner_profiles: " + e);
			return new Response(3, "Unable to show owner profiles");
		}
	} // end eval

	/**
	 * Not supported for this command.
	 */
	public Response noeval(AuthorizeCommandContext c) throws java.io.IOException {
		return new Response(3, "Not supported");
	}

	public String sortkey() {
		// Fixed sort key shared by every owner type.
		return "show user username";
	}

} // end show_owner_profiles
