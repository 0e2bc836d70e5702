package com.cisco.aesop.gui.ivr.edbs;

/**
 * One driver parameter (name and value) of an enterprise database profile.
 */
public class EDBSParameter
{
  private String name;
  private String value;

  public EDBSParameter(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName() { return name; }
  public String getValue() { return value; }
}
