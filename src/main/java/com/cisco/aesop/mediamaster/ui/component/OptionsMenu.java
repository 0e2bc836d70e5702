/*
 * Builds the Options menu from actions supplied by the controller's media UI panel: Open and Save
 * As, a separator, then a playback and recording settings item. Open and Save As are registered in
 * uiElements under their action names so the UIComponent methods can enable, disable, show or hide
 * them, and "controls.panel.id" acts on the menu itself. initDimensions sizes the menu from
 * DimensionParser data for "gui.menu.options", with fallback defaults.
 */
package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIComponent;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.utils.DimensionParser;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class OptionsMenu extends JMenu implements UIComponent {

  /**
   * Fallback sizes read at MIN_INDEX, PRE_INDEX and MAX_INDEX; all three default to 150 by 30.
   */
  private static final int[] DEFAULT_WIDTH   = new int[] { 150, 150, 150 };
  private static final int[] DEFAULT_HEIGHT  = new int[] { 30, 30, 30 };

  /*
   * The following indices represent how the dimension analyzed from the getDimensions() 
   * call on the DimensionParser instance.
   */
  private static final int   MIN_INDEX       = 0;
  private static final int   PRE_INDEX       = 1;
  private static final int   MAX_INDEX       = 2;

  /**
   * Keeps the first element stored under each name; setUIElement ignores later ones for the same
   * name.
   */
  Map uiElements = new HashMap();
  
  UIController uiController = null;
  
  MediaMasterResourceBundle resources = null;

  public OptionsMenu(UIController controller, MediaMasterResourceBundle resources) {
    // The controller is dereferenced here, so a null controller fails before init() reaches its
    // own null check.
    super(controller.getMediaUIPanel().getUIAction("optionsMenu"));
    setIcon(null);   // removes the icon for the popup
    String desc = (String) getAction().getValue(Action.SHORT_DESCRIPTION);
    // A tooltip is set only when the description has non-blank text.
    if (desc != null) {
      if (desc.trim().length() > 0) {
        setToolTipText(desc);
      }
    }
    uiController = controller;
    if (resources == null) {
      resources = MediaMasterResourceBundle.getInstance();
    }
    this.resources = resources;
    
    // init() must follow the uiController assignment, since it skips building items when that
    // field is null.
    init();
  }

  public void init() {
    setHorizontalTextPosition(SwingConstants.LEFT);
    setMnemonic(KeyEvent.VK_O);
    
    setRolloverEnabled(true);

    if (uiController == null)
      return;

    initMenuOptions();
  }

  public void initDimensions() {
    Dimension[] dims = DimensionParser.getDimensions("gui.menu.options");
    
    // With no parsed sizes, three defaults are built so the three-entry branch applies.
    if ((dims == null) || (dims.length <= 0)) {
      dims = new Dimension[3];
      for(int loop = 0; loop < dims.length; loop++) {
        dims[loop] = new Dimension(DEFAULT_WIDTH[loop], DEFAULT_HEIGHT[loop]);
      }
    }
    
    // For example a single parsed size 100x20 sets minimum, preferred and maximum all to 100x20;
    // four or more entries set only the minimum.
    int count = dims.length;
    
    setMinimumSize(dims[MIN_INDEX]);

    if (count == 1) {
      setPreferredSize(dims[MIN_INDEX]);
      setMaximumSize(dims[MIN_INDEX]);
    }
    else if (count == 2) {
      setPreferredSize(dims[MIN_INDEX]);
      setMaximumSize(dims[PRE_INDEX]);
    }
    else if (count == 3) {
      setPreferredSize(dims[PRE_INDEX]);
      setMaximumSize(dims[MAX_INDEX]);
    }
  }

  public void initMenuOptions() {
    initEditSection();
    // The separator is not registered, so it cannot be reached by name.
    add(new JSeparator());
    initOptionsSection();
  }
  
  public void initEditSection() {
    Action action = uiController.getMediaUIPanel().getUIAction("menu.file.open");
    JMenuItem item = new JMenuItem(action);
    item.setMnemonic(KeyEvent.VK_O);
    setUIElement("menu.file.open", item);
    add(item);

    action = uiController.getMediaUIPanel().getUIAction("menu.file.saveas");
    item = new JMenuItem(action);
    item.setMnemonic(KeyEvent.VK_S);
    setUIElement("menu.file.saveas", item);
    add(item);
  }

  public void initOptionsSection() {
    Action action = uiController.getMediaUIPanel().getUIAction("playbackAndRecordingSettings");
    JMenuItem item = new JMenuItem(action);
    item.setMnemonic(KeyEvent.VK_P);
    // This item is never passed to setUIElement, so the UIComponent methods cannot enable or hide
    // it by name.
    add(item);
  }
  
  @Override
  public Object getUIElement(String name) {
    return uiElements.get(name);
  }

  @Override
  public void setUIElement(String name, Object element) {
    if (getUIElement(name) == null) {
      uiElements.put(name, element);
    }
  }

  @Override
  public boolean getUIElementEnabled(String name) {
    if (name.equals("controls.panel.id")) {
      return isEnabled();
    }
    
    Object element = getUIElement(name);
    if (element == null) {
      return true;
    }
    
    if (element instanceof Action) {
      return ((Action)element).isEnabled();
    }
    
    if (element instanceof JMenuItem) {
      return ((JMenuItem)element).isEnabled();
    }
    
    return true;
  }
  
  @Override
  public void setUIElementEnabled(String name, boolean enabled) {
    // No return follows, so the registry is still consulted after the menu itself is toggled.
    if (name.equals("controls.panel.id")) {
      setEnabled(enabled);
    }

    Object element = getUIElement(name);
    if (element == null) {
      return;
    }
    
    if (element instanceof Action) {
      ((Action)element).setEnabled(enabled);
    }
    
    if (element instanceof JMenuItem) {
      ((JMenuItem)element).setEnabled(enabled);
    }
    
  }
  
  @Override
  public boolean getUIElementVisible(String name) {
    if (name.equals("controls.panel.id")) {
      return isVisible();
    }
    
    Object element = getUIElement(name);
    if (element == null) {
      return true;
    }
    
    
    // Only menu items report visibility; Action entries read as visible.
    if (element instanceof JMenuItem) {
      return ((JMenuItem)element).isVisible();
    }
    
    return true;
  }
  
  @Override
  public void setUIElementVisible(String name, boolean enabled) {
    if (name.equals("controls.panel.id")) {
      setVisible(enabled);
    }

    Object element = getUIElement(name);
    if (element == null) {
      return;
    }
    
    if (element instanceof JMenuItem) {
      ((JMenuItem)element).setVisible(enabled);
    }
    
  }
}
