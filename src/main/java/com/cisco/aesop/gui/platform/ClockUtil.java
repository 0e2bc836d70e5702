/*
 * Loads the system zoneinfo country and time-zone tables once, during class initialisation, into a
 * shared list of NTPCountry objects sorted by name, and offers lookups over that list by country
 * code or zone name. readTimeZones attaches each zone and its optional comment to the matching
 * country, then sorts the list. Any failure leaves an empty list, so lookups return null rather
 * than throwing. The remaining static methods read and write the clock time zone and three NTP
 * server addresses in sysdb under /sw/proto/ntp/conf. Reads return an empty string on failure, and
 * write failures are rethrown as AVMException.
 */
package com.cisco.aesop.gui.platform;

import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

public class ClockUtil {
  /**
   * Only readTimeZones assigns this field. Once class initialisation completes it is never null,
   * because the catch branch stores an empty list.
   */
  private static ArrayList m_NTPCountries;
  static {
    readTimeZones();
  }

  private static void readTimeZones() {
    try {
      ArrayList countries = new ArrayList(250);

      // read /usr/share/zoneinfo/iso3166.tab and build countries list
      BufferedReader in1 = new BufferedReader(new FileReader("/usr/share/zoneinfo/iso3166.tab"));
      String inputLine;
      try {
      // Each line is read as a code, one separator character and then the name. For example,
      // "DE\tGermany" gives code "DE" and name "Germany". A line shorter than three characters
      // throws, and the outer catch then empties the whole list.
      while ((inputLine = in1.readLine()) != null) {
        // skip comments
        if (inputLine.startsWith("#"))
          continue;
        // separate input string
        countries.add(new NTPCountry(inputLine.substring(0, 2), inputLine.substring(3)));
      }
      } finally {
        // The reader is closed even when a parse error is thrown out of the loop.
        in1.close();
      }
      // read /usr/share/zoneinfo/zone.tab and fill in time zones into country
      // info
      BufferedReader in2 = new BufferedReader(new FileReader("/usr/share/zoneinfo/zone.tab"));
      try {
      while ((inputLine = in2.readLine()) != null) {
        // skip comments
        if (inputLine.startsWith("#"))
          continue;
        // separate input string
        StringTokenizer st = new StringTokenizer(inputLine, "\t");
        // Fields are tab-separated: country code, coordinates, zone name and an optional comment.
        String cc = st.nextToken();
        st.nextToken(); // coordinates...skip
        String zone = st.nextToken();
        // optional comment column
        String comment = "";
        if (st.hasMoreTokens()) {
          comment = st.nextToken();
        }
        // A linear search finds the row's country. A code with no iso3166 entry adds nothing, and
        // the break stops the zone from being added to a second country with the same code.
        for (int i = 0; i < countries.size(); i++) {
          NTPCountry c = (NTPCountry) countries.get(i);
          // correct country
          if (c.getCode().equalsIgnoreCase(cc)) {
            c.getZones().add(zone);
            // The comment is added together with the zone, so index i in getZonecomments always
            // describes index i in getZones. Rows without a fourth column store "" to keep the two
            // lists aligned.
            c.getZonecomments().add(comment);
            break;
          }
        }
      }
      } finally {
        in2.close();
      }
      // The list is sorted only after all zones are attached, ascending by name. The field is
      // assigned last, so a failure in either file never publishes a half-built list.
      sortCountries(countries);
      m_NTPCountries = countries;

    } catch (Exception ex) {
      // Any I/O or parse failure, including a missing file, leaves an empty list instead of
      // failing class loading.
      m_NTPCountries = new ArrayList();
    }
  }

  public static ArrayList getNTPCountries() {
    return m_NTPCountries;
  }

  /**
   * Matches the code ignoring case. Returns null when no country matches, including when the
   * tables failed to load.
   */
  public static NTPCountry getNTPCountryByCode(String code) {
    NTPCountry result = null;
    for (int i = 0; i < m_NTPCountries.size(); i++) {
      NTPCountry c = (NTPCountry) m_NTPCountries.get(i);
      if (c.getCode().equalsIgnoreCase(code)) {
        result = c;
        break;
      }
    }
    return result;
  }

  /**
   * Returns the first country in sorted order whose zones contain the name, ignoring case, or null
   * if none does.
   */
  public static NTPCountry getNTPCountryByTZ(String timezone) {
    ArrayList zones;
    for (int i = 0; i < m_NTPCountries.size(); i++) {
      NTPCountry c = (NTPCountry) m_NTPCountries.get(i);
      zones = c.getZones();
      for (int j = 0; j < zones.size(); j++) {
        if (((String) zones.get(j)).equalsIgnoreCase(timezone)) {
          return c;
        }
      }
    }
    return null;
  }

  public static void sortCountries(ArrayList list) {
    Collections.sort(list, new NTPCountryComparator(true));
  }

  public static void setSystemTimeZone(String timezone) throws AVMException {
    try {
      CommonSysdbOperations.saveStringAttr("/sw/proto/ntp/conf", "clock", "timezone", timezone);
    } catch (sysdbException e) {
      throw new AVMException(e.getMessage());
    }
  }

  /**
   * A sysdb read failure yields "" instead of an exception. server_2 and server_3 follow the same
   * pattern.
   */
  public static String getNTPServ1() {
    try {
      return CommonSysdbOperations.loadStringAttr("/sw/proto/ntp/conf", "server_1", "addr");
    } catch (sysdbException e) {
      return "";
    }
  }

  public static void setNTPServ1(String value) throws AVMException {
    try {
      CommonSysdbOperations.saveStringAttr("/sw/proto/ntp/conf", "server_1", "addr", value);
    } catch (sysdbException e) {
      throw new AVMException(e.getMessage());
    }
  }

  public static String getNTPServ2() {
    try {
      return CommonSysdbOperations.loadStringAttr("/sw/proto/ntp/conf", "server_2", "addr");
    } catch (sysdbException e) {
      return "";
    }
  }

  public static void setNTPServ2(String value) throws AVMException {
    try {
      CommonSysdbOperations.saveStringAttr("/sw/proto/ntp/conf", "server_2", "addr", value);
    } catch (sysdbException e) {
      throw new AVMException(e.getMessage());
    }
  }

  public static String getNTPServ3() {
    try {
      return CommonSysdbOperations.loadStringAttr("/sw/proto/ntp/conf", "server_3", "addr");
    } catch (sysdbException e) {
      return "";
    }
  }

  public static void setNTPServ3(String value) throws AVMException {
    try {
      CommonSysdbOperations.saveStringAttr("/sw/proto/ntp/conf", "server_3", "addr", value);
    } catch (sysdbException e) {
      throw new AVMException(e.getMessage());
    }
  }

}
