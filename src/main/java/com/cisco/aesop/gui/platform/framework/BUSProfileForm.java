/*
 * Struts form for the backup/restore pages: server settings with old copies for change detection,
 * backup and restore progress, history lists, categories, schedule and notification fields.
 * parseProperties turns a flat Properties set into BackupRow lists: stored revisions grouped by
 * backup id become the selected rows, and up to five recorded attempts per category become
 * historicalBackups, filtered by the operation field. buprops is read without a null check, so
 * setProperties must run before parseProperties.
 */
package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.scheduler.SchedulerNotificationBase;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class BUSProfileForm
  extends ObjectListForm
{
  private String userId;
  private String password;
  private String confpass;
  private String serverurl;
  private int revisions;
  private Properties buprops;
  private int nextID;
  private String description;
  private int backupProgress;
  private int restoreProgress;
  private int backupID;
  private ArrayList historicalBackups;
  private ArrayList historicalRestores;
  /**
   * Compared ignoring case with "Backup" or "Restore" in parseProperties; with the empty default
   * no attempt rows are kept.
   */
  private String operation = "";
  /**
   * Set by BUSProfileAction from what was shown, so a save can send only changed fields.
   */
  private String oldServerurl;
  private String oldUserid;
  private int oldRevisions;
  private String offlineMessage;
  private String[] categories;
  private ArrayList categoriesDisplay;
  private String scheduleJson;
  private String jobName;
  /**
   * Starts as "ADD"; callers set it for other page modes.
   */
  private String pageType = "ADD";
  private List<SchedulerNotificationBase> notificationList;
  private int bulkDisableType = 0;
  private String bulkDisableFromDate = "";
  private String bulkDisableToDate = "";
  
  public BUSProfileForm() {}
  
  /**
   * Struts calls reset before populating, so categories empties and a request without checked
   * categories ends with an empty array instead of the previous selection.
   */
  public void reset(ActionMapping mapping, HttpServletRequest request) { categories = new String[0]; }
  
  
  /**
   * Restores defaults for the server and progress fields and empties both history lists; old
   * values, operation, categories and schedule fields keep their values.
   */
  public void resetForm()
  {
    super.resetForm();
    userId = "";
    serverurl = "";
    password = "";
    confpass = "";
    revisions = 0;
    description = "";
    nextID = 1;
    buprops = null;
    backupID = -1;
    backupProgress = -1;
    restoreProgress = -1;
    historicalBackups = new ArrayList();
    historicalRestores = new ArrayList();
  }
  
  protected void parseProperties(){
    // Next id is the stored last id plus one, e.g. "7" gives 8, and a missing key gives 1.
    nextID = AVMUtil.StringToInt(buprops.getProperty("Last_Backup_Id", "0")) + 1;
    
    // These locals shadow the categories and revisions fields, which this method leaves unchanged.
    ArrayList<String> categories = new ArrayList();
    int i = 0;
    boolean more = true;
    int revisions = 0;
    
    // A stored "Num_of_Revs" wins over the form's revisions; it is trimmed, and non-numeric text
    // throws NumberFormatException.
    String numberString = buprops.getProperty("Num_of_Revs");
    if (numberString != null) {
      revisions = new Integer(numberString.trim()).intValue();
    } else {
      revisions = getRevisions();
    }
    // Reads Category_0, Category_1 and so on up to the first missing index, so with 0 and 1
    // present and 2 missing, Category_3 is never read.
    while (more)
    {
      String category = buprops.getProperty("Category_" + i);
      if (category != null)
      {
        categories.add(category);
        i++;
      }
      else
      {
        more = false;
      }
    }
    HashMap<String, BackupRow> backups = new HashMap(15);
    BackupRow row;
    // For revision j and category c the keys are "c_revj_backupid", "_description" and
    // "_backupdate"; rows are keyed by backup id, so one backup listed under two categories
    // becomes one row carrying both, with text taken from the first category found.
    for (int j = 1; j <= revisions; j++) {
      for (i = 0; i < categories.size(); i++)
      {
        String category = categories.get(i);
        String backupID = buprops.getProperty(category + "_rev" + j + "_backupid");
        String description = buprops.getProperty(category + "_rev" + j + "_description", "");
        String timeStamp = buprops.getProperty(category + "_rev" + j + "_backupdate");
        // An entry lacking a backup id or date is skipped; description defaults to "".
        if ((backupID == null) || (description == null) || (timeStamp == null))
        {
          continue;
        }
        row = backups.get(backupID);
        if (row == null)
        {
          row = new BackupRow();
          row.setBackupID(AVMUtil.StringToInt(backupID));
          row.setDescription(description);
          row.setTimestamp(timeStamp);
          row.setVersion(buprops.getProperty(category + "_rev" + j + "_softversion", ""));
          backups.put(backupID, row);
        }
        row.addCategory(category);
      }
    }
    // Row order follows HashMap iteration and is unspecified.
    setSelectedRows(new ArrayList(backups.values()));
    
    HashMap<String, BackupRow> attempts = new HashMap(15);
    String attemptID = "";
    
    String category = null;
    String attemptType = null;
    String attemptBackupID = null;
    String fileName = null;
    String result = null;
    String date = null;
    
    // Five attempt slots per category, numbered 1 to 5.
    for (int j = 1; j <= 5; j++) {
      for (i = 0; i < categories.size(); i++)
      {
        category = categories.get(i);
        attemptType = buprops.getProperty(category + "_lastattempt_" + j + "_operation", "");
        
        fileName = null;
        attemptBackupID = null;
        result = null;
        date = null;
        // Backups group by "Backup" plus backup id and restores by "Restore" plus restore id, e.g.
        // restore id "12" gives "Restore12"; any other operation leaves fileName null and the slot
        // is skipped.
        if (attemptType.equals("Backup"))
        {
          fileName = "";
          attemptBackupID = buprops.getProperty(category + "_lastattempt_" + j + "_backupid");
          // result is built by concatenation and is never null, so the skip below rests on the
          // other three values.
          result = buprops.getProperty(category + "_lastattempt_" + j + "_result") + " " + buprops.getProperty(category + "_lastattempt_" + j + "_reason");
          
          date = buprops.getProperty(category + "_lastattempt_" + j + "_date");
          
          attemptID = attemptType + attemptBackupID;
        }
        else if (attemptType.equals("Restore"))
        {
          fileName = buprops.getProperty(category + "_lastattempt_" + j + "_restoreid");
          attemptBackupID = buprops.getProperty(category + "_lastattempt_" + j + "_backupid");
          result = buprops.getProperty(category + "_lastattempt_" + j + "_result") + " " + buprops.getProperty(category + "_lastattempt_" + j + "_reason");
          
          date = buprops.getProperty(category + "_lastattempt_" + j + "_date");
          
          attemptID = attemptType + fileName;
        }
        if ((fileName == null) || (attemptBackupID == null) || (result == null) || (date == null))
        {
          continue;
        }
        
        // A later category for the same attempt extends the description, giving "c1: r1 | c2: r2".
        row = attempts.get(attemptID);
        if (row == null)
        {
          row = new BackupRow();
          row.setOperationType(attemptType);
          row.setBackupID(AVMUtil.StringToInt(attemptBackupID));
          row.setDescription(category + ": " + result);
          row.setTimestamp(date);
          // Only attempts whose type matches operation are stored; a non-matching row is built and
          // dropped, and because it is never stored, each later category builds it again.
          if (attemptType.equalsIgnoreCase(operation)) {
            attempts.put(attemptID, row);
          }
        }
        else
        {
          row.setDescription(row.getDescription() + " | " + category + ": " + result);
        }
        row.addCategory(category);
      }
    }
    // Despite the name, this holds restore attempts when operation is "Restore".
    historicalBackups = new ArrayList(attempts.values());
  }
  
  public String getUserid()
  {
    return userId;
  }
  
  public void setUserid(String userid)
  {
    userId = userid;
  }
  
  public String getPassword()
  {
    return password;
  }
  
  public void setPassword(String pass)
  {
    password = pass;
  }
  
  public String getConfpass()
  {
    return confpass;
  }
  
  public void setConfpass(String pass)
  {
    confpass = pass;
  }
  
  public String getServerurl()
  {
    return serverurl;
  }
  
  public void setServerurl(String serverurl)
  {
    this.serverurl = serverurl;
  }
  
  public int getRevisions()
  {
    return revisions;
  }
  
  public void setRevisions(int revisions)
  {
    this.revisions = revisions;
  }
  
  public Properties getProperties()
  {
    return buprops;
  }
  
  public void setProperties(Properties props)
  {
    buprops = props;
    // Recomputes nextID the same way parseProperties does, from "Last_Backup_Id" plus one.
    nextID = (AVMUtil.StringToInt(buprops.getProperty("Last_Backup_Id", "0")) + 1);
  }
  
  public int getNextID()
  {
    return nextID;
  }
  
  public void setNextID(int id)
  {
    nextID = id;
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public int getBackupProgress()
  {
    return backupProgress;
  }
  
  public void setBackupProgress(int backupProgress)
  {
    this.backupProgress = backupProgress;
  }
  
  public int getRestoreProgress()
  {
    return restoreProgress;
  }
  
  public void setRestoreProgress(int restoreProgress)
  {
    this.restoreProgress = restoreProgress;
  }
  
  public int getBackupID()
  {
    return backupID;
  }
  
  public void setBackupID(int backupID)
  {
    this.backupID = backupID;
  }
  
  public ArrayList getHistoricalBackups()
  {
    return historicalBackups;
  }
  
  public void setHistoricalBackups(ArrayList historicalBackups)
  {
    this.historicalBackups = historicalBackups;
  }
  
  public int getHistoricalBackupsCount()
  {
    // historicalBackups must be non-null; resetForm and parseProperties each set it to a list.
    return historicalBackups.size();
  }
  
  public ArrayList getHistoricalRestores()
  {
    return historicalRestores;
  }
  
  public void setHistoricalRestores(ArrayList historicalRestores)
  {
    this.historicalRestores = historicalRestores;
  }
  
  public String getOperation()
  {
    return operation;
  }
  
  public void setOperation(String operation)
  {
    this.operation = operation;
  }
  
  public String getOldServerurl()
  {
    return oldServerurl;
  }
  
  public void setOldServerurl(String oldServerurl)
  {
    this.oldServerurl = oldServerurl;
  }
  
  public String getOldUserid()
  {
    return oldUserid;
  }
  
  public void setOldUserid(String oldUserid)
  {
    this.oldUserid = oldUserid;
  }
  
  public int getOldRevisions()
  {
    return oldRevisions;
  }
  
  public void setOldRevisions(int oldRevisions)
  {
    this.oldRevisions = oldRevisions;
  }
  
  public String getOfflineMessage()
  {
    return offlineMessage;
  }
  
  public void setOfflineMessage(String offlineMessage)
  {
    this.offlineMessage = offlineMessage;
  }
  
  public String[] getCategories()
  {
    return categories;
  }
  
  public void setCategories(String[] categories)
  {
    this.categories = categories;
  }
  
  public ArrayList getCategoriesDisplay()
  {
    return categoriesDisplay;
  }
  
  public void setCategoriesDisplay(ArrayList categoriesDisplay)
  {
    this.categoriesDisplay = categoriesDisplay;
  }
  
  public String getScheduleJson()
  {
    return scheduleJson;
  }
  
  public void setScheduleJson(String scheduleJson)
  {
    this.scheduleJson = scheduleJson;
  }
  
  public String getJobName() { return jobName; }
  
  public void setJobName(String jobName) {
    this.jobName = jobName;
  }
  
  public String getPageType() {
    return pageType;
  }
  
  public void setPageType(String pageType) {
    this.pageType = pageType;
  }
  
  public List<SchedulerNotificationBase> getNotificationList() {
    return notificationList;
  }
  
  public void setNotificationList(List<SchedulerNotificationBase> notificationList) {
    this.notificationList = notificationList;
  }
  
  public int getBulkDisableType() {
    return bulkDisableType;
  }
  
  public void setBulkDisableType(int bulkDisableType) {
    this.bulkDisableType = bulkDisableType;
  }
  
  public String getBulkDisableFromDate() {
    return bulkDisableFromDate;
  }
  
  public void setBulkDisableFromDate(String bulkDisableFromDate) {
    this.bulkDisableFromDate = bulkDisableFromDate;
  }
  
  public String getBulkDisableToDate() {
    return bulkDisableToDate;
  }
  
  public void setBulkDisableToDate(String bulkDisableToDate) {
    this.bulkDisableToDate = bulkDisableToDate;
  }
}
