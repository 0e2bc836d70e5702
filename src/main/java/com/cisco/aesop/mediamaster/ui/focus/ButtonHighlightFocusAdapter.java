/*
 * Swaps a button's border as keyboard focus arrives and leaves, giving a visible focus highlight;
 * one instance, holding the two borders, can be added to many buttons.
 */
package com.cisco.aesop.mediamaster.ui.focus;

import com.cisco.aesop.mediamaster.MMLog;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.border.Border;

public final class ButtonHighlightFocusAdapter extends FocusAdapter
{
	
	public static MMLog        _log    = MMLog.Factory.getInstance();
	
	public Border focusGainBorder;
	public Border focusLostBorder;
	
	
	public ButtonHighlightFocusAdapter(Border focusGainBorder, Border focusLostBorder) 
	{
		this.focusGainBorder = focusGainBorder;
		this.focusLostBorder = focusLostBorder;
	}


	public void focusGained(FocusEvent event)
	{
		Object ob = event.getSource();
		// Sources that are not JButtons are ignored, so adding this listener to other components
		// has no effect.
		if(ob instanceof JButton)
		{
			JButton button = (JButton)ob;
			button.setBorder(this.focusGainBorder);
		}
	}
	
	public void focusLost(FocusEvent event)
	{
		Object ob = event.getSource();
		if(ob instanceof JButton)
		{
			JButton button = (JButton)ob;
			button.setBorder(this.focusLostBorder);
		}
		
	}

	
		
}
