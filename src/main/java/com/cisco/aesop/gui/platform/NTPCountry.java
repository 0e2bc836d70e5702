package com.cisco.aesop.gui.platform;

import java.util.ArrayList;

/**
 * A country of iso3166.tab with its time zones from zone.tab; zones and zonecomments are kept in
 * pairs.
 */
public class NTPCountry {
  private String code;
  private String name;
  private ArrayList zones = new ArrayList();
  private ArrayList zonecomments = new ArrayList();

  public NTPCountry(String code, String name) {
    this.code = code;
    this.name = name;
  }

  public String getCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  public ArrayList getZones() {
    return zones;
  }

  public ArrayList getZonecomments() {
    return zonecomments;
  }
}
