package com.cisco.aesop.mgmt;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Parsing helpers of the management beans.
 */
public class ParseUtil
{
    /** The trimmed, non-empty tokens of s between any of the delimiter characters; none for null. */
    public static String[] tokenize(String s, String delims)
    {
        ArrayList l = new ArrayList();
        for (StringTokenizer t = new StringTokenizer(s == null ? "" : s, delims); t.hasMoreTokens();) {
            String tok = t.nextToken().trim();
            if (tok.length() > 0)
                l.add(tok);
        }
        return (String[]) l.toArray(new String[l.size()]);
    }

    /** Whether s is a dotted IPv4 address: four numbers 0-255. */
    public static boolean isIPv4(String s)
    {
        if (s == null || !s.matches("\\d{1,3}(\\.\\d{1,3}){3}"))
            return false;
        String[] p = s.split("\\.");
        for (int i = 0; i < p.length; i++)
            if (Integer.parseInt(p[i]) > 255)
                return false;
        return true;
    }
}
