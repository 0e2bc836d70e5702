/*
 * Sets or clears one attribute of a notification device from a configuration command. eval stores
 * the value token and noeval clears the attribute to an empty string. Both parse the tokens into
 * fields with getTokens, check owner access, and then resolve the owner, profile and device
 * through getOwnerProfileDevice. They then call setContact or setExtraText depending on the
 * attribute's first letter. An owner whose type token starts with u is looked up as a local user,
 * and any other owner as a GDM collection entry; failures come back as status-3 responses with a
 * message and success as status 1.
 */
package com.cisco.aesop.notifcli.cli;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopGDM;
import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.entity.notification.Device;
import com.cisco.aesop.entity.notification.Notifiable;
import com.cisco.aesop.entity.notification.NotificationConstants;
import com.cisco.aesop.entity.notification.NotificationException;
import com.cisco.aesop.entity.notification.NotificationProfile;
import com.cisco.aesop.entity.user.AuthorizeCLIUser;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.UserHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * conf_device_attr execuatable class. <br>
 * 
 */
public class conf_device_attr implements AuthorizeConfigCommand {
	/**
	 * Type of owner.
	 */
	private String ownerType = null;
	/**
	 * Owner identifier from token 1; it is used for the access check, for the lookup and in every
	 * error message.
	 */
	private String id = null;
	/**
	 * Name of profile.
	 */
	private String profile = null;
	/**
	 * Type of device.
	 */
	private int deviceType = -1;
	/**
	 * Name of atribute.
	 */
	private String attribute = null;
	/**
	 * Value.
	 */
	private String value = null;
	/**
	 * Owner
	 */
	private AesopEntity owner = null;
	/**
	 * Profile
	 */
	private NotificationProfile prof = null;
	/**
	 * Device
	 */
	private Device device = null;

	/**
	 * Copies this command, or returns a nop command if it cannot be cloned.
	 * 
	 * @return a copy of this object.
	 */
	public Object clone() {
		// super.clone copies the parsed fields along with the command; if cloning is refused, a
		// nop command is returned instead.
		try {
			return (super.clone());
		} catch (CloneNotSupportedException e) {
			return new nop();
		}

	} // end clone

	/**
	 * No configuration is generated for this command.
	 * 
	 */
	public Response nvgen(ModeState state, Gram gram, java.util.List tokens) {
		// Always succeeds without writing any configuration text.
		return new Response(1);
	}

	/**
	 * Clears the chosen attribute to an empty string; unlike eval, it never reads a value token.
	 */
	public Response noeval(AuthorizeCommandContext context)
			throws java.io.IOException {
		java.util.List tokens = context.tokens;
		getTokens(tokens, "noeval");
		// Access is checked on the raw id token before any lookup is attempted.
		if (AuthorizeCLIUser.allowOwnerAccess(id, context) == false)
			return new Response(3, "Access denied");
		
		try {
			// A collection failure and an unsupported operation are both reported as the owner not
			// being found.
			getOwnerProfileDevice();
		} catch (AesopCollectionException e) {
			return new Response(3, "Owner " + id + " not found");
		} catch (AesopUnsupportedOpException e) {
			return new Response(3, "Owner " + id + " not found");
		} catch (NotificationException e) {
			return new Response(3, e.getMessage());
		}
		// These null checks are needed because getOwnerProfileDevice returns normally when the
		// owner or profile lookup finds nothing.
		if (owner == null) {
			return new Response(3, "Owner " + id
					+ " not found");
		} else if (prof == null) {
			return new Response(3, "Profile " + profile
					+ " not found for owner " + id);
		}
		try {
			// Device types below 16 take attribute names starting with p (contact) or e (extra
			// text); the others use a (contact) or t (extra text). For example, "Extra" is
			// lowercased to "extra" and clears the extra text on a type below 16, while any
			// unmatched letter changes nothing and still returns 1.
			if (deviceType < 16) {
				if (attribute.startsWith("p"))
					device.setContact("");
				else if (attribute.startsWith("e"))
					device.setExtraText("");
			} else {
				if (attribute.startsWith("a"))
					device.setContact("");
				else if (attribute.startsWith("t"))
					device.setExtraText("");
			}
		} catch (NotificationException e) {
			return new Response(3, e.getMessage());
		} catch (BadSyntaxException e) {
			return new Response(3, e.getMessage());
		}

		return new Response(1);
	} 

	/**
	 * Follows the same flow as noeval, but writes the value taken from token 6 instead of an empty
	 * string.
	 */
	public Response eval(AuthorizeCommandContext context) throws java.io.IOException {
		java.util.List tokens = context.tokens;
		getTokens(tokens, "eval");
		if (AuthorizeCLIUser.allowOwnerAccess(id, context) == false)
			return new Response(3, "Access denied");
		try {
			getOwnerProfileDevice();
		} catch (AesopCollectionException e) {
			return new Response(3, "Owner " + id + " not found");
		} catch (AesopUnsupportedOpException e) {
			return new Response(3, "Owner " + id + " not found");
		} catch (NotificationException e) {
			return new Response(3, e.getMessage());
		}
		if (owner == null) {
			return new Response(3, "Owner " + id
					+ " not found");
		}else if (prof == null) {
			return new Response(3, "Profile " + profile
					+ " not found for owner " + id);
		}
		try {
			if (deviceType < 16) {
				if (attribute.startsWith("p"))
					device.setContact(value);
				else if (attribute.startsWith("e"))
					device.setExtraText(value);
			} else {
				if (attribute.startsWith("a"))
					   device.setContact(value);
				else if (attribute.startsWith("t"))
					device.setExtraText(value);
			}
		} catch (NotificationException e) {
			return new Response(3, e.getMessage());
		} catch (BadSyntaxException e) {
			return new Response(3, e.getMessage());
		}
		return new Response(1);
	} 
	
	/**
	 * Token layout: 0 owner type, 1 id, 3 profile name, 4 device name, 5 attribute, 6 value (eval
	 * only); token 2 is not read.
	 */
	private void getTokens(List tokens,String oper) {
		ownerType = ((String) (tokens.get(0))).toLowerCase();
		id = (String) tokens.get(1);
		profile = (String) tokens.get(3);
		String d = ((String) tokens.get(4)).toLowerCase();
		// The device is chosen by the first letter of the lowercased name, so "cell" and "c" both
		// give CELL_PHONE; an unmatched name leaves deviceType at its previous value, which starts
		// at -1.
		if (d.startsWith("h"))deviceType = NotificationConstants.HOME_PHONE;
		else if (d.startsWith("w"))deviceType = NotificationConstants.WORK_PHONE;
		else if (d.startsWith("c"))deviceType = NotificationConstants.CELL_PHONE;
	    else if (d.startsWith("n"))deviceType = NotificationConstants.NUMERIC_PAGER;
	    else if (d.startsWith("t"))deviceType = NotificationConstants.TEXT_PAGER;
	    else if (d.startsWith("e"))deviceType = NotificationConstants.EMAIL_INBOX;
		attribute = ((String)(tokens.get(5))).toLowerCase();
		// The value is read only for eval, so a noeval command needs no seventh token.
		if (oper.equals("eval"))
			value = (String) tokens.get(6);
		else
			value = null;
	}

	/**
	 * Fills owner, prof and device in that order; each later lookup runs only if the earlier one
	 * found something.
	 */
	private void getOwnerProfileDevice() throws AesopCollectionException,AesopUnsupportedOpException,NotificationException { 
		ArrayList v;
		if (ownerType.startsWith("u")) {
			owner = (LocalUser) UserHelper.getLocalUser(id);
		} else {
			v = AesopCollectionHelper
					.getCollectionById(id, AesopConstants.GDM, null, null, AesopConstants.EXACT_MATCH);
			// Only the first entry returned by the exact-match lookup is used.
			if (v != null && v.size() > 0)
				owner = (AesopGDM) v.get(0);
		}
		if (owner != null) {
			prof = ((Notifiable)owner).getNotificationProfile(profile);
			if (prof != null) {
				device = prof.getDevice(deviceType);
			}
		} 
	}
	
} // end conf_device_attr
