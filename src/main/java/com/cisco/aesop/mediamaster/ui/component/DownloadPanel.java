/*
 * Builds the download slider as a BytesSlider keyed by "gui.slider.download" and starts it
 * disabled and hidden. Its UIComponent methods know only the name "download.panel.id", which maps
 * to the panel itself; any other name reads as enabled and visible, and setUIElement stores
 * nothing.
 */
package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIController;

public class DownloadPanel extends BytesSlider {

  public static final String     RESOURCE_BASE_KEY = "gui.slider.download";
  
  UIController uiController = null;
  
  public DownloadPanel(UIController controller, MediaMasterResourceBundle resources) {
    super(resources, RESOURCE_BASE_KEY);
    
    uiController = controller;
    init();
    // These calls run after init() and go through the overrides below, so the panel stays off and
    // hidden until they are called again with true for "download.panel.id".
    setUIElementEnabled("download.panel.id", false);
    setUIElementVisible("download.panel.id", false);
  }

  public Object getUIElement(String name) {
    if (name.equals("download.panel.id")) {
      return this;
    }
    return null;
  }

  public void setUIElement(String name, Object element) {
    
  }
  
  public boolean getUIElementEnabled(String name) {
    if (name.equals("download.panel.id")) {
      return isEnabled();
    }
    return true;
  }

  public void setUIElementEnabled(String name, boolean enabled) {
    if (name.equals("download.panel.id")) {
      setEnabled(enabled);
    }
  }

  public boolean getUIElementVisible(String name) {
    if (name.equals("download.panel.id")) {
      return isVisible();
    }
    return true;
  }
  
  public void setUIElementVisible(String name, boolean enabled) {
    if (name.equals("download.panel.id")) {
      setVisible(enabled);
    }
  }
}
