/*
 * Builds the Help menu from controller actions: the menu takes its own Action from the media UI
 * panel, shows that action's short description as a tooltip, and in init() adds an About item
 * registered by name in uiElements. The UIComponent methods enable, disable, show or hide
 * registered items by name, while "controls.panel.id" acts on the menu itself. initDimensions
 * sizes the menu from DimensionParser data for "gui.menu.help", with built-in defaults.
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
import javax.swing.SwingConstants;

public class HelpMenu extends JMenu implements UIComponent {

  /**
   * Parallel fallback tables: entry i of each gives the width and height for minimum, preferred
   * and maximum size, so all three default to 60 by 17.
   */
  private static final int[] DEFAULT_WIDTH   = new int[] { 60, 60, 60 };
  private static final int[] DEFAULT_HEIGHT  = new int[] { 17, 17, 17 };

  /*
   * The following indices represent how the dimension analyzed from the getDimensions() 
   * call on the DimensionParser instance.
   */
  private static final int   MIN_INDEX       = 0;
  private static final int   PRE_INDEX       = 1;
  private static final int   MAX_INDEX       = 2;

  /**
   * Name-to-item registry filled through setUIElement; the first element stored under a name is
   * kept and later ones are ignored.
   */
  Map uiElements = new HashMap();
  
  UIController uiController = null;
  
  MediaMasterResourceBundle resources = null;

  public HelpMenu(UIController controller, MediaMasterResourceBundle resources) {
    // The controller must be non-null here, since the Action is fetched from it before the null
    // check in init() can run.
    super(controller.getMediaUIPanel().getUIAction("helpMenu"));
    setHorizontalTextPosition(SwingConstants.CENTER);
    setVerticalTextPosition(SwingConstants.CENTER);
    setIcon(null);   // removes the icon for the popup
    String desc = (String) getAction().getValue(Action.SHORT_DESCRIPTION);
    // The tooltip is set only for a non-blank description, so whitespace-only text leaves it
    // unset.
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
    init();
  }

  public void init() {
    setHorizontalTextPosition(SwingConstants.CENTER);
    setMnemonic(KeyEvent.VK_H);
    
    setRolloverEnabled(true);

    if (uiController == null)
      return;

    initMenuOptions();
  }

  /**
   * Accepts one, two or three parsed sizes; for example {50x15, 80x20} gives minimum 50x15,
   * preferred 50x15 and maximum 80x20, while four or more set only the minimum.
   */
  public void initDimensions() {
    Dimension[] dims = DimensionParser.getDimensions("gui.menu.help");
    
    if ((dims == null) || (dims.length <= 0)) {
      // With no parsed sizes, three defaults are built so the count == 3 branch applies.
      dims = new Dimension[3];
      for(int loop = 0; loop < dims.length; loop++) {
        dims[loop] = new Dimension(DEFAULT_WIDTH[loop], DEFAULT_HEIGHT[loop]);
      }
    }
    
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
    initAboutSection();
  }
  
  /**
   * Adds a Help item with mnemonic M and registers it under its action name so it can be toggled
   * by name.
   */
  public void initHelpSection() {
    Action action = uiController.getMediaUIPanel().getUIAction("menu.help.help");
    JMenuItem item = new JMenuItem(action);
    item.setMnemonic(KeyEvent.VK_M);
    setUIElement("menu.help.help", item);
    add(item);
  }

  public void initAboutSection() {
    Action action = uiController.getMediaUIPanel().getUIAction("menu.help.about");
    JMenuItem item = new JMenuItem(action);
    item.setMnemonic(KeyEvent.VK_A);
    setUIElement("menu.help.about", item);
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
    // Other names fall through to the registry, and a name with no entry reads as enabled.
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
    // There is no return after toggling the menu, so an element stored under "controls.panel.id"
    // would be toggled as well.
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
    
    
    // Only menu items report visibility; an Action or other stored object reads as visible.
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
