/*
 * Abstract extension point for the control panel: a subclass can claim an action, add data to the
 * page and name a JSP fragment.
 */
package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.MessageResources;

/**
 * An Abstract class to modify or extend control panel options.
 */
public abstract class ControlPanelObserver
{
    /**
     * A non-null destination claims the action; ControlPanelObservable stops at the first one.
     */
    public abstract String perform(SessionProperties props, ServletContext context, HttpServletRequest request, ObjectListForm form, MessageResources resources);

    public abstract void populateForm(SessionProperties props, ServletContext context, HttpServletRequest request, MessageResources resources);

    /**
     * Return null to contribute no page; the observable skips it.
     */
    public abstract String getContentPage(SessionProperties props);

}
