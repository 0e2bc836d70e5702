/*
 * Orders NTPCountry objects by name using a US-locale collator at primary strength, so differences
 * in case and accents are ignored. The result is reversed when the comparator is constructed with
 * bAsc false.
 */
package com.cisco.aesop.gui.platform;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class NTPCountryComparator implements Comparator {
  public static final int SORT_CODE = 4000;
  public static final int SORT_NAME = 4001;
  private int m_nSortBy = SORT_NAME;
  boolean m_bAsc;

  public NTPCountryComparator(boolean bAsc) {
    super();
    this.m_bAsc = bAsc;
  }

  public int compare(Object a, Object b) {
    NTPCountry c1 = (NTPCountry) a;
    NTPCountry c2 = (NTPCountry) b;
    int result = 0;

    Collator myCollator = Collator.getInstance(Locale.US);
    myCollator.setStrength(Collator.PRIMARY);
    if (m_nSortBy == SORT_NAME) {
      result = myCollator.compare(c1.getName(), c2.getName());
    }
    if (m_bAsc) {
      return result;
    } else {
      return -result;
    }

  }

}
