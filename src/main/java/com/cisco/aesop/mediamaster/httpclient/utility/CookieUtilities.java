package com.cisco.aesop.mediamaster.httpclient.utility;

import java.util.StringTokenizer;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;

public class CookieUtilities {

    public static HttpState createHttpState() {
        return new HttpState();
    }

    public static HttpState createHttpStateWithCookies(String cookieHeaderString, String domain) {
        HttpState httpState = createHttpState();

        if (cookieHeaderString == null) {
            return httpState;
        }

        Cookie[] cookies = parseCookiesString(cookieHeaderString, domain);
        if (cookies != null && cookies.length > 0) {
            httpState.addCookies(cookies);
        }

        return httpState;
    }

    public static Cookie[] parseCookiesString(String cookieHeaderString, String domain) {
        if (cookieHeaderString == null || cookieHeaderString.length() <= 0) {
            return null;
        }
        
        String token = null;
        
        // Set up the StringTokenizer to create Strings if a semi-colon ";" is encountered within the header.
        StringTokenizer st = new StringTokenizer(cookieHeaderString, ";");
        
        // Determine the number of Cookies within this single header to size the Cookie[] array.
        int count = st.countTokens();
        
        Cookie[] cookies = new Cookie[count];
        
        for (int i = 0; i < count; i++) {
            token = st.nextToken();
            if (token == null) {
                return null;
            }
            // Remove the leading and trailing spaces
            token = token.trim();
            int equalsPos = token.indexOf("=");
            if (0 >= equalsPos) {
                return null;
            }

            String name = token.substring(0, equalsPos);
            String value = token.substring(equalsPos + 1);
            if (value == null) {
                value = "";
            }
            Cookie cookie = new Cookie(domain, name, value);
            // TODO Fix the next line to parse any 'Path' field that might be returned along with the name/value.
            cookie.setPath("/");
            cookies[i] = cookie;
        }
        return cookies;
    } 
}
