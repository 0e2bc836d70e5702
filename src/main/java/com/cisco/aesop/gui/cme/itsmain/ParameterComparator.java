package com.cisco.aesop.gui.cme.itsmain;

import java.util.Comparator;

/**
 * Orders POST parameter names for the router: by the name without its trailing number, then by
 * that number, so command2 comes before command10.
 */
public class ParameterComparator implements Comparator
{
  public int compare(Object o1, Object o2)
  {
    String s1 = (String) o1;
    String s2 = (String) o2;
    int i1 = digitsStart(s1);
    int i2 = digitsStart(s2);
    int c = s1.substring(0, i1).compareTo(s2.substring(0, i2));
    if (c != 0 || i1 == s1.length() || i2 == s2.length())
      return (c != 0) ? c : s1.compareTo(s2);
    return new java.math.BigInteger(s1.substring(i1)).compareTo(new java.math.BigInteger(s2.substring(i2)));
  }

  private static int digitsStart(String s)
  {
    int i = s.length();
    while (i > 0 && Character.isDigit(s.charAt(i - 1)))
      i--;
    return i;
  }
}
