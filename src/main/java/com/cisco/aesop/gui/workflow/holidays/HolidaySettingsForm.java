/*
 * Holds the state shared by the holiday list, add and edit actions: the submit type that selects
 * an operation, the selected year, per-year checkbox selections, the holiday being added or
 * edited, and the lists behind the year selectors. The list action fills allHolidays and
 * holidayYearsDisplay, and the convenience getters here read them back for the page, so those must
 * be set before the getters are called. The display getters read holidayYearsDisplay by position,
 * which ties them to the order in which HolidayListAction builds that list.
 */
package com.cisco.aesop.gui.workflow.holidays;

import com.cisco.aesop.gui.workflow.AVMHoliday;

import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.struts.action.ActionForm;

public class HolidaySettingsForm extends ActionForm {

  /**
   * Keyed by selector string; a key is present only for the years the list action loaded for the
   * current selection.
   */
  private TreeMap allHolidays;
  private ArrayList holidayYearsDisplay;
  private ArrayList holidayYearsValues;
  private String selectedHolidayYear;
  /**
   * Each checkbox array holds the identifiers of the rows ticked in one year's table; the list
   * action passes the chosen array to the delete call.
   */
  private String[] checkboxSelectionCurrent;
  private String[] checkboxSelectionCurrentPlus1;
  private AVMHoliday holiday; // Single holiday details
  private AVMHoliday oldHoliday; // Single holiday details
  /**
   * Names the operation requested by the page; each action clears it right after reading it.
   */
  private String submitType;
  private String[] checkboxSelectionCurrentMinus1;
  /**
   * Identifier of the holiday to open on the edit page; when that holiday cannot be loaded, the
   * edit action splits it after its fourth character.
   */
  private String readvalue;
  /**
   * Date text entered on the add page, which the add action splits on slashes.
   */
  private String addDate;
  private String[] checkboxSelectionFixed;
  /**
   * Parallel lists for the add page's year choice: the labels and the values submitted for them.
   */
  private ArrayList addYearsDisplay;
  private ArrayList addYearsValues;

  public HolidaySettingsForm() 
  {
    super();
  }

  public TreeMap getAllHolidays()
  {
    return allHolidays;
  }

  /** 
   * Map from year selector (currentminus1, current, currentplus1, fixed)
   * to the list of holidays for that year.
   */ 
  public void setAllHolidays(TreeMap allHolidays) 
  {
    this.allHolidays = allHolidays;
  }

  public ArrayList getHolidayYearsDisplay() 
  {
    return holidayYearsDisplay;
  }

  public void setHolidayYearsDisplay(ArrayList holidayYearsDisplay) 
  {
    this.holidayYearsDisplay = holidayYearsDisplay;
  }
  
  public void setHolidayYearsValues(ArrayList holidayYearsValues) 
  {
        this.holidayYearsValues= holidayYearsValues;
  }

  public ArrayList getHolidayYearsValues() 
  {
        return holidayYearsValues;
  }

  /**
   * Each per-year getter returns null when that key was not loaded. The matching getNoOf method
   * calls size on the result, so a count needs that year to be part of the current selection.
   */
  public ArrayList getCurrentYearHolidays() 
  {
    return (ArrayList) allHolidays.get("current");
  }

  public ArrayList getPreviousYearHolidays() 
  {
    return (ArrayList) allHolidays.get("currentminus1");
  }

  public ArrayList getNextYearHolidays() 
  {
    return (ArrayList) allHolidays.get("currentplus1");
  }
  
    public ArrayList getFixedHolidays() 
  {
        return (ArrayList) allHolidays.get("fixed");
  }

  public int getNoOfCurrentYearHolidays() {
    return this.getCurrentYearHolidays().size();
  }

  public int getNoOfPreviousYearHolidays() {
    return this.getPreviousYearHolidays().size();
  }

  public int getNoOfNextYearHolidays() {
    return this.getNextYearHolidays().size();
  }

  public int getNoOfFixedHolidays() {
        return this.getFixedHolidays().size();
  }

  /**
   * Positions 1 to 3 hold the previous, current and next year labels, and position 4 the fixed
   * label, matching the order built in HolidayListAction; position 0 is the all entry.
   */
  public String getPreviousYearDisplay() {
    return (String) holidayYearsDisplay.get(1);
  }

  public String getCurrentYearDisplay() {
    return (String) holidayYearsDisplay.get(2);
  }

  public String getNextYearDisplay() {
    return (String) holidayYearsDisplay.get(3);
  }

  /**
   * Maps the selector to its label by position; any value not listed, including all, falls back to
   * the previous-year label at position 1.
   */
  public String getSelectedYearDisplay() {
    if (selectedHolidayYear.equals("currentminus1")) {
        return (String) holidayYearsDisplay.get(1);
    } else if (selectedHolidayYear.equals("current")) {
        return (String) holidayYearsDisplay.get(2);
    } else if (selectedHolidayYear.equals("currentplus1")) {
        return (String) holidayYearsDisplay.get(3);
    } else if (selectedHolidayYear.equals("fixed")) {
        return (String) holidayYearsDisplay.get(4);
    } else {
        return (String) holidayYearsDisplay.get(1);
    }    
  }

  /**
   * Each year table is shown for its own selector or for all; no show getter exists here for the
   * fixed table.
   */
  public boolean getShowPreviousYearTable() {
    if (selectedHolidayYear.equals("all") ||
        selectedHolidayYear.equals("currentminus1")) {
      return true;
    }
    return false;
  }

  public boolean getShowCurrentYearTable() {
    if (selectedHolidayYear.equals("all") ||
        selectedHolidayYear.equals("current")) {
      return true;
    }
    return false;
  }

  public boolean getShowNextYearTable() {
    if (selectedHolidayYear.equals("all") ||
        selectedHolidayYear.equals("currentplus1")) {
      return true;
    }
    return false;
  }

  public String getSelectedHolidayYear()
  {
    return selectedHolidayYear;
  }

  public void setSelectedHolidayYear(String selectedHolidayYear) {
    this.selectedHolidayYear = selectedHolidayYear;
  }

  public String[] getCheckboxSelectionCurrent() {
    return checkboxSelectionCurrent;
  }

  public void setCheckboxSelectionCurrent(String[] checkboxSelectionCurrent) {
    this.checkboxSelectionCurrent = checkboxSelectionCurrent;
  }

  public String[] getCheckboxSelectionCurrentPlus1() {
    return checkboxSelectionCurrentPlus1;
  }

  public void setCheckboxSelectionCurrentPlus1(String[]
                                               checkboxSelectionCurrentPlus1) {
    this.checkboxSelectionCurrentPlus1 = checkboxSelectionCurrentPlus1;
  }

  /**
   * Holiday being added or edited. The add action replaces it with a fresh one for the chosen year
   * before the add page is shown.
   */
  public com.cisco.aesop.gui.workflow.AVMHoliday getHoliday() 
  {
    return holiday;
  }

  public void setHoliday(com.cisco.aesop.gui.workflow.AVMHoliday holiday) 
  {
    this.holiday = holiday;
  }

  public com.cisco.aesop.gui.workflow.AVMHoliday getOldHoliday() 
  {
    return oldHoliday;
  }

  public void setOldHoliday(com.cisco.aesop.gui.workflow.AVMHoliday oldHoliday) 
  {
    this.oldHoliday = oldHoliday;
  }

  public String getSubmitType() 
  {
    return submitType;
  }

  public void setSubmitType(String type)
  {
    this.submitType = type;
  }

    public String[] getCheckboxSelectionCurrentMinus1() {
        return checkboxSelectionCurrentMinus1;
    }

    public void setCheckboxSelectionCurrentMinus1(String[] checkboxSelectionCurrentMinus1) {
        this.checkboxSelectionCurrentMinus1 = checkboxSelectionCurrentMinus1;
    }

    public String getReadvalue() {
        return readvalue;
    }

    public void setReadvalue(String readvalue) {
        this.readvalue = readvalue;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public String[] getCheckboxSelectionFixed() {
        return checkboxSelectionFixed;
    }

    public void setCheckboxSelectionFixed(String[] checkboxSelectionFixed) {
         this.checkboxSelectionFixed = checkboxSelectionFixed;
    }

    public ArrayList getAddYearsDisplay() {
        return addYearsDisplay;
    }

    public void setAddYearsDisplay(ArrayList addYearsDisplay) {
       this.addYearsDisplay = addYearsDisplay;
    }
    
    public ArrayList getAddYearsValues() {
        return addYearsValues;
    }

    public void setAddYearsValues(ArrayList addYearsValues) {
        this.addYearsValues = addYearsValues;
    }
}
