package com.cisco.aesop.mediamaster.ui.utils;

import com.cisco.aesop.mediamaster.ui.UIController;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Record UI request delegate wrapper which calls RecordUIRequest on UIController
 * from a Runnable.
 */
public class RecordUIRequestDelegateHandler
    implements Runnable
{
    /**
     * UI controller
     */
    UIController uiController;

    /**
     * Record Action
     */
    Action ac;

    /**
     * Action event
     */
    ActionEvent ae;

    /**
     * Constructor
     *
     * @param uiController  UI controller
     * @param ac  Record Action
     * @param ae  Action event
     */
    public RecordUIRequestDelegateHandler(UIController uiController,
                                          Action ac,
                                          ActionEvent ae)
    {
        // The arguments are held until run is called. The action and event are forwarded as given,
        // even when null.
        this.uiController = uiController;
        this.ac = ac;
        this.ae = ae;
    }

    /**
     * @see Runnable#run()
     */
    public void run()
    {
        // With a null controller, run does nothing and the record request is silently dropped.
        if(uiController != null)
        {
            uiController.recordUIRequest(ac, ae);
        }
    }
}
