/*
 * Forwards each action event, with this action as its source, to the controller's volume request
 * handler.
 */
package com.cisco.aesop.mediamaster.ui.action;

import com.cisco.aesop.mediamaster.ui.UIAction;
import com.cisco.aesop.mediamaster.ui.UIController;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class VolumeUIAction extends UIAction {


	public VolumeUIAction(String name, Icon icon, UIController uiController) {
		super(name, icon, uiController);
	}


	public void actionPerformed(ActionEvent e) {
		uiController.volumeUIRequest(this, e);
	}
	
}
