/*
 * Gives the SMTP client code three static helpers: replacing every occurrence of a substring,
 * checking that a string holds only the digits 0 to 9, and reading a classpath resource into a
 * string. The class loader used for resources is looked up on the first read and then kept in a
 * static field for all later reads.
 */
package com.cisco.aesop.smtp.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

//
// Commonly used utilities.
//
public class Utils
{
  //
  // Classloader.
  //
  private static ClassLoader classLoader = null;
  private static String digits = "0123456789";

  /*------------------------------------------------------------
   * stringReplace - replace a substring in a string with
   *                 another substring.
   *------------------------------------------------------------*/
  protected static String stringReplace(String s, String sub, String rep)
  {
    String ret   = "";
    int    start = 0;
    int idx = -1, sublen = sub.length();

    // Matches do not overlap, and scanning resumes after each match, so inserted text is never
    // scanned again; e.g. s "a.b.c", sub ".", rep "-" gives "a-", then "a-b-", then the tail "c"
    // yields "a-b-c".
    while((idx = s.indexOf(sub, start)) != -1)
    {
      ret += s.substring(start, idx) + rep;
      start = idx + sublen;
    }

    ret += s.substring(start);
    return(ret);
  }

  /*------------------------------------------------------------
   * isDigits - Determine if a string consists only of digits
   *------------------------------------------------------------*/
  protected static boolean isDigits(String str)
  {
    // Null and empty input both count as not digits, so a true result always means at least one
    // digit.
    if (str == null || str.length() == 0) {
      return false;
    }

    int len = str.length();

    for (int i=0; i < len; i++) {
      // Only the ten ASCII digits in the digits field pass, so signs, spaces and other Unicode
      // digits make the result false; e.g. "12a" fails at index 2.
      if (digits.indexOf(str.charAt(i)) == -1) {
        return false;
      }
    }
    return true;
  }

  /*------------------------------------------------------------
   * readFile - read in the XML registration.
   *------------------------------------------------------------*/
  protected static String readFile(String resource) throws IOException
  {
    //
    // Need class loader for reading resource.
    //
    if (classLoader == null)
    {
      //
      // Get the class loader.
      //
      try 
      {
        // The loader that loaded Utils itself; when it is null, the resource cannot be read and an
        // IOException is thrown.
        classLoader = Class.forName("com.cisco.aesop.smtp.client.Utils").getClassLoader();
   
        if(classLoader == null)
          throw new IOException("Unable to find ClassLoader");
      }
      catch (ClassNotFoundException cne)
      {
        throw new IOException("Unable to find ClassLoader");
      }
    }

    //
    // Get the file.
    //
    InputStream stream = classLoader.getResourceAsStream(resource);
    if (stream == null)
      throw new IOException("Unable to find resource " + resource);
    // No charset is given, so bytes are decoded with the platform default charset.
    InputStreamReader in = new InputStreamReader(stream);

    StringBuffer sb = new StringBuffer();

    //
    // Read it.
    //
    char[] chbf = new char[4096];
    int    len;

    try
    {
      // The resource is read in chunks of up to 4096 chars until read returns -1, which allows
      // resources of any length.
      while ((len = in.read(chbf, 0, chbf.length)) != -1)
      {
        sb.append(chbf, 0, len);
      }
    }
    finally
    {
      // Closing the reader in finally also closes the underlying stream, even when a read fails.
      in.close();
    }
    in = null;

    //
    // Return it.
    //
    return(sb.toString());
  }
}
