package com.cisco.aesop.gui.cme;

import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.gui.cme.itsmain.ErrorParserCallback;
import com.cisco.aesop.gui.cme.itsmain.HTTPData;
import com.cisco.aesop.gui.cme.itsmain.ITSConfig;
import com.cisco.aesop.gui.cme.itsmain.ITSErrorStatus;
import com.cisco.aesop.gui.cme.itsmain.ITSHTTPClient;
import com.cisco.aesop.gui.cme.itsmain.ITSMainCache;
import com.cisco.aesop.gui.cme.itsmain.ParseCallback;
import com.cisco.aesop.gui.cme.xml.CMEXMLQuery;
import com.cisco.aesop.gui.cme.xml.ISgetGlobal;
import com.cisco.aesop.gui.cme.xml.ISgetGlobalResponse;
import com.cisco.aesop.gui.cme.xml.ISupdateUser;
import com.cisco.aesop.gui.cme.xml.ISupdateUserResponse;
import com.cisco.aesop.vmgui.common.AELock;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AEConnection;
import com.cisco.aesop.vmgui.core.AEObjectManipulator;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.bouncycastle.util.encoders.Base64;
import org.xml.sax.SAXException;

/**
 * A class to represent the Connection to an ITS device.
 */
public class ITSConnection extends AEConnection
  {
  private static final String IPKEYSWITCH_PATH = "ITSMain";
  private static final String URL_AUTHENTICATION = "/CCMCIP/authenticate.asp";

  public static final int ITS_MAX_CLI_COMMANDS = 40;
  //XML specific constants. Add relevant error_* variables here
  public static final int ERROR_XML_NOUSERPASS = 1;
  public static final int ERROR_XML_LOGIN_FAILED = 2;
  public static final int ERROR_XML_IOS_UNKNOWN = 3;
  public static final int ERROR_XML_CMD_UNKNOWN = 4;

  private String m_sCookies;
  private ITSMainCache m_sLastPage;
  private RouterConfig m_RouterConfig;

  private AEITSUserManipulator m_UserManip;

  private AELock      m_bParseLock;

  private static HashMap	m_ITSErrorCodeStrings = new HashMap() ;
  private AVMException       m_ITSErrorStatus ;

  private int xmlVersion;
  private String xmlUsername;
  private String xmlPassword;
  private CMEXMLQuery xmlQuery;

  private String  m_IOSSysFamily = "";
  private String  m_IOSSysImage = "";
  private String  m_IOSSysFeature = "";
  private String  m_IOSSysVersion = "";
  private String  m_ITSVersion = "";

  /**
   * Constructor for the ITSConnection. Creates and configures a new instance
   * of an ITSConnection.
   * @param hostname the hostname of the device (IP address or DNS name)
   * @param username the username to use for the connection
   * @param password the password to use for the connection
   * @param Susername the username for XML queries
   * @param Spassword the password for XML queries
   */
  public ITSConnection(String hostname, String username,
      String password, String Susername, String Spassword) {
    super(hostname, username, password);
    m_sCookies = "";
    m_bParseLock = new AELock();
	xmlUsername = Susername;
	xmlPassword = Spassword;
    m_ITSErrorStatus = new AVMException();

	if((hostname.length() > 0) && (Susername.length() > 0) &&
	   (Spassword.length() > 0))
		xmlQuery = new CMEXMLQuery(hostname, Susername, Spassword);
  }

  public String getAuthHeader()
    {
    String userpass = m_sUsername + ":" + m_sPassword;
    String encoded = new String(Base64.encode(userpass.getBytes()));
    return "Basic " + encoded;
    }

        public static HashMap  getITSErrorCodes( )
        {
            return ( m_ITSErrorCodeStrings ) ;
        }

        public static void setITSErrorCodes( HashMap  pCodes )
        {
            m_ITSErrorCodeStrings = pCodes ;
        }

	public AVMException getITSErrorStatus( )
	{
		AVMException localError = m_ITSErrorStatus ;
		m_ITSErrorStatus = new AVMException() ;
		return( localError ) ;
	}
	public void setITSErrorStatus( AVMException pITSErrorStatus )
	{
		m_ITSErrorStatus = pITSErrorStatus ;
	}

  /**
   * Accessor to the IOS system family
   * @return the IOS family, or "" if it cannot be determined
   */
  public String getIOSSysFamily() { return m_IOSSysFamily; }

  /**
   * Accessor to the IOS system image
   * @return the IOS image name, or "" if it cannot be determined
   */
  public String getIOSSysImage() { return m_IOSSysImage; }

  /**
   * Accessor to the IOS system feature array
   * @return the IOS features, or "" if it cannot be determined
   */
  public String getIOSSysFeature() { return m_IOSSysFeature; }

  /**
   * Accessor to the IOS system version
   * @return the IOS version, or "" if it cannot be determined
   */
  public String getIOSSysVersion() { return m_IOSSysVersion; }

  /**
   * Accessor to the ITS version
   * @return the ITS version, or "" if it cannot be determined
   */
  public String getITSVersion() { return m_ITSVersion; }

  /**
   * No object manipulators are provided for ITS.
   * @param type the AEType of the objects to be manipulated.
   * @return always null
   */
  @Override
  public AEObjectManipulator getObjectManipulator(int type)
    {
    return null;
    }

  public AEITSUserManipulator getUserManipulator()
    {
    return( new AEITSUserManipulator(this) ) ;
    }

  /**
   * Logs in; the username is ignored.
   * @param username the login username requested by the UI
   * @throws LoginException if a problem during logon
   */
  public void login(String username) throws LoginException
    {
    login() ;
    }

  /**
   * Logs in to the ITS main page and reads the IOS and ITS versions.
   * @throws LoginException
   */
  public void login() throws LoginException
    {
	  Trace.log_str(Trace.prxy_ref, 2, 2, "ITSConnection: login(): " + getHostname());
    if (getHostname().length() == 0)
      {
		Trace.log_str(Trace.prxy_ref, 2, 2, "Login failed. Hostname not configured.");
      throw new LoginException("Login failed. Hostname not configured.");
      }

    try {
      String userpass = m_sUsername + ":" + m_sPassword;
      String encoded = new String(Base64.encode(userpass.getBytes()));
      String url = "http://" + getHostname() + "/" + IPKEYSWITCH_PATH;
      String authHeader = "Basic " + encoded;
      HTTPData httpData = new HTTPData("", null, "", authHeader);
      httpData = ITSHTTPClient.getPage(url, httpData);

      m_sLastPage = httpData.getHTMLPage();

      String[] IOSInfo = ITSConfig.parseVersion(m_sLastPage);
      m_IOSSysFamily = "" + IOSInfo[0];
      m_IOSSysImage = "" + IOSInfo[1];
      m_IOSSysFeature = "" + IOSInfo[2];
      m_IOSSysVersion = "" + IOSInfo[3];
      m_ITSVersion = "" + IOSInfo[4];

// The login type depends on whether an IOS version was found.

      if (IOSInfo[3] != null)
        m_nLoginType = LOGINTYPE_ADMIN;
      else
        m_nLoginType = LOGINTYPE_USER;

      // Only load the error strings while none are known yet.
      if (getITSErrorCodes().size() == 0 )
      {
      try
      {
	parseTelephonyServiceHtml(this) ;}
	catch(IOException ae_io)
	{
	}
      }

      m_sCookies = httpData.getCookies();
      }
    catch (UnknownHostException e)
      {
      Trace.log_str(Trace.prxy_ref, 2, 2, "UNREACHABLE: Unable to contact Router");
      throw new LoginException("Unable to contact CME");
      }
    catch (IOException e)
      {
	Trace.log_str(Trace.prxy_ref, 2, 2, "Login failed. " + e.getMessage());
      throw new LoginException("CME login failed");
      }
	Trace.log_str(Trace.prxy_ref, 2, 2, "ITSConnection: login(): exit");
    }

  /**
   * Log in to the Telephony Service through XML and read its version.
   * @throws ITSException
   */
  public void xmlLogin() throws ITSException {
	if(xmlQuery == null) {
		throw new ITSException(ERROR_XML_NOUSERPASS);
	} else {
		try {
			ISgetGlobalResponse gResult = (ISgetGlobalResponse)xmlQuery.query(new ISgetGlobal());
			xmlVersion = gResult.getISVersionInteger();
		} catch(IOException ie) {
			Trace.log_str(Trace.prxy_ref, 2, 2, "IOException: " + ie.getMessage());
			throw new ITSException(ERROR_XML_LOGIN_FAILED);
		} catch(SAXException se) {
			Trace.log_str(Trace.prxy_ref, 2, 2, "SAXException: " + se.getMessage());
			throw new ITSException(ERROR_XML_IOS_UNKNOWN);
		}
	}
  }

  /**
   * Checks the given phone user credentials against the router's
   * authentication page.
   * @return true if the router answers AUTHORIZED
   */
  public boolean phoneLogin(String userid, String password) {
	try {
		String param = "?" + "UserID=" + URLEncoder.encode(String.valueOf(userid), "ISO-8859-1")
				+ "&Password=" + URLEncoder.encode(String.valueOf(password), "ISO-8859-1");
		URL url = new URL("http", getHostname(), Integer.getInteger("aesop.cme.port", -1).intValue(), URL_AUTHENTICATION + param);
		HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();

		urlConn.setDoOutput(false);
		urlConn.setDoInput(true);
		urlConn.setAllowUserInteraction(false);

		BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

		String line;
		try {
			line = in.readLine();
		} finally {
			in.close();
		}
		Trace.log_str(Trace.prxy_ref, 2, 2, "ITSConnection: phoneLogin: " + line);
		if("AUTHORIZED".equals(line)) {
			return(true);
		} else {
			return(false);
		}
	} catch(IOException ie) {
		Trace.log_str(Trace.prxy_ref, 2, 2, "IOException: " + ie.getMessage());
		return(false);
	}
  }

  public void logout(int id)
    {
    logout() ;
    }

  /**
   * Ends the connection and releases the cached page.
   */
  public void logout()
    {
    if (m_sLastPage != null)
      {
      m_sLastPage.finalize();
      }
    m_nLoginType = LOGINTYPE_NONE;
    }
  /**
   * Removes the phone association of each of the given usernames.  It is
   * not an error to pass a username that has no associated phone.
   *
   * @param  usernames               the usernames whose associations are to
   *                                 be removed
   * @throws ITSException            if anything goes wrong with the conversion
   */
  public void removePhoneAssoc(String[] usernames) throws ITSException
    {
    HashMap ePhoneMap =
        getConfig(false).getEPhoneMapByUsername();
    ArrayList commands = new ArrayList();
    for (int i = 0; i < usernames.length; i++)
      {
      String number = usernames[i];
      EPhone phone = (EPhone)ePhoneMap.get(number);

      Trace.log_str(Trace.prxy_ref, 4, 3, "removing phone association for " + number);

      /* Have to have two command spaces left, for the ephone config
       * and the settings for the phone itself
       */
      if (commands.size() + 2 > ITS_MAX_CLI_COMMANDS)
        {
        try
          {
          executeConfigCLI(commands);
          }
        finally
          {
          commands = new ArrayList();
          }
        }

      if (phone != null)
        {
        commands.add("ephone " + phone.getTag());
        commands.add(" no username " + number);
        }

      }
    if (commands.size() > 0)
      {
      executeConfigCLI(commands);
      }
    }

  /**
   * Sends the given config commands to the ITS main page as an HTTP POST.
   * @param commands A list of config commands to execute.
   */
  public void executeConfigCLI(ArrayList commands)
    throws ClientNotAuthenticatedException
    {

    HTTPData cliPost = new HTTPData("", null, "", "");
    StringBuffer postBody = new StringBuffer("");
    String command;

    for (int i = 0; i < ITS_MAX_CLI_COMMANDS; i++)
      {
      // Pad the command list with blank commands
      if (i<commands.size())
        {
        command = (String)commands.get(i);
        }
      else
        {
        command  = "  ";
        }

      if (i != 0)
        postBody.append("&");

      try
        {
        postBody.append("command" + (i + 1) + "=" + URLEncoder.encode(command, "ISO-8859-1"));
        }
      catch (UnsupportedEncodingException e)
        {
        Trace.log_str(Trace.prxy_ref, 4, 3, "UnsupportedEncodingException: " + e.getMessage());
        }
      }
    // The commands may carry passwords, so only their count is logged.
    Trace.log_str(Trace.prxy_ref, 8, 4, "Executing CLI: " + commands.size() + " commands");
    cliPost.setPOSTBody(postBody.substring(0));
    getPage(cliPost);
    }

  /**
   * Executes the command list for every item in batchCommands. This allows
   * us to split up into chunks small enough to be sent to the ITS
   * Main-Page CLI.
   * @param batchCommands An arraylist of commands to be executed
   */
  public void executeBatchConfigCLI(ArrayList batchCommands)
    throws ClientNotAuthenticatedException
    {
    for (int i = 0; i < batchCommands.size(); i++)
      {
      ArrayList commands = (ArrayList)batchCommands.get(i);
      executeConfigCLI(commands);
      }
    }

  /**
   * Issues an HTTP call to the ITS main page, using the already established
   * credentials.
   * @param httpData the request data
   */
  public HTTPData getPage(HTTPData httpData)
    throws ClientNotAuthenticatedException
    {

    Trace.log_str(Trace.prxy_ref, 2, 2, "Enter ITSConnection.getPage() " + getHostname());

    try
      {
      httpData.setCookies(m_sCookies);
      httpData.setAuthenticationHeader(getAuthHeader());
      String url = "http://" + getHostname() + "/" + IPKEYSWITCH_PATH;
      httpData = ITSHTTPClient.getPage(url, httpData);
      }
    catch (UnknownHostException e)
      {
      Trace.log_str(Trace.prxy_ref, 2, 2, "UNREACHABLE: Unable to contact Router");
      throw new ClientNotAuthenticatedException("UNREACHABLE: Unable to contact Router");
      }
    catch (IOException e)
      {
      Trace.log_str(Trace.prxy_ref, 2, 2, "Unable to contact router: " + e.getMessage());
      throw new ClientNotAuthenticatedException("Unable to contact router: " + e.getMessage());
      }

    Trace.log_str(Trace.prxy_ref, 2, 2, "Received requested page");
    ITSMainCache newCache = httpData.getHTMLPage();

    if (m_sLastPage != null)
      {
      m_sLastPage.finalize();
      }

    /* No page is kept cached while not logged in.
     */
    if ((getLoginType() == LOGINTYPE_NONE) && (newCache != null))
      {
      newCache.finalize();
      newCache = null;
      }

    m_sLastPage = newCache;

    if ((getLoginType() == LOGINTYPE_ADMIN) &&
        (httpData.getPOSTBody().length() > 0))
      {
      m_RouterConfig = null;
      }

    Trace.log_str(Trace.prxy_ref, 2, 2, "Exit ITSConnection.getPage()");
    return httpData;
    }

  /**
   * Gets the router config. If this has not yet been parsed, parse it.
   * @return a RouterConfig object
   **/
  public RouterConfig getConfig(boolean bForceRefresh)
    {

    Trace.log_str(Trace.prxy_ref, 2, 2, "Enter ITSConnection.getConfig();");

    HTTPData httpData;
    ITSConfig nuConfig;

// if RouterConfig != null then fill it to re-use it
    nuConfig = (m_RouterConfig != null) ? (ITSConfig)m_RouterConfig : new ITSConfig();

    ITSMainCache pageToParse = m_sLastPage;
    if ((pageToParse == null) || (bForceRefresh == true))
      {
      try
        {
        // get the ITSCache page for parsing
        httpData = new HTTPData(m_sCookies, null, "", "");

        httpData = getPage(httpData);
        pageToParse = httpData.getHTMLPage();

        m_RouterConfig = null;
        }

      // Must get all exceptions here in order to return the empty config
      catch (Exception e)
        {
        Trace.log_str(Trace.prxy_ref, 2, 2, "Error fetching page: " + e.getMessage());
        Trace.log_str(Trace.prxy_ref, 2, 2, "Exit ITSConnection.getConfig();");
        nuConfig.setStale(true);
        return nuConfig;
        }
      }

    if (m_RouterConfig != null)
      {
      nuConfig.setStale(true);
      Trace.log_str(Trace.prxy_ref, 2, 2, "Returning value from Cache");
      Trace.log_str(Trace.prxy_ref, 2, 2, "Exit ITSConnection.getConfig();");
      return nuConfig;
      }

    if (pageToParse == null)
      {
      nuConfig.setStale(true);
      Trace.log_str(Trace.prxy_ref, 2, 2, "Error retrieving new config. Returning old one.");
      Trace.log_str(Trace.prxy_ref, 2, 2, "Exit ITSConnection.getConfig();");
      return nuConfig;
      }

    if (m_bParseLock.getPrimaryLock() == true)
      {
      try
        {
        Trace.log_str(Trace.prxy_ref, 2, 2, "Able to get Parse Lock.");
        // Do the parsing
        synchronized(m_bParseLock.HELPER_LOCK)
          {
          m_RouterConfig = ITSConfig.parseJavascript(pageToParse);

	  ITSErrorStatus pStatus = ((ITSConfig) m_RouterConfig).getITSErrorStatus( ) ;
	  if( pStatus.getFeedPrompt( ) && ( pStatus.getFeedIndex( ) != -1 ) )
	  {
	    if( pStatus.getFeedIndex( ) != 2 )
		m_ITSErrorStatus.saveError( pStatus.getFeedIndex( ),
		      ( String ) getITSErrorCodes( ).get( "FeedString[" + pStatus.getFeedIndex( ) + "]" ) ) ;
	    else
		m_ITSErrorStatus.saveError( pStatus.getFeedIndex( ),
	              getITSErrorCodes( ).get( "FeedString[" + pStatus.getFeedIndex( ) + "]" ) +
		      " " + getITSErrorCodes( ).get( "FailReason[0]" ) +
		      getITSErrorCodes( ).get( "FailReason[" + pStatus.getReasonIndex( ) + "]" )) ;
	  }
          }
        }
      finally
        {
        // Give up the lock
        m_bParseLock.releasePrimaryLock();
        Trace.log_str(Trace.prxy_ref, 2, 2, "Able to release Parse Lock.");
        }
      }
    else
      {
      Trace.log_str(Trace.prxy_ref, 2, 2, "Unable to get Parse Lock. Waiting for another thread to calculate new config.");

      // Do the waiting here
      synchronized(m_bParseLock.HELPER_LOCK)
        {
        Trace.log_str(Trace.prxy_ref, 2, 2, "Another thread calculated new" +
                             " config for me.");
        }
      }
    Trace.log_str(Trace.prxy_ref, 2, 2, "Calculated new config.");

    Trace.log_str(Trace.prxy_ref, 2, 2, "Exit ITSConnection.getConfig();");
    return m_RouterConfig;
    }

  /**
   * Sets a voicemail number in the ITS passed in as an argument.
   * @param vmNumber the voicemail number to set
   */
  public void saveVoicemailNumber(String vmNumber)
    throws com.cisco.aesop.vmgui.common.AVMException
    {

    Trace.log_str(Trace.prxy_ref, 4, 3, "save voicemail number to " + vmNumber);

    //Build the list of commands

    //Create a new list
    ArrayList commands = new ArrayList();

    //Actually build the command list
    commands.add("telephony-service");
    commands.add(" voicemail " + vmNumber);

    //feed it to the ITS main page
    try
      {
      executeConfigCLI(commands);
      }
    catch (ClientNotAuthenticatedException e)
      {
      throw new AVMException(0, "Unable to save to the router: " + e.getMessage());
      }
    }

  /**
   * Saves the current ITS config to the switch's write memory.
   */
  public void saveRouterConfiguration()
    throws com.cisco.aesop.vmgui.common.AVMException
    {

    Trace.log_str(Trace.prxy_ref, 4, 3, "saving router configuration");

    //Build the list of commands
    //Create a new list
    ArrayList commands = new ArrayList();
    commands.add("write memory");

    //feed it to the ITS main page
    try
      {
      executeConfigCLI(commands);
      }
    catch (ClientNotAuthenticatedException e)
      {
      throw new AVMException(0, "Unable to save the router configuration: " + e.getMessage());
      }
    }

  /**
   * Issues the appropriate CLI to create CNF files.
   */
  public void createCnfFiles()
    throws com.cisco.aesop.vmgui.common.AVMException
    {
    ArrayList commands = new ArrayList();

    Trace.log_str(Trace.prxy_ref, 4, 3, "Create CNF Files");

    commands.add("telephony-service");
    commands.add(" create cnf-files");

    try
      {
      executeConfigCLI(commands);
      }
    catch (ClientNotAuthenticatedException e)
      {
      throw new AVMException(0, "Unable to create CNF files: " + e.getMessage());
      }
    }

  /**
   * Builds the CLI that activates voicemail services on an array of ITS
   * extensions, either executing it at once or appending it to the batches.
   * <p>
   * Call forwarding is only set where it is unset or already points to the
   * old voicemail number, unless overwrite is requested.
   *
   * @param extensions             The extensions on which to activate services.
   * @param batches                The command batches; the last one is filled
   * @return the batches
   */
  public ArrayList
  prepareServiceActivationCLI(String[] extensions, String voicemailNumber,
                              String localVmail, boolean addVmail,
                              boolean addServers, boolean overwrite,
                              ArrayList batches, boolean executeImmediately)
      throws AVMException, ClientNotAuthenticatedException
    {
    HashSet toAdds = new HashSet(extensions.length);
    ArrayList commands =
        (ArrayList)batches.get(batches.size() - 1);

    Trace.log_str(Trace.prxy_ref, 4, 3, "prepareServiceActivationCLI: #Extensions: " + extensions.length);

    for (int i = 0; i < extensions.length; i++)
      {
      toAdds.add(extensions[i]);
      }

    if (commands.size() + 6 > ITS_MAX_CLI_COMMANDS)
      {
      if (executeImmediately)
        {
        executeConfigCLI(commands);
        commands = new ArrayList();
        }
      else
        {
        commands = new ArrayList();
        batches.add(commands);
        }
      }

    commands.add("telephony-service");

    if (addVmail)
      commands.add(" voicemail " + voicemailNumber);

    if (addServers)
      {
      String serverIP = SystemPreferences.getModuleIPAddress();
      commands.add("  url services http://" + serverIP +
                           "/voiceview/common/login.do");
      if (getAuthenticationServerSupported())
        {
        commands.add("  url authentication http://" + getHostname() + URL_AUTHENTICATION);
        commands.add("  authentication credential " + getUsername() + " " + getPassword());
        }
      else
        {
        commands.add("  url authentication http://" + serverIP +
        "/voiceview/authentication/authenticate.do");
        }
      }

    RouterConfig config = getConfig(false);
    ArrayList ePhoneDns = config.getEPhoneDnList();
    String oldVmail = config.getVoicemailNumber();
    if (localVmail != null)
      {
      oldVmail = localVmail;
      }

    for (int i = 0; i < ePhoneDns.size(); i++)
      {
      if (commands.size() + 4 > ITS_MAX_CLI_COMMANDS)
        {
        if (executeImmediately)
          {
          executeConfigCLI(commands);
          commands = new ArrayList();
          }
        else
          {
          commands = new ArrayList();
          batches.add(commands);
          }
        }

      EPhoneDn ephoneDn = (EPhoneDn)ePhoneDns.get(i);

      if (toAdds.contains(ephoneDn.getNumber()))
        {
        commands.add(" ephone-dn " + ephoneDn.getTag());
        // CFA is only changed where it is already set.
        if ((ephoneDn.getCfa().equalsIgnoreCase(oldVmail)) ||
            (overwrite == true))
          {
          if (ephoneDn.getCfa().length() > 0)
            commands.add("     call-forward all " + voicemailNumber);
          }

        if ((ephoneDn.getCfna().equalsIgnoreCase(oldVmail)) ||
            (overwrite == true) ||
            (ephoneDn.getCfna().length() == 0))
          commands.add("     call-forward noan " + voicemailNumber +
              " timeout 10");
        // We turn on CFB 'by default'
        if ((ephoneDn.getCfb().equalsIgnoreCase(oldVmail)) ||
            (overwrite == true) ||
            (ephoneDn.getCfb().length() == 0))
          commands.add("     call-forward busy " + voicemailNumber);
        }
      }

    if (executeImmediately)
      {
      executeConfigCLI(commands);
      }

    return batches;
    }

  /**
   * Reads the telephony service page of the router to collect the ITS
   * error strings.
   */
  protected void parseTelephonyServiceHtml(ITSConnection itsConn)
        throws IOException
  {

	helperTelephonyServiceHtml(itsConn , new ErrorParserCallback( ) ) ;
  }

  public static void helperTelephonyServiceHtml( ITSConnection itsConn , ParseCallback callback)
        throws IOException
  {
    String authHeader = itsConn.getAuthHeader();
    String urlPath = "telephony_service.html";
    InputStream is = null;
    URL url;

    Trace.log_str(Trace.prxy_ref, 1, 1, "Streaming Request for " +
                       itsConn.getHostname() + "/" + urlPath );
    try
      {
      url = new URL("http", itsConn.getHostname(), Integer.getInteger("aesop.cme.port", -1).intValue(), "/" + urlPath );
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setDoOutput(true);
      connection.setAllowUserInteraction(false);
      connection.setRequestProperty("Authorization", authHeader);
      is = connection.getInputStream();

      BufferedReader reader  = new BufferedReader(new InputStreamReader(is));
      String line;

      Trace.log_str(Trace.prxy_ref, 1, 1, "Receiving Streaming data from Router ...");
      if( connection.getResponseCode( ) == 401 )
      {
          throw new IOException( connection.getResponseMessage( ) ) ;
      }
      while ((line = reader.readLine()) != null)
      {
        callback.callme(line);

      }

      is.close();
      Trace.log_str(Trace.prxy_ref, 1, 1, "Streaming Ends for " +
                       itsConn.getHostname() + "/" + urlPath );

      }
    catch (MalformedURLException e)
      {
      Trace.log_str(Trace.prxy_ref, 1, 1, "MalformedURLException: " + e.getMessage());
      throw new IOException("MalformedURLException: " + e.getMessage());
      }
    catch( NullPointerException e)
      {
	      throw new IOException( "None" );
      }
    catch(IOException ioe)
      {
      Trace.log_str(Trace.prxy_ref, 1, 1, "IOException: " + ioe.getMessage());
      throw(ioe);
      }
    finally
      {
      if (is != null)
        is.close();
      }
  }

  public boolean updateUserPassword(String username, String newPass)
  {
	boolean doSetResult = false;
	if (xmlQuery != null)
	{
	  Trace.log_str(Trace.prxy_ref, 1, 1, "updateUserPassword: " + "Using XML");
	  try {
	    ISupdateUserResponse uResult = (ISupdateUserResponse) xmlQuery.query(new ISupdateUser(username, newPass));
	    return uResult.getISsetResult();
	  } catch(Exception e) {
	    Trace.log_str(Trace.prxy_ref, 1, 1, "updateUserPassword: " + e.getMessage());
	  }
	}
    Trace.log_str(Trace.prxy_ref, 1, 1, "updateUserPassword: " + "Using ITSMain");
    RouterConfig config = getConfig(true);
    ArrayList cmds = new ArrayList();
    EPhone phone = (EPhone) config.getEPhoneMapByUsername().get(username);
    if(phone == null)
    {
      Trace.log_str(Trace.prxy_ref, 1, 1, "updateUserPassword: " + "No user found.");
      return(doSetResult);
    }
    if(!isCliToken(username) || !isCliToken(newPass))
    {
      Trace.log_str(Trace.prxy_ref, 1, 1, "updateUserPassword: " + "Username or password not accepted by the CLI.");
      return(doSetResult);
    }
    cmds.add("ephone " + phone.getTag());
    cmds.add(" username " + username + " password " + newPass);
    try {
      executeConfigCLI(cmds);
      doSetResult = true;
    } catch(ClientNotAuthenticatedException cae) {
      Trace.log_str(Trace.prxy_ref, 1, 1, "ClientNotAuthenticatedException: " + cae.getMessage());
    }
    return(doSetResult);
  }

  private static boolean isCliToken(String value)
  {
    if (value == null)
      return false;
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      if (Character.isWhitespace(c) || Character.isISOControl(c))
        return false;
    }
    return true;
  }

  public boolean getAuthenticationServerSupported()
  {
	  return !(m_ITSVersion.startsWith("4.0") ||
		           m_ITSVersion.startsWith("4.1") ||
			   m_ITSVersion.startsWith("4.2"));
  }
}
