package com.cisco.aesop.gui.cme.framework;

import com.cisco.aesop.gui.cme.CMEFeatureSubsystem;
import com.cisco.aesop.gui.cme.CMEUserObserver;
import com.cisco.aesop.gui.cme.ClientNotAuthenticatedException;
import com.cisco.aesop.gui.cme.ITSConnection;
import com.cisco.aesop.gui.cme.Trace;
import com.cisco.aesop.gui.cme.itsmain.CLIParser;
import com.cisco.aesop.gui.cme.itsmain.GUIOperation;
import com.cisco.aesop.gui.cme.itsmain.HTTPData;
import com.cisco.aesop.gui.cme.itsmain.ParameterComparator;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.sitemanager.AesopSite;
import com.cisco.aesop.sitemanager.AesopSiteHelper;
import com.cisco.aesop.sitemanager.SiteException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The ProxyAction Class is the StrutsAction class to provide proxy type
 * redirections of certain requests from the FE server to the Router. It handles
 * the request URLs ipkeyswitch, admin_user_js and normal_user_js.
 * <p>The cookies and authentication header that the req contains are sent to
 * the router, and cookies the router returns are set on the response (resp).
 * <p>When the request is made by a POST method, the parameters are passed on
 * to the router in the Key=Value pair format, for example<br>
 * MAC=AB-CD-EF-GH-JK-LM
 * <p>If the URL of the request does not match any of the proxy URLs, nothing
 * is written to the response.
 */
public class ProxyAction extends Action
{
  /** Date Formatter used for Setting the Expires Header. */
  private static SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

  /**
   * Proxies the request to the router.
   * Overrides perform from class Action.
   *
   * @param mapping The ActionMapping used to select this instance
   * @param form    The optional ActionForm bean for this request, of type
   *                MAICAGForm
   * @param req     The HTTP request we are processing
   * @param resp    The HTTP response we are creating
   *
   * @return an ActionForward instance describing where and how control should
   *         be forwarded, or null if response already complete
   */
  public ActionForward perform(ActionMapping mapping, ActionForm form,
    HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException
  {
    ServletContext sctx = super.getServlet().getServletContext();
    HttpSession session = req.getSession();
    /* Get reference to CMEFeatureSubsystem */
    CMEFeatureSubsystem fs = (CMEFeatureSubsystem)sctx.getAttribute(CMEFeatureSubsystem.class.getName());

    SessionProperties sessionProps =
        (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");

    MAICAGForm myform = (MAICAGForm)form;
    CMEUserForm uf = CMEUserObserver.getForm(session);

    ITSConnection itsConnection = null;

    String rpathstring = req.getRequestURI();

    // init the HTTPData object
    HTTPData httpdata = null;

    try  {

        // If this is an admin, get the nonstickyconnection to the router:
        if(sessionProps.getCueAAAInterface().isAuthorized("site.configuration"))
        {
        // get the current router IP address
        String strSiteName = myform.getSiteName();
        itsConnection = fs.getConnectionCache().getAdminConnection(strSiteName);
        }
        else
        {
            // if it's a restricted user, the base connection should be already set
            if(uf.getCmeConnection() == null)
                // no connection was enabled for this user!  Error out
                throw new ServletException("Invalid request URL");
            itsConnection = uf.getCmeConnection();
        }

        // mark this place in the log file
        // this print should be very useful for debugging
        Trace.log_str(Trace.prxy_ref, 1, 1, "ProxyAction: " + itsConnection.getHostname()+ rpathstring);

        // this is what I want to do with this request:

        String op = rpathstring.substring(rpathstring.lastIndexOf('/')+1, rpathstring.lastIndexOf('.'));

        if(!op.equals("ipkeyswitch") && !op.equals("admin_user_js") && !op.equals("normal_user_js"))
        {
            // this is either not a valid proxy request,
            // or it is garbage
            throw new ServletException("Invalid request URL");
        }
        // Proxy admin.js or normal.js,
        // these are init routines for our script which need
        // to be streamed.
        if(op.equals("admin_user_js") || op.equals("normal_user_js"))
        {
        streamFile(itsConnection, op, req, resp);
        return null;
        }

        /*
          If we get through the series of if statements without running into
          an exception, we're pretty much free to do this proxy. Do all the
          cookies, post bodies and other stuff.
        */
        String ck = req.getHeader("cookie");
        String at = req.getHeader("authentication");

        // used for checking on which page needs to be rendered
        String type = myform.getPage() + "";

        GUIOperation adminLoginEdit = null;

        /* 3. check to see which of POST / GET we got on this request, make the
         * proper connection do that thing, then flip back the response.
         * while lots of this looks the same as on the site admin -> cisco
         * router request, there is enough heterogeny to make this a pain to
         * factor out.
         */

        // 4. build to / get back of HTTPData containers
        if(req.getMethod().equalsIgnoreCase("GET"))
        {
        // This is a GET - there is no PostBody
        httpdata = new HTTPData("", null, "" , "");
        }
        else
        {
        // This is a POST
        // Let's make a new POST String and handle cwist crap

        // sometimes, we're going to do a POST method too. These look as if
        // they used the box-in-box screen.

        // we need to perform the parameters as required by the router,
        // the right way.
        String postbody = new String("");

        Enumeration enu = req.getParameterNames();
        ArrayList al = new ArrayList();
        ArrayList vals = new ArrayList();
        while(enu.hasMoreElements())
        {
            al.add((String)enu.nextElement());
        }


        Collections.sort(al, new ParameterComparator());

        for(int i = 0; i < al.size(); i++)
        {
            if(i!=0) postbody+="&";
            String s = (String) al.get(i);
            vals.add(req.getParameter(s));
            postbody+= s+"="+URLEncoder.encode(req.getParameter(s), "UTF-8");

        }

        // only the parameter names are logged, the values may hold passwords
        Trace.log_str(Trace.prxy_ref, 1, 1, "ProxyAction sending: " + al);

        // parse the fake command line
        ArrayList al_gCLIopers = CLIParser.parseCLI(vals);

        ///////
        //  ***
        //
        //  In the case of a change-of-password, we have to change the stored
        //  password for this router, and re-initiate our connection
        //
        //  ***
        //////

        // there's only one legit command this could be:  admin login info change
        if(al_gCLIopers.size() == 1)
        {
          GUIOperation gtemp = (GUIOperation) al_gCLIopers.get(0);
          if(gtemp.getOperationType() == GUIOperation.EDIT)
              if(gtemp.getObjectType() == GUIOperation.ADMIN_LOGIN_INFO)
              adminLoginEdit = gtemp;

        }

        //////
        // now we build an HTTPPostData object, to post into our itsconnection

        httpdata = new HTTPData(ck, null, postbody, at );     // save the current state here
        }

      try
      {
        httpdata = itsConnection.getPage(httpdata);
      }
      catch(ClientNotAuthenticatedException e1)
      {
          Trace.log_str(Trace.prxy_ref, 1, 1, "Router logged out user, while getting page");
          return mapping.findForward("logout");
      }
      if( httpdata.getCookies().length() > 0)
        resp.setHeader("set-cookie", httpdata.getCookies());
      httpdata.getHTMLPage();

      PrintWriter pout = resp.getWriter();
      BufferedReader bu = httpdata.getHTMLPage().getReader();
      String s = "";
      while( ( s = bu.readLine() ) != null)
      {
          pout.write(s);
          pout.write("\n");
      }

      // Now in cheap-trick fashion
      // Write some javascript to call the right function in the pages inside

      s = "<script language='javascript'>\n";

      if(type==null)
          s+="   defaultCall();\n";
      else if(type.equals("displayDN"))
          s+="   displayDN();\n";
      else if(type.equals("displayEphone"))
          s+="   displayEphone();\n";
      else if(type.equals("startKeySwitchMenu"))
          s+="   startKeySwitchMenu();\n";
      else if(type.equals("displayMWI"))
          s+="   displayMWI();\n";
      else if(type.equals("writeBack"))
          s+="   writeBack();\n";
      else if(type.equals("displayCallHistory"))
          s+="   displayCallHistory();\n";
      else if(type.equals("showHelp"))
          s+="   showHelp();\n";
      else if(type.equals("configEphone"))
          s+="   configEphone();\n";
      else if(type.equals("localDirectorySearch"))
          s+="   localDirectorySearch();\n";
      else
          s+="   defaultCall();\n";

      s+="</script>\n";

      pout.write(s);

      // if we have had a change in the password, reset it
      // we also have to reset it from our cached model of the site

      if(adminLoginEdit != null)
      {
          // store the username/password in the site as well
            try
            {
                AesopSite site = AesopSiteHelper.getSite(myform.getSiteName());
                site.setWebUsername(adminLoginEdit.getUsername());
                site.setWebPassword(adminLoginEdit.getPassword());
            }
            catch(SiteException e)
            {
              Trace.log_str(Trace.prxy_ref, 1, 1, "SiteException: " + e.getMessage());
            }

            itsConnection.setUsername(adminLoginEdit.getUsername());
            itsConnection.setPassword(adminLoginEdit.getPassword());

      }   //if pw change, change the pw

    }
    catch(Exception ex)
    {
      // any failure is logged and reported to the client
      Trace.log_str(Trace.prxy_ref, 1, 1, "Exception: " + ex.getMessage());
      if(!resp.isCommitted())
        resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
    // Return null as the response is complete otherwise
    // strut will try to display a page.
    return null;

  }

  ////////
  //
  //  streamFile() copies the requested script from the router
  //  to the response and appends the menu bar script.
  //
  //////

  private void streamFile(ITSConnection ic, String filename, HttpServletRequest req, HttpServletResponse resp)
        throws IOException
  {
    int bytes = 0;

    InputStream is = null;

    HttpURLConnection uc = null;        // URL Connection

    String auth = ic.getAuthHeader();

    if(filename.equals("admin_user_js"))
      filename = "admin_user.js";

    if(filename.equals("normal_user_js"))
      filename = "normal_user.js";

    try
    {
      uc = (HttpURLConnection) new URL("http", ic.getHostname(), Integer.getInteger("aesop.cme.port", -1).intValue(), "/"+filename).openConnection();

      uc.setDoOutput(true);
      uc.setAllowUserInteraction(false);
      uc.setRequestProperty("Authorization", auth);
      is = uc.getInputStream();

      byte []buffer = new byte[8192];

      Calendar c = Calendar.getInstance();
      c.add(Calendar.HOUR_OF_DAY, 1);
      synchronized(sdf) { resp.setHeader("Expires", sdf.format(c.getTime())); }
      resp.setHeader("Cache-Control", "max-age=3600");
      resp.setHeader("Pragma", "");

      Trace.log_str(Trace.prxy_ref, 1, 1, "Receiving Streaming data from Router ...");
      while((bytes = is.read(buffer)) != -1)
          resp.getOutputStream().write(buffer, 0, bytes);

      Trace.log_str(Trace.prxy_ref, 1, 1, "End of streaming from the router. Writing more data from application engine");
      resp.getOutputStream().println("document.write(\"<\" + \"script src='/Web/Common/Menubar.do'></\" + \"script>\");");

      is.close();
    }
    catch(MalformedURLException e)
    {
        Trace.log_str(Trace.prxy_ref, 1, 1, e.getMessage());
    }
    catch(UnknownHostException e)
    {
        throw e;
    }
    catch(FileNotFoundException e)
    {
        throw e;
    }
    catch(IOException e)
    {
        Trace.log_str(Trace.prxy_ref, 1, 1, e.getMessage());
        throw e;
    }
    finally
    {
        if(is != null)
          try { is.close(); } catch(IOException ignored) { }
        if(uc != null)
          uc.disconnect();
    }

    Trace.log_str(Trace.prxy_ref, 1, 1, "Streaming Ends for "+ic.getHostname()+"/"+filename);
  }

}
