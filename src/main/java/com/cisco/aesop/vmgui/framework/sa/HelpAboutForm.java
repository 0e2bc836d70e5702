/*
 * Holds the help/about page data: language names and label/value string pairs, each null until
 * HelpAbout sets it.
 */
package com.cisco.aesop.vmgui.framework.sa;

import java.util.ArrayList;

/**
 * This class implements Struts ActionForm associated with the help/about page.
 */
public class HelpAboutForm extends ObjectListForm {
    private ArrayList<String> languages;
    private ArrayList<String[]> hardwareProperties;

    public ArrayList getLanguages() {
        return languages;
    }

    /**
     * Returns 0 when HelpAbout skipped setting the list, as for unauthorized users.
     */
    public int getLanguagesCount() {
        return languages == null ? 0 : languages.size();
    }

    public void setLanguages(ArrayList<String> languages) {
        this.languages = languages;
    }

    public ArrayList<String[]> getHardwareProperties() {
        return hardwareProperties;
    }

    public void setHardwareProperties(ArrayList<String[]> hardwareProperties) {
        this.hardwareProperties = hardwareProperties;
    }
}
