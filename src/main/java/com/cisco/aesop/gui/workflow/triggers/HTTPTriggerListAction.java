/*
 * Reuses the trigger list page for HTTP triggers: rows come from the HTTP trigger configurations
 * and deletes pass the http type. Authorization, submit handling and row labels come from the base
 * class; unlike the base, this form fill writes no audit entry and sets no showtype attribute.
 */
package com.cisco.aesop.gui.workflow.triggers;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.workflow.TriggerUtil;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import javax.servlet.http.HttpServletRequest;

public class HTTPTriggerListAction extends TriggerListAction {
    protected void doFormInitialization(ObjectListForm form, SessionProperties props, HttpServletRequest request) {
        form.setSelectedRows(TriggerUtil.getHTTPTriggerConfigList());
    }

    protected void deleteTrigger(String triggerName) throws AVMException {
            TriggerUtil.deleteTrigger(triggerName, "http");
    }
    
}
