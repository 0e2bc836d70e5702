/*
 * Runs a user search page as a polled background job, with the session attribute "PBThread" as the
 * shared state. On the "search" action it checks the input, configures a CCMUserPuller, publishes
 * it under "PBThread" and starts it. Later "search" requests poll that same puller, returning the
 * progress bar until it reports 100 percent, then copy its users and errors into the form and
 * remove it. ProgressBarAction reads the same attribute, and "ProgressCancel" shuts the puller
 * down and removes it. The other actions keep the selected users or just forward.
 */
package com.cisco.aesop.gui.ccm.framework;

import com.cisco.aesop.gui.ccm.CCMUser;
import com.cisco.aesop.gui.ccm.CCMUserPuller;
import com.cisco.aesop.vmgui.core.SystemPreferences;
import com.cisco.aesop.vmgui.framework.sa.InitWizardForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Pattern;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class SearchCCMUserAction extends Action
{
	/**
	 * A user ID must start with a letter and end with a letter or digit, with letters, digits,
	 * '-', '_' or '.' between. So "a.b" matches, but "a." and "1ab" do not, and no single
	 * character can match.
	 */
	final String USER_ID_GRAMMAR =
		"^[a-zA-Z][-a-zA-Z0-9_\\.]*[a-zA-Z0-9]$";

	public SearchCCMUserAction()
	{
	}

	public ActionForward perform(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException
	{
		MessageResources messageResources = getResources();
		HttpSession session = request.getSession();
		SearchCCMUserForm searchForm = (SearchCCMUserForm)form;
		CCMUserPuller thread;

    CCMUserPuller pullUsers = new CCMUserPuller();

		// wizAction is cleared before dispatch, so a later submit of this form object without a
		// new action falls through to the search page.
		String wizAction = searchForm.getWizAction();
		searchForm.setWizAction(null);

		if (wizAction != null)
		{
			if (wizAction.equalsIgnoreCase("search"))
			{
				String fName = searchForm.getFirstName();
				String lName = searchForm.getLastName();
				String dName = searchForm.getDepartment();

				// Empty name and department fields become "*" before they reach setParms.
				if (fName.equals(""))
				{
					fName = "*";
				}

				if (lName.equals(""))
				{
					lName = "*";
				}

				if (dName.equals(""))
				{
					dName = "*";
				}

				String CAHostname = SystemPreferences.getCAHostname();
				String AXLUsername = SystemPreferences.getCAUsername();
				String AXLPassword = SystemPreferences.getCAPassword();

				// A new search is set up only when no puller is in the session. Otherwise this
				// request just polls the running one, and new field values are ignored.
				thread = (CCMUserPuller) session.getAttribute("PBThread");
				if (thread == null)
				{
					thread = new CCMUserPuller();

					// Inside the init wizard, host and credentials come from the wizard's session
					// form instead of system preferences.
					if
						(searchForm.getName().equals("InitWizardForm"))
					{
						InitWizardForm parentForm =
							(InitWizardForm)session.getAttribute("InitWizardForm");
						CAHostname = parentForm.getIpaddress();
						AXLUsername = parentForm.getUsername();
						AXLPassword = parentForm.getPassword();
					}

					// Without an AXL user name no puller is started, and the error is shown on the
					// results page.
					if (AXLUsername.length() == 0)
					{
						String returnString = "<br>";
						returnString += "<br>";
						returnString += "<font color='red'>" +
							messageResources.getMessage("cti.import.noaxluser") + "</font>";
						searchForm.setRunError(returnString);
						return mapping.findForward("results");
					}

					boolean query = searchForm.getQuery();
					String attribute = "*";
					String location = "*";
					ArrayList importList = new ArrayList();

					thread.setParms(query, CAHostname, AXLUsername, AXLPassword, new ArrayList(), attribute, fName, lName, location, dName);


					// Option 2 imports a typed list split on spaces, commas, CR, LF and form
					// feeds. At most 200 tokens are read and the rest are dropped. The first token
					// outside 2 to 32 characters or failing the grammar aborts the whole search,
					// showing that token HTML-escaped.
					if (searchForm.getSearchoption() == 2)
					{
						StringTokenizer st = new StringTokenizer(searchForm.getUserId(), " ,\r\n\f");
						int i=0;
						while (st.hasMoreTokens() && i<200)
						{
							String userName = st.nextToken();

							if (userName.length() < 2 || userName.length() > 32)
							{
							   String errorLink = "<font color='red'>" + messageResources.getMessage("SRST_SEARCH_ERR3") + "</font>";
							   searchForm.setRunError(escapeHtml(userName) + "<br><br>" + errorLink);
							   return mapping.findForward("results");
							}

							// The pattern is compiled again for each token, and a compile failure
							// ends the request with a fixed error text.
							org.apache.oro.text.regex.Perl5Compiler pc = new org.apache.oro.text.regex.Perl5Compiler();
							org.apache.oro.text.regex.Perl5Matcher pm = new org.apache.oro.text.regex.Perl5Matcher();
							org.apache.oro.text.regex.Perl5Pattern pp;
							try
							{
								pp = (org.apache.oro.text.regex.Perl5Pattern)pc.compile(USER_ID_GRAMMAR, Perl5Compiler.SINGLELINE_MASK);
							}
							catch (org.apache.oro.text.regex.MalformedPatternException exc)
							{
								System.out.println("SearchCCMUserAction : " + exc.getMessage());
								searchForm.setRunError("MalformedPatternException in SearchCCMUserAction");
								return mapping.findForward("results");
							}
							if (! pm.matches(userName, pp))
							{
							   String errorLink = "<font color='red'>" + messageResources.getMessage("SRST_SEARCH_ERR4") + "</font>";
							    searchForm.setRunError(escapeHtml(userName) + "<br><br>" + errorLink);
							   return mapping.findForward("results");
							}

							importList.add(userName);
							i++;
						}
						thread.setImportList(importList);
					}

					// The puller is published and started under the session lock, so a concurrent
					// search reuses the puller that is already in the session.
					synchronized(session)
					{
						// This second lookup under the lock catches a puller published by a
						// concurrent request after the unlocked check, so only one puller is
						// started per session.
						CCMUserPuller existing = (CCMUserPuller) session.getAttribute("PBThread");
						if (existing != null)
						{
							thread = existing;
						}
						else
						{
							session.setAttribute("PBThread", thread);
							thread.start();
						}
					}
				}


				// Below 100 percent the progress page is returned and the search is polled again.
				// At 100 the results are collected.
				if (thread.getPercentDone() < 100)
				{
					session.setAttribute("PBThread", thread);
					return (mapping.findForward("progressBar"));
				}
				else
				{
					ArrayList users = thread.getUsersFromCCM();
					searchForm.setUsers(users);
					searchForm.setRunError(null);
					searchForm.setPerUserErrors(null);

					// Error code 5 shows a generic message plus the per-user errors. Code 30 shows
					// the puller's message and a hint. Any other code shows the message with an
					// empty link.
					if (thread.getRunError() != null)
					{
						String errorLink = "";
						if (thread.getRunError().errCode() == 5)
						{
							errorLink = "<font color='red'>" + messageResources.getMessage("SRST_SEARCH_ERR2") + "</font>";
							searchForm.setRunError(errorLink);
							searchForm.setPerUserErrors(thread.getPerUserErrors());
						}
						else if (thread.getRunError().errCode() == 30)
						{
							errorLink = "<font color='red'>" + messageResources.getMessage("SRST_SEARCH_ERR1") + "</font>";
							searchForm.setRunError(thread.getRunError().getMessage() + "<br><br>" + errorLink);
						}
						else
						{
							searchForm.setRunError(thread.getRunError().getMessage() + "<br><br>" + errorLink);
						}
					}
					// Removing the finished puller makes the next search build a fresh one.
					session.removeAttribute("PBThread");
					return mapping.findForward("results");
				}
			}
			else if (wizAction.equalsIgnoreCase("backtomain"))
			{
				request.setAttribute("closeMain", "true");
				saveSelectedUsersinBean(searchForm);
				return mapping.findForward("results");
			}
			else if (wizAction.equalsIgnoreCase("add"))
			{
				return mapping.findForward("search");
			}
			else if (wizAction.equalsIgnoreCase("ProgressCancel"))
			{
			   // Cancel takes the same session lock as the publish step, so it cannot interleave
			   // with starting a puller.
			   synchronized(session)
			   {
				  thread = (CCMUserPuller) session.getAttribute("PBThread");

				  if (thread != null)
					 thread.shutdown();
				  session.removeAttribute("PBThread");
			   }
				return mapping.findForward("search");
			}
			else if (wizAction.equalsIgnoreCase("results"))
			{
				return mapping.findForward("results");
			}
		}
		searchForm.setUserId("");
		return mapping.findForward("search");
	}

	/**
	 * Replaces the five HTML special characters with entities, so "a<b" becomes "a&lt;b", and
	 * leaves every other character as it is.
	 */
	private static String escapeHtml(String value)
	{
		StringBuffer escaped = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '&': escaped.append("&amp;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Keeps the listed users whose username matches a selected name, then clears the selection. A
	 * user is added once for each matching selected name, so a name chosen twice yields two
	 * entries.
	 */
	public void saveSelectedUsersinBean(SearchCCMUserForm searchForm)
	{
		String[] selectedUsers = searchForm.getCcmUsers();
		ArrayList users = searchForm.getUsers();

		ArrayList toRemoveList = new ArrayList();

		for (int count = 0; count< selectedUsers.length; count++)
		{
			for (int i=0; i< users.size(); i++)
			{
				if (selectedUsers[count].equals(((CCMUser)users.get(i)).getUsername()))
				{
					toRemoveList.add(users.get(i));
				}
			}
		}

		searchForm.setCcmUsers(new String[0]);
		searchForm.setUsers(toRemoveList);
	}
}
