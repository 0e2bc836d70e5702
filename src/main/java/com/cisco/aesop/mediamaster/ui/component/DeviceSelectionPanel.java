package com.cisco.aesop.mediamaster.ui.component;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIComponent;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.utils.DimensionParser;
import com.cisco.aesop.mediamaster.ui.utils.UIComponentUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Abstract panel that lays a title label and a device pick-list out side by side. Subclasses must
 * build the pick-list in initChoices() and assign it to choices.
 */
public abstract class DeviceSelectionPanel extends JPanel implements UIComponent {
  public static final MMLog _log = MMLog.Factory.getInstance();
  
  Map uiElements = new HashMap();
  
  String resourceBaseKey = null;
  
  UIController uiController = null;
  
  MediaMasterResourceBundle resources = null;
  
  JLabel titleLabel = null;
  
  JComboBox choices = null;
  
  String renderNone = null;
  
  Box theBox = null;
  
  public DeviceSelectionPanel(String resourceKey, UIController controller, MediaMasterResourceBundle resources) {
    // The key is stored before the check, but a null key still aborts construction with an
    // IllegalArgumentException.
    resourceBaseKey = resourceKey;
    if (resourceKey == null) {
      _log.error(this.getClass().getName() 
                  + ".<Constructor> - Missing required Resource Base Key parameter");
      throw new IllegalArgumentException("Missing required resourceBaseKey");
    }
    uiController = controller;
    // A null bundle falls back to the shared instance, so resources is never null after
    // construction.
    if (resources == null) {
      resources = MediaMasterResourceBundle.getInstance();
    }
    this.resources = resources;
  }

  public void init() {

    if (resourceBaseKey == null) {
      _log.error(this.getClass().getName() 
                 + ".init() - out - Missing Resource Base Key");
      return;
    }

    // Without a controller, init() returns before any layout or child is created, so the panel
    // stays empty.
    if (uiController == null) {
      _log.error(this.getClass().getName() 
                 + ".init() - out - Missing UI Controller");
      return;
    }

    /*
     * Set up panel layout and size.
     */
    initPanelLayout();
    initPanelDimensions();

    /*
     * Initialize panel components
     */
    initLabel();
    // The label is created before the pick-list so that setLabelFor can point the label at the
    // list.
    initChoices();

    if (titleLabel != null) {
      titleLabel.setLabelFor(choices);
    }

    /*
     * Add components to the panel or create replacements if needed
     */
    initPanelContent();
  }

  /**
   * This method adds the panel components to the container. Subclasses can override this
   * method to provide production of the content. Since the dimensionality of the panel is
   * fixed height, it is recommended that the final panel be stacked horizontally.
   * 
   */
  protected void initPanelContent() {
    // Then, add the title label
    add(Box.createHorizontalStrut(6));
    // Glue stands in for a missing component so the struts on either side still space the row.
    if (titleLabel != null) {
      add(titleLabel);
    } else {
      add(Box.createHorizontalGlue());
    }
    
    add(Box.createHorizontalStrut(2));

    // Lastly, add the selection pick-list
    if (choices != null) {
      add(choices);
    } else {
      add(Box.createHorizontalGlue());
    }
    
    add(Box.createHorizontalStrut(6));
  }

  private void initPanelLayout() {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
  }
  
  private void initPanelDimensions() {
    // Only the first dimension is used. It becomes the minimum, preferred and maximum size, which
    // fixes the panel's size. With no dimension, sizing is left to the layout.
    Dimension[] dimensions = DimensionParser.getDimensions(resourceBaseKey);
    if ((dimensions != null) && (dimensions.length > 0)) {
      Dimension dimension = dimensions[0];
      if (dimension == null) {
        _log.warn(this.getClass().getName() + ".initPanelDimensions() - out - First dimension is invalid");
        return;
      }      
      if (_log.isDebugEnabled()) {
        _log.debug(this.getClass().getName() + ".initPanelDimensions() - Set to Dim: " + dimension.toString());
      }
      setMinimumSize(dimension);
      setPreferredSize(dimension);  
      setMaximumSize(dimension);   

    } else {
      _log.warn(this.getClass().getName() + ".initPanelDimensions() - out - No dimension provided for locale");
    }
  }

  /**
   * Factory method to initialize the title label. The code will create a prototypical
   * JLabel that can be used as is. It uses the resourceBaseKey to retrieve text from
   * the current MediaMasterResourceBundle. It uses "resourceBaseKey.title" and if this
   * fails, the text will default to "???".
   * 
   */
  private void initLabel() {
    // A missing title text shows as "???". A missing ".none" text leaves renderNone null.
    String labelText = resources.getString(resourceBaseKey + ".title");
    if (labelText == null) {
      _log.warn(this.getClass().getName() + ".initLabel() - No label text provided for locale, using default");
      labelText = "???";
    }
    titleLabel = new JLabel(labelText);
    setUIElement(resourceBaseKey + ".title", titleLabel);
    renderNone = resources.getString(resourceBaseKey + ".none");
  }

  /**
   * Factory method to initialize the choices menu. Subclasses must override this method
   * to initialize the menu as the details are not known by this class on how to create
   * the menu contents.
   * 
   */
  abstract protected void initChoices();

  @Override
  public Object getUIElement(String name) {
    return uiElements.get(name);
  }

  @Override
  public void setUIElement(String name, Object element) {
    // The first registration of a name wins, and later calls with the same name are ignored.
    if (getUIElement(name) == null) {
      uiElements.put(name, element);
    }
  }

  @Override
  public boolean getUIElementEnabled(String name) {
    Object element = getUIElement(name);
    // Names with no registered element report as enabled.
    if (element == null) {
      return true;
    }
    
    if (element instanceof Action) {
      return ((Action)element).isEnabled();
    }
    
    if (element instanceof JComboBox) {
      return ((JComboBox)element).isEnabled();
    }
    
    if (element instanceof JLabel) {
      return ((JLabel)element).isEnabled();
    }
    
    return true;
  }
  
  @Override
  public void setUIElementEnabled(String name, boolean enabled) {
    Object element = getUIElement(name);
    if (element == null) {
      return;
    }
    
    if (element instanceof Action) {
      ((Action)element).setEnabled(enabled);
    }
    
    if (element instanceof JComboBox) {
      ((JComboBox)element).setEnabled(enabled);
    }

    if (element instanceof JLabel) {
      ((JLabel)element).setEnabled(enabled);
    }
  }
  
  @Override
  public boolean getUIElementVisible(String name) {
    Object element = getUIElement(name);
    // Names with no registered element report as visible.
    if (element == null) {
      return true;
    }
    
    if (element instanceof JComboBox) {
      return ((JComboBox)element).isVisible();
    }

    if (element instanceof JLabel) {
      return ((JLabel)element).isVisible();
    }
    
    return true;
  }
  
  @Override
  public void setUIElementVisible(String name, boolean enabled) {
    Object element = getUIElement(name);
    if (element == null) {
      return;
    }
    
    if (element instanceof JComboBox) {
      ((JComboBox)element).setVisible(enabled);
    }

    if (element instanceof JLabel) {
      ((JLabel)element).setVisible(enabled);
    }
    
  }

  public void setActiveDevice(String device) {
    if (_log.isInfoEnabled()) {
      _log.info(this.getClass().getName() + ".setActiveDevice() - in - Device Name: " + device);
    }
    // A null or blank device name selects the "none" entry. choices must already exist, so init()
    // has to run first.
    if ((device == null) || (device.trim().length() <= 0)) {
      device = renderNone;
    }
    // A non-editable JComboBox ignores an item it does not contain, so the previous selection
    // stays.
    choices.setSelectedItem(device);
    
    if (_log.isInfoEnabled()) {
      _log.info(this.getClass().getName() + ".setActiveDevice() - out - Device Name: " + device + ", Selected: " + (String)choices.getSelectedItem());
    }
  }
  
  @Override
  public void setBackground(Color newColor) {
    // A null colour is ignored, so neither the panel nor its registered elements change.
    if (newColor == null) {
      return;
    }
    super.setBackground(newColor);
    
    // The colour is passed on to every registered element, not only to the panel.
    UIComponentUtils.setUIElementsBackground(uiElements, newColor);
  }

  @Override
  public void setForeground(Color newColor) {
    if (newColor == null) {
      return;
    }
    super.setForeground(newColor);

    UIComponentUtils.setUIElementsForeground(uiElements, newColor);
  }
}
