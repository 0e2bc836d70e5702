/*
 * Gets a message id from a server by sending a GET request built from URLServiceParameters and
 * reading one header of the response. The String and URL overloads parse the address, pick the
 * cookies and pass the filled parameter object on. That overload may add a free-id parameter
 * before fetchMessageId opens the connection. A missing input or a connection failure is logged
 * and returned as null, not thrown.
 */
package com.cisco.aesop.mediamaster.qplay.utils;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.parameters.URLServiceParameters;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class QuickplayUtils {
    // static variables
    public static final MMLog _log              = MMLog.Factory.getInstance();
    private static final String CLASS_NAME      = QuickplayUtils.class.getName();

    /**
     * Returns whatever fetchMessageId yields, so null means no id header or a failure. Cookie
     * values are written to the logs only as "<hidden>".
     */
    public static String getMessageId(String qPlayUrl, String serviceCookies, String msgIdName, String freeIdName, String freeId) {
        if( _log.isDebugEnabled() )
            _log.debug(CLASS_NAME + ".getMessageId(urlString, cookies, msgIdName, freeIdName, freeId) - IN - QPlayUrl: " + qPlayUrl + ", Cookies: " + (serviceCookies == null ? null : "<hidden>") + ", MsgIdName: " + msgIdName + ", FreeIdName: " + freeIdName + ", FreeId: " + freeId);

        // The URL is parsed first so its own cookies can serve as the fallback when the caller
        // passes null, an empty string or the literal "-NO-COOKIE-PARAM-".
        URLServiceParameters urlService = new URLServiceParameters();
        urlService.parseAndSetUrlAndParameters(qPlayUrl);

        // if provided in parameter, overwrite service cookies with the right one
        if( (serviceCookies != null) && (serviceCookies.length() > 0) && (!serviceCookies.equals("-NO-COOKIE-PARAM-")) ) {
            // if provided in parameter, set the cookies in parameter
            ;
        } else
            serviceCookies = urlService.getServiceCookiesString();

        if( _log.isInfoEnabled() )
            _log.info(CLASS_NAME + ".getMessageId(urlString, cookies, msgIdName, freeIdName, freeId) -\u00ee\u0080\u0080Cookies: " + (serviceCookies == null ? null : "<hidden>"));

        // update service cookies
        urlService.setServiceCookiesString(serviceCookies);

        // The chosen cookies must be stored on urlService before this call, because fetchMessageId
        // reads them from there and never sees the serviceCookies argument.
        String msgId = getMessageId(urlService, msgIdName, freeIdName, freeId);

        if( _log.isDebugEnabled() )
            _log.debug(CLASS_NAME + ".getMessageId(urlString, cookies, msgIdName, freeIdName, freeId) - OUT - MessageId: " + msgId);

        return msgId;
    }

    public static String getMessageId(URLServiceParameters urlService, String msgIdName, String freeIdName, String freeId) {
        // The free id is added only when both its name and its value are non-null and non-empty.
        // For example, freeIdName "fid" with freeId "" leaves the parsed URL unchanged.
        if( (freeId != null) && (freeId.length() > 0) && (freeIdName != null) && (freeIdName.length() > 0) ) {
            urlService.addAndSet(freeIdName, freeId);
        }

        return (fetchMessageId(urlService, msgIdName));
    }

    public static String getMessageId(URLServiceParameters urlService, String msgIdName) {
        return null;
    }
    
    public static String getMessageId(URL qPlayUrl, String serviceCookies, String msgIdName, String freeIdName, String freeId) {
        // A null URL returns null without logging; any other URL goes through its string form and
        // is parsed again.
        if( qPlayUrl == null )
            return null;

        return (getMessageId(qPlayUrl.toString(), serviceCookies, msgIdName, freeIdName, freeId));
    }

    /**
     * Gets a message ID from QuickPlay.
     *
     * @param urlService - the parameters for connecting to the message ID server.
     * @param msgIdName - the field in the return response that contains the message id.
     * @return - the message ID.
     */
    protected static String fetchMessageId(URLServiceParameters urlService, String msgIdName) {
        // These guards run before any network work, so a null service or an empty header name
        // costs no connection.
        if( urlService == null ) {
            _log.error(CLASS_NAME + ".fetchMessageId(urlService, msgIdName) - OUT - Missing URL Service");
            return null;
        }

        if( (msgIdName == null) || (msgIdName.length() <= 0) ) {
            _log.error(CLASS_NAME + ".fetchMessageId(urlService, msgIdName) - OUT - Missing Message Id Name");
            return null;
        }

        URL url = null;
        try {
            // The request address comes from the GET form of the service parameters. If that
            // string cannot be turned into a URL, the method logs the error and returns null.
            url = new URL(urlService.getGetMethodUrlString());
        } catch (Exception e) {
            _log.error(CLASS_NAME +  ".fetchMessageId(urlService, msgIdName) - OUT - Failed to get QPlay URL from UrlService: " + e.getMessage());
            e.printStackTrace();
            return null;
        }

        String msgId = null;
        try {
            URLConnection urlConnection = null;

            if( _log.isInfoEnabled() )
                _log.info(CLASS_NAME +  ".fetchMessageId(urlService, msgIdName) - Openning URL Connection");

            urlConnection = url.openConnection();

            // A Cookie header is sent only when cookie support is on and the stored string is
            // non-empty. Otherwise the request goes out without cookies, with only a warning
            // logged.
            if( urlService.getCookiesSupportDisabled() == false ) {
                String cookies = urlService.getServiceCookiesString();
                if( (cookies != null) && (cookies.length() > 0) ) {
                    if( _log.isInfoEnabled() )
                        _log.info( CLASS_NAME +  ".fetchMessageId(urlService, msgIdName) - Setting Cookies to connection: " + "<hidden>" );

                    urlConnection.setRequestProperty( "Cookie", cookies );
                } else {
                    _log.warn( CLASS_NAME +  ".fetchMessageId(urlService, msgIdName) - No Cookies in URL Service" );
                }
            } else
                _log.warn(CLASS_NAME +  ".fetchMessageId(urlService, msgIdName) - Cookie Support is DISABLED" );

            if( _log.isInfoEnabled() )
                _log.info( CLASS_NAME +  ".fetchMessageId(urlService, msgIdName) - Connecting" );
            // The id is read from the response header named msgIdName, not from the body, so the
            // result is null when that header is absent.
            urlConnection.connect();
            msgId = urlConnection.getHeaderField(msgIdName);
            if( urlConnection instanceof HttpURLConnection )
                ((HttpURLConnection) urlConnection).disconnect();

        } catch (Exception e) {
            // Any exception while opening, connecting or reading headers ends in a logged error
            // and a null result.
            _log.error(CLASS_NAME +  ".fetchMessageId(urlService, msgIdName) - OUT - Failed to get QPlay Message ID: " + e.getMessage());
            e.printStackTrace();
            return null;
        }

        return msgId;
    }
}
