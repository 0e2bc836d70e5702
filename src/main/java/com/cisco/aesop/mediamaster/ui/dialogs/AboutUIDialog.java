package com.cisco.aesop.mediamaster.ui.dialogs;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.utils.LoaderHelper;
import com.cisco.aesop.mediamaster.utils.NumberStringConversionUtils;

import java.awt.Font;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Displays information about the media master applet
 *
 */
public class AboutUIDialog {
    public static final MMLog _log = MMLog.Factory.getInstance();
    /** String representation of this dialog's resource base key */
    public static final String RESOURCE_BASE_KEY = "gui.dialog.about";
    /** Resource bundle key of the OK button label */
    public static final String BUTTON_OK_KEY = RESOURCE_BASE_KEY + ".button.ok";
    /** File reference for the logo gif file */
    public static final String CISCO_LOGO_ICON = "Cisco-Logo.gif";
    /** Button identifier for the dialog's OK button */
    private static final int BUTTON_OK = 0;

    /** Default Text if java property is not available */
    public static final String NA_TEXT = "-NA-";

    /** String representation of this label's resource bundle key */
    public static final String ARCHITECTURE_LABEL = "architecture";
    /** String representation of this label's resource bundle key */
    public static final String NAME_LABEL = "name";
    /** String representation of this label's resource bundle key */
    public static final String VENDOR_LABEL = "vendor";
    /** String representation of this label's resource bundle key */
    public static final String VERSION_LABEL = "version";

    /** String representation of this label's resource bundle key */
    public static final String IMPLEMENTATION_LABEL = "implementation";
    /** String representation of this label's resource bundle key */
    public static final String SPECIFICATION_LABEL = "specification";

    /** String representation of this label's resource bundle key */
    public static final String DEFAULT_LOCALE_LABEL = "locale.default";
    /** String representation of this label's resource bundle key */
    public static final String CURRENT_LOCALE_LABEL = "locale.current";

    /** String representation of this label's resource bundle key */
    public static final String REQUEST_LOCALE_LABEL = "locale.request";

    /**
     * Static, so the labels are filled by the first instance and shared by all later ones, even
     * ones built with a different bundle.
     */
    private static String[] buttonLabels = null;

    private MediaMasterResourceBundle resources;
    private UIController uiController;

    private int chosenOption;

    private Box messagePanel;

    private String architecture;
    private String implementation;
    private String name;
    private String specification;
    private String vendor;
    private String version;

    /**
     * Creates a new AboutUIDialog object
     *
     * @param controller the UI controller providing the applet
     * @param resources the resource bundle; the default instance is used if null
     */
    public AboutUIDialog(UIController controller, MediaMasterResourceBundle resources) {
        uiController = controller;

        // A null bundle falls back to the shared instance, so getResourceString never dereferences
        // null.
        if (resources == null) {
            resources = MediaMasterResourceBundle.getInstance();
        }

        this.resources = resources;

        // The panel is built once here. Each showDialog call reuses the same messagePanel.
        init();
    }

    /**
     * Build the about dialog panel
     */
    private boolean init() {
        // Filled only on first use. Later instances skip the resource lookup.
        if (buttonLabels == null) {
            buttonLabels = new String[1];
            buttonLabels[BUTTON_OK] = getResourceString(BUTTON_OK_KEY, "Ok");
        }

        // The labels must be loaded before the make*Panel calls below, because those calls
        // concatenate these fields into their text.
        architecture = getDialogLabel(ARCHITECTURE_LABEL, "Architecture");
        implementation = getDialogLabel(IMPLEMENTATION_LABEL,
                "Implementation");
        name = getDialogLabel(NAME_LABEL, "Name");

        specification = getDialogLabel(SPECIFICATION_LABEL, "Specification");
        vendor = getDialogLabel(VENDOR_LABEL, "Vendor");
        version = getDialogLabel(VERSION_LABEL, "Version");

        messagePanel = Box.createVerticalBox();
        messagePanel.add(makeCiscoPanel());
        messagePanel.add(Box.createVerticalStrut(8));
        messagePanel.add(new JSeparator());
        messagePanel.add(Box.createVerticalStrut(8));
        messagePanel.add(makeOperatingSystemPanel());
        messagePanel.add(Box.createVerticalStrut(8));
        messagePanel.add(new JSeparator());
        messagePanel.add(Box.createVerticalStrut(8));
        messagePanel.add(makeJavaPluginPanel());

        return true;
    }

    //
    // Dialog Factory Methods
    //

    /**
     * Shows this about dialog.
     *
     * @return The index of the button selected by the user, as returned by
     *         JOptionPane, or -2 if no button labels are available
     */
    public int showDialog() {
        String MessageTitle = getDialogTitle();

        String[] options = getButtonText();
        // Returns -2 without showing anything if no button labels exist. After init runs, one
        // label always exists.
        if ((options != null) && (options.length > 0)) {
            // The applet is the parent component. JOptionPane returns the index of the chosen
            // option, or CLOSED_OPTION (-1) if the dialog is closed without a choice.
            chosenOption = JOptionPane.showOptionDialog(uiController
                    .getMMApplet(), messagePanel, MessageTitle,
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
            return chosenOption;
        }

        return -2;
    }

    /**
     * Gets the dialogTitle attribute of the AboutUIDialog object
     *
     * @return The dialogTitle value
     */
    private String getDialogTitle() {
        return getResourceString("gui.dialog.about.title", "About - MediaMaster");
    }

    /**
     * Gets the buttonText attribute of the AboutUIDialog object
     *
     * @return The buttonText value
     */
    private String[] getButtonText() {
        return buttonLabels;
    }

    /**
     * Make the logo and version panel for the about dialog
     *
     * @return the panel component
     */
    private JComponent makeCiscoPanel() {
        Box ciscoPanel = Box.createVerticalBox();
        Box cisco = Box.createHorizontalBox();
        ImageIcon ciscoLogoIcon = LoaderHelper.getImageIcon(
                "com/cisco/aesop/mediamaster/ui/icons/gif/" +
                CISCO_LOGO_ICON, "Example Corp.");

        // If the logo cannot be loaded, the row starts directly with the strut and the text
        // column.
        if (ciscoLogoIcon != null) {
            cisco.add(new JLabel(ciscoLogoIcon));
        }

        cisco.add(Box.createHorizontalStrut(4));

        Box info = Box.createVerticalBox();
        JLabel MediaMasterTitle = new JLabel(getResourceString(
                    "gui.dialog.about.mediamaster.title",
                    "Media Master Applet"));
        MediaMasterTitle.setFont(MediaMasterTitle.getFont().deriveFont(
                Font.BOLD));
        info.add(MediaMasterTitle);
        info.add(new JLabel(version + ": " +
                getMediaMasterImplVersion()));
        info.add(new JLabel(specification + ": " +
                getMediaMasterSpecVersion()));

        cisco.add(info);

        cisco.add(Box.createHorizontalGlue());
        ciscoPanel.add(cisco);
        ciscoPanel.add(Box.createVerticalStrut(8));

        String text = getResourceString("gui.dialog.about.mediamaster.copyright",
                "Copyright 3000, Example Corp.");
        // An empty default is used for both size keys. 5 rows and 45 columns are handed to
        // parseInt as the fallback values.
        String rows = getResourceString("gui.dialog.about.size.rows", "");
        String columns = getResourceString("gui.dialog.about.size.columns", "");
        JTextArea textArea = new JTextArea(text, NumberStringConversionUtils.parseInt(rows, 5),
                    NumberStringConversionUtils.parseInt(columns,45));
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            textArea.setEditable(false);
            textArea.setOpaque(false);
        ciscoPanel.add(new JScrollPane(textArea ,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED ,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));
        return ciscoPanel;
    }

    /**
     * Provides the MediaMaster Implementation Version defined for the Packaged
     * jar file
     *
     * @return MediaMaster Implementation Version
     */
    protected String getMediaMasterImplVersion() {
        // Package.getPackage returns null when the class loader has not defined that package. The
        // version values come from the jar manifest and are null when it has none. Both cases show
        // NA_TEXT.
        Package pkg = Package.getPackage(
                "com.cisco.aesop.mediamaster");

        if (pkg == null) {
            return NA_TEXT;
        }

        String version = pkg.getImplementationVersion();

        if (version == null) {
            version = NA_TEXT;
        }

        return version;
    }

    /**
     * Provides the MediaMaster Specification Version defined for the Packaged
     * jar file
     *
     * @return MediaMaster Specification Version
     */
    protected String getMediaMasterSpecVersion() {
        Package pkg = Package.getPackage(
                "com.cisco.aesop.mediamaster");

        if (pkg == null) {
            return NA_TEXT;
        }

        String version = pkg.getSpecificationVersion();

        if (version == null) {
            version = NA_TEXT;
        }

        return version;
    }

    /**
     * Make the java plugin panel
     *
     * @return the tabbed pane with JVM, JRE and locale information
     */
    private JComponent makeJavaPluginPanel() {
        Box section;
        JLabel prop1 = null;
        JLabel prop2 = null;
        JLabel prop3 = null;

        JTabbedPane panel = new JTabbedPane();
        Box JVM = Box.createHorizontalBox();
        // JTabbedPane.add(Component) uses the component's name as the tab title, so setName sets
        // the tab label.
        JVM.setName(getResourceString("gui.dialog.about.java.vm.title",
                "Java Virtual Machine"));

        JVM.add(Box.createHorizontalStrut(8));

        section = Box.createVerticalBox();
        section.add(new JLabel(implementation));
        section.add(new JLabel(name + ": " +
                getSystemString("java.vm.name", NA_TEXT)));
        section.add(new JLabel(vendor + ": " +
                getSystemString("java.vm.vendor", NA_TEXT)));
        section.add(new JLabel(version + ": " +
                getSystemString("java.vm.version", NA_TEXT)));
        section.add(new JLabel(specification));
        section.add(new JLabel(name + ": " +
                getSystemString("java.vm.specification.name", NA_TEXT)));
        section.add(new JLabel(vendor + ": " +
                getSystemString("java.vm.specification.vendor", NA_TEXT)));
        section.add(new JLabel(version + ": " +
                getSystemString("java.vm.specification.version", NA_TEXT)));
        JVM.add(section);
        JVM.add(Box.createHorizontalGlue());
        panel.add(JVM);

        Box JRE = Box.createHorizontalBox();
        JRE.setName(getResourceString("gui.dialog.about.java.re.title",
                "Java Runtime Environment"));

        JRE.add(Box.createHorizontalStrut(8));

        section = Box.createVerticalBox();
        section.add(new JLabel(implementation));
        section.add(new JLabel(name + ": " + getSystemString("java.runtime.name", NA_TEXT)));
        section.add(new JLabel(vendor + ": " +
                getSystemString("java.vendor", NA_TEXT)));
        section.add(new JLabel(version + ": " + getSystemString("java.version", NA_TEXT)));
        section.add(new JLabel(specification));
        section.add(new JLabel(name + ": " +
                getSystemString("java.specification.name", NA_TEXT)));
        section.add(new JLabel(vendor + ": " +
                getSystemString("java.specification.vendor", NA_TEXT)));
        section.add(new JLabel(version + ": " +
                getSystemString("java.specification.version", NA_TEXT)));
        JRE.add(section);
        JRE.add(Box.createHorizontalGlue());
        panel.add(JRE);

        Box LOC = Box.createHorizontalBox();
        LOC.setName(getResourceString("gui.dialog.about.java.locales.title",
                "Locales"));
        LOC.add(Box.createHorizontalStrut(8));
        section = Box.createVerticalBox();
        // The three lines compare the JVM default locale, the applet's locale and the requested
        // "localeHint" parameter.
        section.add(new JLabel(getDialogLabel(DEFAULT_LOCALE_LABEL,
                    "System Locale (Default)") +
                    ": " + Locale.getDefault()));
        section.add(new JLabel(getDialogLabel(CURRENT_LOCALE_LABEL,
                    "Applet Locale (Current)") + ": " +
                    uiController.getMMApplet().
                    getLocale()));
        section.add(new JLabel(getDialogLabel(REQUEST_LOCALE_LABEL,
                    "Applet Locale (Request)") +
                    ": " + uiController.getMMApplet().getParameter("localeHint","-NA-")));
        section.add(Box.createVerticalGlue());
        LOC.add(section);
        LOC.add(Box.createHorizontalGlue());
        panel.add(LOC);
        return panel;
    }

    /**
     * Make the Operating System panel
     *
     * @return the operating system information panel
     */
    private JComponent makeOperatingSystemPanel() {
        Box section;
        JLabel prop1 = null;
        JLabel prop2 = null;
        JLabel prop3 = null;

        Box panel = Box.createVerticalBox();
        Box OS = Box.createHorizontalBox();
        // The leading spaces keep the title text off the border's corner. The cast below holds
        // because createTitledBorder returns a TitledBorder.
        Border border = BorderFactory.createTitledBorder(
                            "  " + getResourceString("gui.dialog.about.os.title",
                                "Operating System"));
        ((TitledBorder) border).setTitleFont(((TitledBorder) border).getTitleFont().deriveFont(Font.BOLD));
        OS.setBorder(border);

        section = Box.createVerticalBox();
        section.add(new JLabel(name + ": " +
                getSystemString("os.name", NA_TEXT)));
        section.add(new JLabel(version + ": " + getSystemString("os.version", NA_TEXT)));
        section.add(new JLabel(architecture + ": " + getSystemString("os.arch", NA_TEXT)));
        OS.add(section);
        OS.add(Box.createHorizontalGlue());
        panel.add(OS);

        return panel;
    }

    //
    // Utility Functions
    //

    /**
     * Gets the resourceString attribute of the AboutUIDialog object
     *
     * @param key the resource bundle key
     * @param defaultString the value used if the key has no resource
     * @return The resourceString value
     */
    private String getResourceString(String key, String defaultString) {
        // A null result from the bundle is treated as a missing key.
        String ret = resources.getString(key);

        if (ret == null) {
            ret = defaultString;
        }

        return ret;
    }

    /**
     * Gets the systemString attribute of the AboutUIDialog object
     *
     * @param key the system property name
     * @param defaultString the value used if the property is missing or not readable
     * @return The systemString value
     */
    private String getSystemString(String key, String defaultString) {
        String ret = null;

        try {
            // System.getProperty can throw SecurityException when a security manager denies
            // access, for example in an applet sandbox. Any exception, or a missing property,
            // yields the default.
            ret = System.getProperty(key);

            if (ret == null) {
                ret = defaultString;
            }
        } catch (Exception e) {
            ret = defaultString;
        }

        return ret;
    }

    /**
     * Gets the dialogLabel attribute of the AboutUIDialog object
     *
     * @param baseKey the label key below the dialog's label resources
     * @param defaultString the value used if the key has no resource
     * @return The dialogLabel value
     */
    private String getDialogLabel(String baseKey, String defaultString) {
        // For example, "version" becomes "gui.dialog.about.label.version".
        String labelKey = RESOURCE_BASE_KEY + ".label." + baseKey;

        return getResourceString(labelKey, defaultString);
    }
}
