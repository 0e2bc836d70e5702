/*
 * Struts form bean for a system reports page. It holds a submit type, two language lists, the
 * selected language, a hardware property list, and a banner with its size. It has no validation or
 * reset of its own. Every getter returns the field as stored, so a list passed to a setter is
 * shared with the caller, not copied.
 */
package com.cisco.aesop.gui.platform.framework;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

public class SystemReportsForm extends ActionForm {

  /**
   * This stays null until Struts populates it or setSubmitType is called.
   */
  private String    submitType;
  /**
   * Language values and their display texts are kept as two separate lists, and nothing in this
   * form checks that they line up.
   */
  private ArrayList languagesValues;
  private ArrayList languagesDisplay;
  private String    language;
  private ArrayList hardwareProperties;
  private String    banner;
  /**
   * bannerSize stays 0 until setBannerSize is called, while the String and list fields start as
   * null.
   */
  private int       bannerSize;

//--------------------------- getSubmitType ---------------------------------------------------------

  public String getSubmitType() {
      return submitType;
  }

//--------------------------- setSubmitType ---------------------------------------------------------

  public void setSubmitType(String submitType) {
      this.submitType = submitType;
  }

//--------------------------- getLanguagesValues ----------------------------------------------------

  public ArrayList getLanguagesValues() {
      return languagesValues;
  }

//--------------------------- setLanguagesValues ----------------------------------------------------

  public void setLanguagesValues(ArrayList languagesValues) {
      this.languagesValues = languagesValues;
  }

//--------------------------- getLanguagesDisplay ----------------------------------------------------

  public ArrayList getLanguagesDisplay() {
      return languagesDisplay;
  }

//--------------------------- setLanguagesDisplay ----------------------------------------------------

  public void setLanguagesDisplay(ArrayList languagesDisplay) {
      this.languagesDisplay = languagesDisplay;
  }

//--------------------------- getLanguage -----------------------------------------------------------

  public String getLanguage() {
      return language;
  }

//--------------------------- setLanguage -----------------------------------------------------------

  public void setLanguage(String language) {
      this.language = language;
  }

//--------------------------- getHardwareProperties -------------------------------------------------

	public ArrayList getHardwareProperties() {
		return hardwareProperties;
	}

//--------------------------- setHardwareProperties -------------------------------------------------

	public void setHardwareProperties(ArrayList hardwareProperties) {
		this.hardwareProperties = hardwareProperties;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public int getBannerSize() {
		return bannerSize;
	}

	public void setBannerSize(int bannerSize) {
		this.bannerSize = bannerSize;
	}

}
