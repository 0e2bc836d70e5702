/*
 * Base Swing panel that keeps two string-keyed registries: one of UI elements (components, Actions
 * or nested UIComponents) and one of Actions. It answers enabled and visible queries and changes
 * by id. Subclasses fill both registries in initUIActions and initUIElements, which init runs in
 * that order. Both maps are created on the first registration, so lookups on an empty panel return
 * null or false instead of failing. When a registered element is itself a UIComponent holding the
 * same id, enabled and visible requests are passed down to it, so nested panels can answer for one
 * id.
 */
package com.cisco.aesop.mediamaster.ui;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * Core MediaMaster Panel Definition Class
 */
public abstract class UIPanel extends JPanel implements UIComponent
{
    /**
     * Maps element id to a component, Action or UIComponent; stays null until the first
     * setUIElement call.
     */
    protected Map uiElements = null;
    /**
     * Maps action id to an Action; stays null until the first setUIAction call.
     */
    protected Map uiActions = null;
    protected boolean isUIActionsInited = false;
    protected boolean isUIElementsInited = false;
    protected UIController uiController;
    protected MediaMasterResourceBundle resources;

    /**
     * Constructor
     */
    public UIPanel()
    {
        super();
    }

    /**
     * Constructor
     */
    public UIPanel(UIController controller, MediaMasterResourceBundle resourceBundle)
    {
        // Because this controller is already set, a later setUIController call returns early and
        // does not pass the controller to the registered actions.
        this();
        uiController = controller;
        resources = resourceBundle;
    }

    /**
     * Initialize UI actions and Elements
     */
    public void init()
    {
        // Actions are set up before elements, so initUIElements can already look actions up by id.
        initUIActions();
        initUIElements();
    }

    /**
     * Initialize UI actions
     */
    protected abstract void initUIActions();

    /**
     * Initialize UI Elements
     */
    protected abstract void initUIElements();

    /**
     * Returns null both when no map exists yet and when the id is not registered.
     */
    public Object getUIElement(String UIElementId)
    {
        Object uiElement = null;
        if (uiElements != null)
            uiElement = uiElements.get(UIElementId);
        return uiElement;
    }

    // An element id that is already registered keeps its first element
    public void setUIElement(String UIElementId, Object component){
        if (getUIElement(UIElementId) == null){
            if (uiElements == null){
                uiElements = new HashMap();
            }
            uiElements.put(UIElementId, component);
        }
    }

    public boolean getUIElementEnabled(String UIElementId)
    {
        boolean enabled = false;
        Object uiElement = getUIElement(UIElementId);
        if (uiElement != null) {
            if (uiElement instanceof Action)
                return ((Action)uiElement).isEnabled();
            boolean localFlag = true;
            boolean parentFlag = true;
            if (uiElement instanceof UIComponent) {
                UIComponent uiComp = (UIComponent) uiElement;
                // The request is forwarded only if the nested UIComponent holds the same id;
                // otherwise localFlag stays true.
                if (uiComp.getUIElement(UIElementId) != null)
                    localFlag = uiComp.getUIElementEnabled(UIElementId);
            }
            if (uiElement instanceof Component)
                parentFlag = ((Component)(uiElement)).isEnabled();
            // Example: a nested panel reports its child enabled but the panel itself is disabled,
            // so this gives true && false = false. An element that is neither a Component nor a
            // UIComponent reports true.
            enabled = parentFlag && localFlag;

        }
        return enabled;
    }
    
    /**
     * Enables or disables a UI element. Actions are set directly, UIComponents that also hold
     * an element with the same id get the request passed on, other components are set directly.
     * @param UIElementId desired UI element's unique identifier
     * @param enabled flag indicating the desired state
     */
    public void setUIElementEnabled(String UIElementId, boolean enabled)
    {
        // An unknown id is ignored silently.
        Object uiElement = getUIElement(UIElementId);
        if (uiElement == null)
            return;
        if (uiElement instanceof Action)
            ((Action)uiElement).setEnabled(enabled);
        else if (uiElement instanceof UIComponent) {
            UIComponent uiComp = (UIComponent)uiElement;
            // A UIComponent without this id is left unchanged, even if it is also a Component,
            // because the else-if skips the Component branch.
            if (uiComp.getUIElement(UIElementId) != null)
            uiComp.setUIElementEnabled(UIElementId, enabled);
		} else if (uiElement instanceof Component) {
            ((Component)uiElement).setEnabled(enabled);
		}
    }

    /**
     * Works like getUIElementEnabled except that Actions get no special case. An Action element is
     * neither a Component nor a UIComponent, so it reports true.
     */
    public boolean getUIElementVisible(String UIElementId)
    {
        boolean visible = false;
        Object uiElement = getUIElement(UIElementId);
        if (uiElement != null) {
            boolean localFlag = true;
            boolean parentFlag = true;
            if (uiElement instanceof UIComponent) {
                UIComponent uiComp = (UIComponent) uiElement;
                if (uiComp.getUIElement(UIElementId) != null)
                    localFlag = uiComp.getUIElementVisible(UIElementId);
            }
            if (uiElement instanceof Component)
                parentFlag = ((Component)(uiElement)).isVisible();
            visible = parentFlag && localFlag;

        }
        return visible;
    }
    
    public void setUIElementVisible(String UIElementId, boolean visible)
    {
        // Actions are not handled here; for them this call has no effect.
        Object uiElement = getUIElement(UIElementId);
        if (uiElement == null)
            return;
        if (uiElement instanceof UIComponent) {
            UIComponent uiComp = (UIComponent)uiElement;
            if (uiComp.getUIElement(UIElementId) != null)
            uiComp.setUIElementVisible(UIElementId, visible);
		} else if (uiElement instanceof Component) {
            ((Component)uiElement).setVisible(visible);
		}
    }


    /**
     * These accessors cast the stored object. Registering another type under one of these ids
     * makes the matching getter throw ClassCastException.
     */
    public JPanel getControlsPanel(){
        return (JPanel)getUIElement("controls.panel.id");
    }
    public JPanel getDownloadPanel(){
        return (JPanel)getUIElement("download.panel.id");
    }
    public JMenu getOptionsMenu(){
        return (JMenu)getUIElement("options.menu.id");
    }
    public JPanel getProgressPanel(){
        return (JPanel)getUIElement("progress.panel.id");
    }
    public JPanel getSpeedPanel(){
        return (JPanel)getUIElement("speed.panel.id");
    }
    public JPanel getStatusPanel(){
        return (JPanel)getUIElement("status.panel.id");
    }
    public JPanel getVolumePanel(){
        return (JPanel)getUIElement("volume.panel.id");
    }

    public void setControlsPanel(JPanel controlsPanel){
        setUIElement("controls.panel.id", controlsPanel);
    }
    public void setDownloadPanel(JPanel downloadPanel){
        setUIElement("download.panel.id", downloadPanel);
    }
    public void setOptionsMenu(JMenu optionsMenu){
        setUIElement("options.menu.id", optionsMenu);
    }
    public void setProgressPanel(JPanel progressPanel){
        setUIElement("progress.panel.id", progressPanel);
    }
    public void setSpeedPanel(JPanel speedPanel){
        setUIElement("speed.panel.id", speedPanel);
    }
    public void setStatusPanel(JPanel statusPanel){
        setUIElement("status.panel.id", statusPanel);
    }
    public void setVolumePanel(JPanel volumePanel){
        setUIElement("volume.panel.id", volumePanel);
    }




    /**
     * Returns null when no action map exists yet or the id is unknown.
     */
    public Action getUIAction(String UIActionId)
    {
        if (uiActions != null)
            return (Action)uiActions.get(UIActionId);
        else
            return null;
    }

    // An action id that is already registered keeps its first action
    public void setUIAction(String UIActionId, Action uiAction)
    {
        // Because a registered id is never replaced, setting null under a new id stores null, and
        // that id can be filled again later.
        if (getUIAction(UIActionId) == null) {
            if (uiActions == null) {
                uiActions = new HashMap();
            }
            uiActions.put(UIActionId, uiAction);
        }
    }

    /**
     * Unknown ids are ignored; getUIActionEnabled reports false for them.
     */
    public void setUIActionEnabled(String UIActionId, boolean enabled)
    {
        Action uiAction = getUIAction(UIActionId);
        if (uiAction != null)
            uiAction.setEnabled(enabled);
    }

    public boolean getUIActionEnabled(String UIActionId)
    {
        boolean enabled = false;
        Action uiAction = getUIAction(UIActionId);
        if (uiAction != null)
            enabled = uiAction.isEnabled();
        return enabled;
    }

    public void setUIActionVisible(String UIActionId, boolean visible)
    {
        // Looks the id up among the elements, not the actions, so only a JButton registered as an
        // element under that id is shown or hidden.
        Object uiElement = getUIElement(UIActionId);
        if (uiElement == null)
            return;
        if (uiElement instanceof JButton) {
            ((JButton)uiElement).setVisible(visible);
		}
    }

    // Only the first non-null controller is taken; it is passed on to all registered UIActions
    public void setUIController(UIController _uic)
    {
        if (_uic == null)
            return;

        if (uiController != null)
            return;

        uiController = _uic;

        // Actions registered after this call are not updated, so call it once all actions are
        // registered.
        if (uiActions != null) {
            Action uiAction;
            Iterator i = uiActions.keySet().iterator();
            if (i != null) {
                while (i.hasNext()) {
                    uiAction = getUIAction((String)i.next());
                    if (uiAction != null)
                        if (uiAction instanceof UIAction)
                            ((UIAction)uiAction).setUIController(uiController);
                }
            }
        }
    }
}
