package com.cisco.aesop.mediamaster.ui.utils;

import com.cisco.aesop.mediamaster.ui.UIController;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * PlayUIRequestDelegate wrapper which calls PlayUIRequest on UIController
 * from a Runnable. 
 */
public class PlayUIRequestDelegateHandler
    implements Runnable
{
    /**
     * Play UI controller
     */
    UIController uiController;

    /**
     * Play Action
     */
    Action ac;

    /**
     * Action event
     */
    ActionEvent ae;

    /**
     * Constructor
     *
     * @param uiController  Play UI controller
     * @param ac  Play Action
     * @param ae  Action event
     */
    public PlayUIRequestDelegateHandler(UIController uiController,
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
        // With a null controller, run does nothing and the request is silently dropped.
        if(uiController != null)
        {
            uiController.playUIRequest(ac, ae);
        }
    }
}
