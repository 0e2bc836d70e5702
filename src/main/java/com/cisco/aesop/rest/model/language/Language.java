/*
 * Holds locale, language and country strings, bound by JAXB as a root element in the language
 * namespace.
 */
package com.cisco.aesop.rest.model.language;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://language.model.rest.aesop.cisco.com")
public class Language extends ManagedBaseElement {

    /**
     * The three strings are set separately and each may stay null; nothing here checks that locale
     * agrees with language and country.
     */
    private String locale;
    private String language;
    private String country;

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
