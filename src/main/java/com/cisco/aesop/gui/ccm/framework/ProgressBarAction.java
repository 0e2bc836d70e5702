package com.cisco.aesop.gui.ccm.framework;

import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.framework.sa.ProgressBarIf;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Writes the progress of the session's "PBThread" as a small HTML page that calls the parent's
 * jsrsLoaded. It always returns null, so Struts forwards nowhere.
 */
public class ProgressBarAction extends Action
{

	public static int T_EMPTY = 2;


	/**
	 * @param <tt>mapping</tt> The struts mapping object (not needed)
	 * @param <tt>form</tt> The page's form (not needed)
	 * @param <tt>request</tt> The HTTP request
	 * @param <tt>response</tt> The HTTP response
	 * @return <tt>ActionForward</tt> The struts forward object
	 * @throws IOException
	 * @throws ServletException
	 */
	  public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
		   HttpServletResponse response)
		  throws IOException, ServletException
	  {
	     String cmd = request.getParameter("P0");
	     String uid = request.getParameter("C");

	     String reply = null;

	     // Both parameters are required, and only the "[percent]" command writes output. Anything
	     // else produces an empty response.
	     if ((cmd != null) && (!cmd.equals("")) && (uid != null) && (!uid.equals("")))
	     {
			 try
			 {
			 	HttpSession session = request.getSession();
				ProgressBarIf thread = (ProgressBarIf) session.getAttribute("PBThread");
				if (thread != null && cmd != null && cmd.equals("[percent]"))
				{
					int rc = thread.getPercentDone();

					PrintWriter writer = response.getWriter();
					writer.print("<html><head></head><body onload=\"p=document.layers?parentLayer:window.parent;p.jsrsLoaded('");
					// The uid sits inside a quoted JavaScript string in an onload attribute, so it
					// is escaped before being written.
					writer.print(escapeJs(uid));
					writer.print("');\"><");
					writer.print("form name=\"jsrs_Form\"><");
					writer.print("textarea name=\"jsrs_Payload\">");
					// The payload is "percent:message". For example, 40 and "Loading" give
					// "40:Loading".
					reply = rc+":"+thread.getMessage();

					writer.print(reply);
					writer.print("</textarea></form></body></html>");
	  			}
			 }
			 catch (Exception ex)
			 {
				Trace.log_str(Trace.ctrl_ref, 1, T_EMPTY, ex.getMessage());
			 }
		  }
	       return null;
	  }

	  /**
	   * Escapes a value for use inside a quoted JavaScript string in an HTML attribute;
	   * every character other than an ASCII letter or digit becomes a \\uXXXX escape.
	   */
	  private static String escapeJs(String value)
	  {
		  StringBuilder escaped = new StringBuilder();
		  for (int i = 0; i < value.length(); i++)
		  {
			  char c = value.charAt(i);
			  if (c < 128 && Character.isLetterOrDigit(c))
				  escaped.append(c);
			  else
				  escaped.append(String.format("\\u%04x", (int) c));
		  }
		  return escaped.toString();
	  }
}
