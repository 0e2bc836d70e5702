/*
 * Builds the license report page. perform requires the license library to be enabled and the user
 * to hold system.view or software.install; it then audits the visit and fills the form.
 * performReconfigure takes the first licensable device entry and wraps each of its licenses in a
 * LicenseRow with localized feature, type, state, priority and validity texts. getTimeInWords
 * turns second counts into day, hour or minute text for the validity column.
 */
package com.cisco.aesop.gui.platform.license;

import com.cisco.aesop.gui.platform.PlatformUtil;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.csl.license.LicenseInfo;
import com.cisco.csl.license.LicenseInit;
import com.cisco.csl.license.LicenseMgmt;
import com.cisco.csl.license.LicenseSlotUDIInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 *  This class builds the list of installed licenses for display.
 */
public class LicenseListAction  extends Action 
{
  /**
   * Label written to the audit log when the report is viewed.
   */
  private static String PAGE = "Reports > Licenses";
  
  /**
   * Constructor.
   */
  public LicenseListAction() 
  {
    super();
  }

  /**
   * Perform the request.
   */
  public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                               HttpServletResponse response)
    throws IOException, ServletException
  {
    HttpSession session = request.getSession();
    SessionProperties sp = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
    LicenseForm rf = (LicenseForm) form;
    
    // With the license library disabled, access is refused even to users who hold either
    // permission.
    if ( !PlatformUtil.isCSLEnabled() || !( sp.getCueAAAInterface().isAuthorized("system.view")
         || sp.getCueAAAInterface().isAuthorized("software.install") ))
    {
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
      return null;
    }
    
    GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE);

    performReconfigure(rf);
    return mapping.findForward("jsp");
  }

  /**
   * Perform the list of features to license
   */
  private void performReconfigure(LicenseForm rf) 
  {
    // The library is initialized before a LicenseMgmt instance is created and queried.
    LicenseInit.licenseLibraryInit();

    //get a LicenseMgmt instance
    LicenseMgmt licMgmt = new LicenseMgmt();

    //get the udiList
    LicenseSlotUDIInfo[] lsiList;
    lsiList = licMgmt.licenseGetUDIList();

    //iterate through the list for GUI field entries
    
    if (lsiList==null || lsiList.length==0)
      return;

    // Only the first device entry is used; the product ID, serial number and license list all come
    // from it.
    rf.setProductId(lsiList[0].licensableUDI.PID);
    rf.setSerialNumber(lsiList[0].licensableUDI.SN);

    MessageResources mr = getResources();
    List<LicenseRow> feat_list = new ArrayList<LicenseRow>();
    LicenseInfo lList[] = licMgmt.licenseGetInfoAll(lsiList[0].licensableUDI);
    for (int li=0; li<lList.length; li++) 
    {
      LicenseRow lrw = new LicenseRow(lList[li]);
      
      // The message key is built from the feature name. A null lookup result is replaced with
      // empty text just below.
      lrw.setFeatureNameDisplay(mr.getMessage("platform.lic.feature.text." +
                                               lList[li].featureName));
      lrw.setTypeDisplay(lList[li].licenseType.toString());
      lrw.setStateDisplay(lList[li].licenseState.toString());
      lrw.setPrecedenceDisplay(mr.getMessage("platform.lic.priority." + lList[li].precedence));
      lrw.setValidityDisplay("");
      
      if (lrw.getFeatureNameDisplay() == null)
      {
        lrw.setFeatureNameDisplay("");
      }
      
      // A zero validity period leaves the validity text empty. The period is in hours and is
      // multiplied by 3600 to get seconds, while the remaining value is already in seconds. For
      // example, a period of 720 becomes 2592000 seconds, shown as 30 days.
      if (lList[li].validityPeriod != 0)
      {
        lrw.setValidityDisplay(mr.getMessage("platform.lic.of",
              "" + getTimeInWords(lList[li].validityPeriodRemaining),
              "" + getTimeInWords(lList[li].validityPeriod*3600)));
      }
      
      feat_list.add(lrw);
    }
    rf.setSelectedRows(feat_list);
  }

  
  /**
   * Returns the largest whole unit, truncating the rest. For example, 90000 seconds gives 1 day,
   * 7199 gives 1 hour and 59 gives 0 minutes.
   */
  private String getTimeInWords(int seconds)
  {
    MessageResources mr  = getResources();

    int num = seconds/(3600*24);
    if (num > 0)
    {
      return mr.getMessage("platform.lic.validity.days", "" + num);
    }
    else 
    {
      num = seconds/3600;
      if (num > 0)
      {
        return mr.getMessage("platform.lic.validity.hours", "" + num);
      }
      else 
      {
        num = seconds/60;
        return mr.getMessage("platform.lic.validity.mins", "" + num);
      }
    }
  }
}
