/*
 * Associates local users with a site, with the value 'local' standing for no association. eval
 * checks the uid, looks up the user and confirms the site exists before setting it. noeval resets
 * the user to 'local'. nvgen writes a 'username <uid> site <name>' line for each local user whose
 * site is not 'local'.
 */
package com.cisco.aesop.entitymanager.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.ConfigPhase;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.sitemanager.AesopSiteHelper;
import com.cisco.aesop.sitemanager.SiteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class conf_user_site_associate implements ConfigCommand, ConfigPhase {

	public Object clone() {
		Object result;
		try {
			result = super.clone();
		} catch (CloneNotSupportedException e) {
			result = new nop();
		}
		return result;
	}

	/**
	 * The same phase value is passed with the nvgen response.
	 */
	public int config_phase() {
		return 5;
	}

	public Response nvgen(ModeState s, Gram g, List args) {
		LocalUser user = null;
		String message = null;
		LinkedList configs = null;
		Response result = null;
		StringBuffer sb = null;
		ArrayList allLocalUsers = null;
		configs = new LinkedList();
		String tmp = null;

		try {
			allLocalUsers = UserHelper.getAllLocalUsers(1);
			for (int i = 0; i < allLocalUsers.size(); i++) {
				user = (LocalUser) allLocalUsers.get(i);
				tmp = user.getSiteName();
				// Users left at 'local' produce no line, matching what noeval sets.
				if (!tmp.equals("local")) {
					sb = new StringBuffer();
					sb.append("username ");
					sb.append(user.getId());
					sb.append(" site ");
					sb.append(tmp);
					configs.add(sb.toString());
				}
			}
			result = new Response(s, configs, config_phase(), sortkey());
		} catch (Exception e) {
			result = new Response(3, e.getMessage());
		}

		return result;
	}

	public Response eval(ModeState s, Gram g, List args, List options,
			TtyDriver tty) throws IOException {
		LocalUser user = null;
		String message = null;
		String uid = null;
		String siteName = null;
		Response result = null;

		// Here the uid and site come from positions 1 and 3, while the remote user commands use 2
		// and 4.
		uid = (String) args.get(1);
		siteName = (String) args.get(3);
		message = null;

		if (uid.trim().equals("")) {
			result = new Response(3, "Blank uid is not allowed");
		} else {
			try {
				// Nothing is changed until both lookups pass. A missing site throws before
				// setSiteName runs, so when both user and site are missing, the site error is the
				// one reported.
				user = (LocalUser) UserHelper.getLocalUser(uid);

				// throws SiteException when the site does not exist
				AesopSiteHelper.getSite(siteName);
				if (user != null) {
					user.setSiteName(siteName);
					result = new Response(1);
				} else {
					result = new Response(3, "User " + uid
							+ " does not exist");
				}

			} catch (SiteException se) {
				result = new Response(3, "Site " + siteName
						+ " does not exist");
			} catch (AesopEntityException e) {
				// Only SiteException and AesopEntityException are turned into error responses
				// here.
				result = new Response(3, "Site association failed: " + e.getMessage());
			}
		}
		return result;
	}

	public Response noeval(ModeState s, Gram g, String cmd, List args,
			List options, TtyDriver tty) throws IOException {
		LocalUser user = null;
		String message = null;
		String uid = null;
		Response result = null;
		uid = (String) args.get(1);
		message = null;
		if (uid.trim().equals("")) {
			result = new Response(3, "Blank uid is not allowed");
		} else {
			try {
				user = (LocalUser) UserHelper.getLocalUser(uid);
				if (user != null) {
					// Resetting to 'local' removes the user from nvgen output.
					user.setSiteName("local");
					result = new Response(1);
				} else {
					result = new Response(3, "User " + uid
							+ " does not exist");
				}
			} catch (AesopEntityException e) {
				result = new Response(3, "Site association failed: " + e.getMessage());
			}
		}
		return result;
	}

	public String sortkey() {
		return "username.site";
	}
}
