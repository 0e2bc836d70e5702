/*
 * Serves the backup and restore history report pages. After an authorization check, it rebuilds
 * the form from the local backup log. It then forwards to the restore view when the form's
 * operation is "restore" and to the backup view otherwise. parseFile groups log lines that share
 * an operation type, server URL and id into one BackupRow, and keeps only the rows whose type
 * matches the requested operation. The form's operation value therefore drives both the parse
 * filter and the chosen forward.
 */
package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.gui.platform.AEBUSManipulator;
import com.cisco.aesop.gui.platform.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.vmgui.common.AVMUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class HistoricalBackupsAction extends Action {

  /**
   * Page labels written to the audit trail; the one used follows the same test that picks the
   * forward.
   */
  private static String PAGE1 = "Reports > Backup History";
  private static String PAGE2 = "Reports > Restore History";

  public ActionForward perform(ActionMapping mapping, ActionForm form,
          HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException {

    HttpSession session = request.getSession();
    BUSProfileForm profForm = (BUSProfileForm) form;
    SessionProperties sessionProps = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
    String nextPage = profForm.getOperation();

    //check if the user is authorized
    if (!sessionProps.getCueAAAInterface().isAuthorized("system.backup")) {
      // Returning null after sendError stops Struts from forwarding, because the error has already
      // been written to the response.
      response.sendError(response.SC_UNAUTHORIZED, "Not Authorized");
      return null;
    }

    // The form is rebuilt on every request, so the list always reflects the log as it is now.
    doFormInitialization(profForm);

    // The match ignores case, and a null or any other operation falls through to the backup page,
    // which agrees with parseFile treating a null operation as "Backup".
    if (nextPage != null && nextPage.equalsIgnoreCase("restore")) {
      //Audit Access to Page
      GUIAccounting.auditExec(sessionProps.getCueAAAInterface(),PAGE2); 
      return mapping.findForward("historicalrestores");
    } else {
      //Audit Access to Page
      GUIAccounting.auditExec(sessionProps.getCueAAAInterface(),PAGE1); 
      return mapping.findForward("historicalbackups");
    }

  }

  private void doFormInitialization(BUSProfileForm profForm) {

    // Resetting first means rows from an earlier request never survive a failed parse.
    profForm.resetForm();
    try {
      profForm.setHistoricalBackups(parseFile(AEBUSManipulator.getLocalLogFileName(), profForm.getOperation()));
    } catch (IOException e) {
      Trace.log(2, Trace.T_EMPTY, "IOException: " + e.getMessage());
      profForm.setHistoricalBackups(new ArrayList());
    }

  }

  /**
   * Returns one BackupRow per distinct key, in no defined order, since the rows come from HashMap
   * values. RandomAccessFile.readLine maps each byte to one char, so multibyte text in the log is
   * not decoded.
   */
  public ArrayList parseFile(String filename, String operation) throws FileNotFoundException, IOException {

    RandomAccessFile file = new RandomAccessFile(filename, "r");

    // collect backups in a hash map, and get the values back in an arraylist.
    HashMap tmpMap = new HashMap();

    String operationType = null;
    String backupId = null;
    String restoreId = null;
    String dateTime = null;
    String description = null;
    String category = null;
    String version = null;
    String serverUrl = null;
    String restoreTimestamp = null;
    String hashKey = null;

    try {
      String line = null;
      String date = null;
      String time = null;
      while ((line = file.readLine()) != null) {
        // Each line needs ten non-empty fields separated by bars: category, server URL, operation
        // type, backup id, restore id, description, restore timestamp, date, time, version.
        // StringTokenizer skips empty fields. A line with too few tokens is skipped, and parsing
        // goes on with the next line.
        StringTokenizer st = new StringTokenizer(line, "|");
        try {
          category = st.nextToken().trim();
          serverUrl = st.nextToken().trim();
          operationType = st.nextToken().trim();
          backupId = st.nextToken().trim();
          restoreId = st.nextToken().trim();
          description = st.nextToken().trim();
          restoreTimestamp = st.nextToken().trim();
          date = st.nextToken().trim();
          time = st.nextToken().trim();
          version = st.nextToken().trim();
        } catch (NoSuchElementException e) {
          Trace.log(2, Trace.T_EMPTY, "NoSuchElementException: " + e.getMessage());
          continue;
        }
        dateTime = date + " " + time;

        // get hash keys
        if (operationType.equals("Backup")) {
          // The type prefix keeps a backup and a restore with the same server and id from sharing
          // a key.
          hashKey = operationType + serverUrl + backupId;
        } else if (operationType.equals("Restore")) {
          hashKey = operationType + serverUrl + restoreId;
        }

        BackupRow backupRow = (BackupRow) tmpMap.get(hashKey);
        if (backupRow == null) {
          backupRow = new BackupRow();
          backupRow.setOperationType(operationType);
          backupRow.setBackupID(AVMUtil.StringToInt(backupId));
          backupRow.setDescription(category + ": " + dateTime);
          backupRow.setDisplayDescription(description);
          backupRow.setTimestamp(restoreTimestamp);
          backupRow.setServerUrl(serverUrl);
          backupRow.setRestoreID(AVMUtil.StringToInt(restoreId));
          backupRow.setVersion(version);
          backupRow.addCategory(category);

          // A row is built for every new key but stored only when its type matches the requested
          // operation ignoring case; with operation "restore", a Backup line is parsed and then
          // dropped.
          if (operationType.equalsIgnoreCase(operation == null ? "Backup" : operation)) {
            tmpMap.put(hashKey, backupRow);
          }
        } else {
          // we already have a row with the same hash key, so let's update
          backupRow.setDescription(backupRow.getDescription() + " <br> " + category + ": " + dateTime);
          // Repeated keys merge into the first row: two Backup lines for server S, id 7, with
          // categories "data" and "config" give one row described "data: D T <br> config: D T"
          // holding both categories.
          backupRow.addCategory(category);
        }

      }
    } catch (NoSuchElementException e) {
      // end of parsing line
      Trace.log(2, Trace.T_EMPTY, "NoSuchElementException: " + e.getMessage());
    } finally {
      // Closing in finally releases the file even when an unchecked exception escapes the loop.
      file.close();
    }

    return new ArrayList(tmpMap.values());
  }
}
