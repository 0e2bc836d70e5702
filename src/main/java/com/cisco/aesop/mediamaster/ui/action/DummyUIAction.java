/*
 * Carries text, icon, controller and optional id like any UIAction, but firing it triggers no
 * request.
 */
package com.cisco.aesop.mediamaster.ui.action;

import com.cisco.aesop.mediamaster.ui.UIAction;
import com.cisco.aesop.mediamaster.ui.UIController;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class DummyUIAction extends UIAction{

    public DummyUIAction(String text, Icon icon, UIController uiController)
    {
        super(text, icon, uiController);
    }
    public DummyUIAction(String text, Icon icon, UIController uiController, String idTok){
        super(text, icon, uiController, idTok);
    }
    /**
     * Intentionally empty: events are accepted and ignored.
     */
    public void actionPerformed(ActionEvent e)
    {

    }
}
