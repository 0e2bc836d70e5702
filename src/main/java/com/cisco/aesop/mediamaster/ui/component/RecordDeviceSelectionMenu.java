/*
 * Groups the two capture-mode radio menu items so that selecting one deselects the other. Each
 * item is built from the controller's "trap-capture" or "local-capture" action and also registered
 * in a map under that key, so the UIComponent methods can read and change its enabled and visible
 * state. Without a controller the group stays empty.
 */
package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIComponent;
import com.cisco.aesop.mediamaster.ui.UIController;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class RecordDeviceSelectionMenu extends ButtonGroup implements UIComponent
{
    // ----------------------------
    // Data members
    // ----------------------------

    Map uiElements				 = new HashMap();
    UIController uiController			 = null;
    MediaMasterResourceBundle resources_	 = null;

    // ----------------------------
    // Constructor
    // ----------------------------

    public RecordDeviceSelectionMenu( UIController controller
		       , MediaMasterResourceBundle resources
		       )
    {
	uiController	= controller;
	if(resources == null )
	{
		// A null bundle falls back to the shared instance.
		resources = MediaMasterResourceBundle.getInstance();
	}	
	resources_	= resources;

        init();
    }

    // ----------------------------
    // Public methods
    // ----------------------------

    public void init()
    {
	if(uiController == null)
	{
		return;
	}

        initButtonGroupItems();
    }

    /**
     * Trap capture is added before local capture, which sets the order of buttons in the group.
     * Each item takes its label and behaviour from its action.
     */
    public void initButtonGroupItems()
    {
	// Traditional trap capture device
	Action trapCapAction = uiController
		            .getMediaUIPanel()
			    .getUIAction("trap-capture");

	JRadioButtonMenuItem item1 = new JRadioButtonMenuItem(trapCapAction);
 	setUIElement("trap-capture", item1);
	add(item1);

	// Local Device/Channel Capture
	Action localCapAction	= uiController
		        .getMediaUIPanel()
			.getUIAction("local-capture");

	JRadioButtonMenuItem item2 = new JRadioButtonMenuItem(localCapAction);
 	setUIElement("local-capture", item2);
	add(item2);
    }

    // ----------------------------
    // Implementation of UIComponent
    // ----------------------------

    public Object	getUIElement( String ID )
    {
	return uiElements.get(ID);
    }

    public void		setUIElement( String ID, Object element)
    {
	if( getUIElement(ID) == null )
	{
		uiElements.put(ID, element);
	}
    }

    public boolean	getUIElementEnabled( String ID )
    {
	Object o = getUIElement( ID );

	// Unknown ids report enabled; visibility below follows the same rule.
	if( o == null ) 
	{
		return true;
	}

	boolean enabled = true;

	if( o instanceof Action)
	{
		Action a = (Action)o;
		enabled = a.isEnabled();
	}
	else if( o instanceof JMenuItem)
	{
		JMenuItem item = (JMenuItem)o;
		enabled = item.isEnabled();
	}

	return enabled;
    }

    public void		setUIElementEnabled( String ID
	    				, boolean enable
					)
    {
	Object o = getUIElement( ID );

	if( o == null ) return;

	if( o instanceof Action)
	{
		Action a = (Action)o;
		a.setEnabled(enable);
	}

	// Runs after the Action branch, so an element that is both types would be updated twice.
	if( o instanceof JMenuItem)
	{
		JMenuItem item = (JMenuItem)o;
		item.setEnabled(enable);
	}
    }

    public boolean	getUIElementVisible( String ID )
    {
	boolean isVisible = true;

	Object o = getUIElement(ID);
	if(o == null)
	{
		return isVisible;
	}

	if(o instanceof JMenuItem)
	{
		isVisible = ((JMenuItem)o).isVisible();
	}

	return isVisible;

    }

    public void		setUIElementVisible( String ID
	    				, boolean visible
					)
    {
	Object o = getUIElement(ID);
	if(o == null)
	{
		return;
	}

	if(o instanceof JMenuItem)
	{
		((JMenuItem)o).setVisible(visible);
	}
    }
}
