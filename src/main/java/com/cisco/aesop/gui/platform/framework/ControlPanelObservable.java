package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.gui.subsystem.GUIObservable;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.MessageResources;

/**
 * A class to handle control panel observers.
 */
public class ControlPanelObservable extends GUIObservable
{
    /**
     * Give every observer an option to handle the control panel action.
     */
    public String perform(SessionProperties props, ServletContext context, HttpServletRequest request, ObjectListForm form, MessageResources resources)
    {
	    // Observers are asked in list order. The first non-null destination wins, and later
	    // observers are not called. The result is null when the list is empty or no observer
	    // handles the action.
	    String destination = null;
	    int counter = 0;
    
	    for(; counter < observers.size(); counter++) 
	    {
		    ControlPanelObserver observer = (ControlPanelObserver)observers.get(counter);
		
		    // break the loop if one of the representatives has handled the action
		    destination = observer.perform(props, context, request, form, resources);
		    if(destination != null) break;
	    }
	    
	    return destination;
    }
    
    /**
     * Give every observer an option to handle the population of the control panel.
     */
    public void populateForm(SessionProperties props, ServletContext context, HttpServletRequest request, MessageResources resources)
    {
	    int counter = 0;
    
	    for(; counter < observers.size(); counter++) 
	    {
		    ControlPanelObserver observer = (ControlPanelObserver)observers.get(counter);
		    // Unlike perform, every observer populates; nothing stops the loop early.
		    observer.populateForm(props, context, request, resources);
	    }
    }
    
    /**
     * Compile and return the jsp pages to be displayed in the dispatcher.
     */
    public ArrayList getContentPages(SessionProperties props)
	{
		ArrayList pages = new ArrayList();
		String content = null;
		int counter = 0;
    
		for(; counter < observers.size(); counter++) 
		{
			ControlPanelObserver observer = (ControlPanelObserver)observers.get(counter);	
			content = observer.getContentPage(props);
			
			// A null page is skipped, so the list can be shorter than the observer list. Pages
			// keep observer order.
			if(content == null) continue;
			pages.add(content);
		}
		
		return pages;
    }
}
