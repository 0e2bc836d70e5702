/*
 * Metal look and feel with its own ID, name and description that installs the Cisco theme when
 * constructed.
 */
package com.cisco.aesop.mediamaster.ui.laf;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Cisco LookAndFeel.
 */
public class CiscoLookAndFeel extends MetalLookAndFeel
{

    private final static String ID   = "CiscoLAF";
    private final static String NAME = "CiscoLAF";
    private final static String DESC = "Cisco Look And Feel";

    private final static CiscoTheme CISCO_THEME = new CiscoTheme();


    public CiscoLookAndFeel()
    {
        // setCurrentTheme is static, so this changes the theme for Metal-based UI across the JVM,
        // not only for this instance.
        setCurrentTheme(CISCO_THEME);
    }

    public String getID()
    {
        return ID;
    }

    public String getName()
    {
        return NAME;
    }

    public String getDescription()
    {
        return DESC;
    }

}
