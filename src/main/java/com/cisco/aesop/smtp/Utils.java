package com.cisco.aesop.smtp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Static string, resource, hash and address helpers for the smtp package.
 */
public class Utils
{
    private static ClassLoader loader = null;

    private static String digits = "0123456789";
    
    private static char[] hexChars = new String("0123456789ABCDEF").toCharArray();
 
    private static String faxPrefix = "FAX=";
    
    /**
     * Replaces non-overlapping matches from left to right, so ("aaa", "aa", "b") gives "ba".
     */
    protected static String stringReplace(String original, String find, String replace)
    {
        int foundIndex;
        int startIndex = 0;
        String endString = "";

        int lastIndex = -1;
    
        int findLength = find.length();

        while ((foundIndex = original.indexOf(find, startIndex)) != -1)
        {    
            endString += (original.substring(startIndex, foundIndex) + replace);
            startIndex = foundIndex + findLength;
        }

        endString += original.substring(startIndex);
        
        return endString;
    }
    
    /**
     * Only ASCII 0 to 9 count. Null or empty input gives false, and a sign or decimal point makes
     * it false.
     */
    protected static boolean isDigits(String candidate)
    {
        if (candidate == null || candidate.length() == 0)
            return false;
            
        for (int i = 0; i < candidate.length(); i++)
        {
            if (digits.indexOf(candidate.charAt(i)) == -1)
                return false;
        }
        
        return true;
    }
    
    /**
     * Strips any angle brackets around the passed string and returns the contained value
     */
    protected static String stripBrackets(String str)
    {
        // Without '<', firstLt is -1 and the text starts at index 0. "Name <a@b>", "<a@b" and
        // "a@b>" all give "a@b".
        if (str == null)
            return null;
            
        int firstLt = str.indexOf("<");
        int lastGt = str.lastIndexOf(">");
        
        if (lastGt != -1)
            return str.substring(firstLt + 1, lastGt);
        else
            return str.substring(firstLt + 1);
    }
    
    /**
     * Strips everything up to and including the last "FAX=" if present.
     */
    protected static String stripFaxPrefix(String str)
    {
        if (str == null)
            return null;
            
        // The last occurrence wins, so "FAX=1/FAX=555" gives "555". The match is case-sensitive.
        int lastIndex = str.lastIndexOf(faxPrefix);
        
        if (lastIndex != -1)
        {
            str = str.substring(lastIndex + faxPrefix.length());
        }
        
        return str;
    }
    
    /**
     * Read a file from our classloader.
     * @param filename the file to read.
     * @exception IOException if there was a problem reading the file.
     * @return the contents of the named file as a string.
     */
    protected static String readFile(String filename)
        throws IOException
    {
        // The class loader is looked up once and cached in a static field.
        if (loader == null) {
            try {
                loader = Class.forName("com.cisco.aesop.smtp.Utils").getClassLoader();
                if (loader == null) {
                    throw new IOException("Unable to find ClassLoader");
                }
            }
            catch (ClassNotFoundException e) {
                throw new IOException("Unable to find ClassLoader");
            }
        }

        // filename is a class loader resource path such as "com/cisco/aesop/smtp/RuntimeNode.xml",
        // decoded with the platform default charset.
        InputStream stream = loader.getResourceAsStream(filename);
        if (stream == null) {
            throw new IOException("Unable to find resource " + filename);
        }
        InputStreamReader in = new InputStreamReader(stream);
        StringBuffer out = new StringBuffer();
        char[] buf = new char[4096];
        int len;
        try {
            while ((len = in.read(buf, 0, buf.length)) != -1) {
                out.append(buf, 0, len);
            }
        } finally {
            in.close();
        }

        return out.toString();
    }

    /**
     * Type safe conversion of a byte array to a hex string
     * @param buf the byte array to convert
     * @return the hex string
     */
    protected static String toHexString(byte[] buf)
    {
        // Each byte becomes two upper-case hex digits, so {0x0A, (byte)0xFF} gives "0AFF".
        StringBuffer digits = new StringBuffer(2 * buf.length);
        for (int ii = 0; ii < buf.length; ++ii) {
            // The mask removes sign extension: (byte)0xFF >> 4 is -1, and & 0x0F turns it into 15.
            digits.append(hexChars[(buf[ii] >> 4) & 0x0F]);
            digits.append(hexChars[buf[ii] & 0x0F]);
        }
        return digits.toString();
    }

    /**
     * Create an MD5 hash.
     * @param value the value to hash
     * @return the hash as a hex string, or null if MD5 is unavailable
     */
    protected static String getMd5Hash(String value)
    {
        String hash = null;
        try {
            // Hashes the bytes in the platform default charset. The result is 32 hex characters.
            hash = Utils.toHexString(MessageDigest.getInstance("MD5").digest(value.getBytes())); 
            Debug.log("com.cisco.aesop.smtp.Utils", 3, "hash: " + hash);
        }
        catch (NoSuchAlgorithmException e) {
            Debug.log("com.cisco.aesop.smtp.Utils", 3, "No MD5 algorithm");
        }
        return hash;
    }
    
    /**
     * Compare two Internet address to see if they are the same host.
     * @param host1 the first host.
     * @param host2 the second host.
     * @return either true or false.
     */
    protected static boolean compareAddress(String host1, String host2)
    {
        // A null or empty name never matches, not even another empty one.
        if (host1 == null || host1.length() == 0 ||
            host2 == null || host2.length() == 0)
        {
            return false;
        }
           
        Debug.log("com.cisco.aesop.smtp.Utils", 3, "Comparing host1:"+host1+" host2:"+host2);
        // An exact text match skips the lookups. Otherwise any resolved IP address the two hosts
        // share counts as the same host.
        if (host1.equals(host2))
            return true;
        try {
            String[] host1Addr = null;
            // getAllByName may block on a DNS lookup.
            InetAddress[] host1List = InetAddress.getAllByName(host1);
            if (host1List != null & host1List.length != 0) {
                host1Addr = new String[host1List.length];
                for (int i=0; i < host1Addr.length; i++)
                    host1Addr[i] = host1List[i].getHostAddress();
            }
            
            String[] host2Addr = null;
            InetAddress[] host2List = InetAddress.getAllByName(host2);
            if (host2List != null & host2List.length != 0) {
                host2Addr = new String[host2List.length];
                for (int i=0; i < host2Addr.length; i++)
                    host2Addr[i] = host2List[i].getHostAddress();
            }
            
            Debug.log("com.cisco.aesop.smtp.Utils", 3, "host1Addr:"+host1Addr+" host2Addr:"+host2Addr);
            if (host1Addr != null && host2Addr != null) {
                for (int i=0; i < host1Addr.length; i++) {
                    for (int j=0; j < host2Addr.length; j++) {
                        Debug.log("com.cisco.aesop.smtp.Utils", 3, "Comparing host1Addr:"+host1Addr[i]+" host2Addr:"+host2Addr[j]);
                        if (host1Addr[i].equals(host2Addr[j]))
                            return true;
                    }
                }
            }
            return false;
        }
        catch (UnknownHostException e) {
            return false;
        }
    }
}
