/*
 * Holds the NTP page state passed between the browser and NTPAction. This covers the country and
 * zone dropdown contents, the current and previously loaded country and zone, the configured
 * server rows, and the names checked for delete or prefer. NTPAction fills it from the system
 * settings. On save it compares zone with oldZone to decide whether to change the time zone, and
 * it walks rowsCheck to delete or reorder servers.
 */
package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.gui.platform.ClockUtil;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

public class NTPForm extends ActionForm {

  private String submitType;
  
  private ArrayList countryList;
  private ArrayList zoneList;
  private String country;
  private String oldCountry;
  private String zone;
  private String oldZone;
  /**
   * Zone labels kept parallel to zoneList and built by setDisplayList; null until that method or
   * its setter runs.
   */
  private String[] displayList; 
  private ArrayList selectedRows;
  private String[] rowsCheck;
  private String serv1;
  private String serv2;
  private String serv3;
  private String oldServ1;
  private String oldServ2;
  private String oldServ3;
  
  private ArrayList serverList;
  private int prefer;
  
  /**
   * Calling resetForm here means a new form starts with the country list loaded and with no null
   * lists or null check array.
   */
  public NTPForm(){
      resetForm();
  }
  
  /**
   * Clears only the fields assigned here; displayList, the serv and oldServ values, and prefer
   * keep whatever they held.
   */
  public void resetForm(){
      submitType = "";
      
      country = "";
      oldCountry = "";
      zone = "";
      oldZone = "";
      
      zoneList = new ArrayList();
      countryList = ClockUtil.getNTPCountries();
      serverList = new ArrayList();
      selectedRows = new ArrayList();
      
      // An empty array rather than null lets loops over the checked names run zero times when
      // nothing is checked.
      rowsCheck = new String[0];
  
  }

  public String getSubmitType() {return submitType;}
  public void setSubmitType(String submitType) {this.submitType = submitType;}
  
  public ArrayList getCountryList() {return countryList;}
  public void setCountryList(ArrayList countryList) {this.countryList = countryList;}
  
  public ArrayList getZoneList() {return zoneList;}
  public void setZoneList(ArrayList zoneList) {this.zoneList = zoneList;}
  
  public String getCountry() {return country;}
  public void setCountry(String country) {this.country = country;}

  public String getOldCountry() {return oldCountry;}
  public void setOldCountry(String oldCountry) {this.oldCountry = oldCountry;}
  
  public String getZone() {return zone;}
  public void setZone(String zone) {this.zone = zone;}
  
  public String getOldZone() {return oldZone;}
  public void setOldZone(String oldZone) {this.oldZone = oldZone;}
  
  public String[] getDisplayList() {return displayList;}
  public void setDisplayList(String[] displayList) {this.displayList = displayList;}
  public void setDisplayList(ArrayList zlist, ArrayList comments) {
      
      displayList = new String[zlist.size()];
      
      for (int index = 0; index < zlist.size(); index++) {
          // comments needs at least as many String entries as zlist. A zone "Europe/Paris" with
          // comment "France" becomes "Europe/Paris (France)", and an empty comment leaves just the
          // zone name.
          if(((String)comments.get(index)).length() > 0) 
              displayList[index] = (String)zlist.get(index) + " (" + (String)comments.get(index) + ")";
          else
              displayList[index] = (String)zlist.get(index);
      
      }
      
   }
  
    public String getServ1() {return serv1;}
    public void setServ1(String serv1) {this.serv1 = serv1;}
  
    public String getServ2() {return serv2;}
    public void setServ2(String serv2) {this.serv2 = serv2;}
  
    public String getServ3() {return serv3;}
    public void setServ3(String serv3) {this.serv3 = serv3;}
    
    public String getOldServ1() {return oldServ1;}
    public void setOldServ1(String oldServ1) {this.oldServ1 = oldServ1;}
  
    public String getOldServ2() {return oldServ2;}
    public void setOldServ2(String oldServ2) {this.oldServ2 = oldServ2;}
  
    public String getOldServ3() {return oldServ3;}
    public void setOldServ3(String oldServ3) {this.oldServ3 = oldServ3;}
    
    public ArrayList getServerList() {return serverList;}
    public void setServerList(ArrayList serverList) {this.serverList = serverList;}
    
    public ArrayList getSelectedRows() {return selectedRows;}
    public void setSelectedRows(ArrayList selectedRows) {this.selectedRows = selectedRows;}
    /**
     * A null row list counts as zero, so the add and delete button checks still work if the rows
     * were never set.
     */
    public int getSelectedRowsCount() {return ((selectedRows == null) ? 0 : selectedRows.size());}
    
    public String[] getRowsCheck() {return rowsCheck;}
    public void setRowsCheck(String[] rowsCheck) {this.rowsCheck = rowsCheck;}
    
    public int getPrefer() {return prefer;}
    public void setPrefer(int prefer) {this.prefer = prefer;}


}
