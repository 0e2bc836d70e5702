/*
 * Describes a script by name, ScriptType, size, two date strings and a system flag, bound by JAXB
 * as a root element in the script namespace; the class only stores these values.
 */
package com.cisco.aesop.rest.model.script;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://script.model.rest.aesop.cisco.com")
public class Script extends ManagedBaseElement {

    private String scriptName;
    private ScriptType scriptType;
    /**
     * size is an Integer, so it is null when unknown rather than 0.
     */
    private Integer size;
    /**
     * The dates are plain strings kept as given; nothing here parses, checks or orders them.
     */
    private String creationDate;
    private String lastModifyDate;
    /**
     * The getter is named getIsSystem, so the bean property name is isSystem; being a Boolean it
     * is null until set.
     */
    private Boolean isSystem;

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    public ScriptType getScriptType() {
        return scriptType;
    }

    public void setScriptType(ScriptType scriptType) {
        this.scriptType = scriptType;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getLastModifyDate() {
        return lastModifyDate;
    }

    public void setLastModifyDate(String lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }

    public Boolean getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(Boolean isSystem) {
        this.isSystem = isSystem;
    }
}
