/*
 * Broadcasts the MWI form-population event to every registered WorkflowOperationsObserver in list
 * order. Each observer receives the same session properties, servlet context and form.
 */
package com.cisco.aesop.gui.workflow.triggers;

import com.cisco.aesop.gui.subsystem.GUIObservable;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.workflow.mwi.MWIDNForm;
import com.cisco.aesop.vmgui.common.AVMException;

import javax.servlet.ServletContext;

public class WorkflowOperationsObservable extends GUIObservable {
   /** Notifies all the subscribing observers in turn.
   */
   public void notifyPopulateFormMWI(SessionProperties properties,
      ServletContext contextObj, MWIDNForm mwiDNForm
   )
   throws AVMException
   {
      // An AVMException from any observer ends the loop, so later observers are not called.
      for (int i=0; i<observers.size(); i++) {
         WorkflowOperationsObserver observer = (WorkflowOperationsObserver)observers.get(i);
         observer.notifyPopulateFormMWI(properties, contextObj, mwiDNForm);
      }
   }
}
