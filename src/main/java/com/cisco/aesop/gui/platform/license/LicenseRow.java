/*
 * Holds one license and its display texts for the license list. The feature name, usage and count
 * are read straight from the wrapped LicenseInfo. The display strings are separate fields that
 * stay null until the list action sets them.
 */
package com.cisco.aesop.gui.platform.license;

import com.cisco.csl.license.LicenseInfo;

/**
 *  A single row of the license list, with its display texts.
 */
public class LicenseRow 
{
  /**
   * Must be non-null, since getFeatureName, getUsage and getCount read its fields directly.
   */
  private LicenseInfo licenseInfo;
  private String featureNameDisplay;
  private String typeDisplay;
  private String stateDisplay;
  private String precedenceDisplay;
  private String validityDisplay;

  public LicenseRow(LicenseInfo linfo)
  {
    licenseInfo = linfo;
  }

  public String getFeatureNameDisplay()
  {
    return featureNameDisplay;
  }

  public void setFeatureNameDisplay(String f)
  {
    featureNameDisplay = f;
  }

  public String getTypeDisplay()
  {
    return typeDisplay;
  }

  public void setTypeDisplay(String t)
  {
    typeDisplay = t;
  }

  public String getStateDisplay()
  {
    return stateDisplay;
  }

  public void setStateDisplay(String t)
  {
    stateDisplay = t;
  }
  
  public String getPrecedenceDisplay()
  {
    return precedenceDisplay;
  }

  public void setPrecedenceDisplay(String t)
  {
    precedenceDisplay = t;
  }
  
  public String getFeatureName() 
  {
    return licenseInfo.featureName;
  }
  
  public long getUsage() 
  {
    return licenseInfo.usage;
  }

  public long getCount() 
  {
    return licenseInfo.count;
  }

  public String getValidityDisplay()
  {
    return validityDisplay;
  }
  
  public void setValidityDisplay(String s)
  {
    validityDisplay = s;
  }

}
