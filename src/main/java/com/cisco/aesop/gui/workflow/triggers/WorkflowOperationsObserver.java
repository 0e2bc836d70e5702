/*
 * Callback contract for filling an MWIDNForm during the broadcast. A thrown AVMException stops the
 * remaining observers.
 */
package com.cisco.aesop.gui.workflow.triggers;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.workflow.mwi.MWIDNForm;
import com.cisco.aesop.vmgui.common.AVMException;

import javax.servlet.ServletContext;

public abstract class WorkflowOperationsObserver {


   public abstract void notifyPopulateFormMWI(SessionProperties
   properties, ServletContext contextObj, MWIDNForm mwiDNForm) throws AVMException;
}
