/*
 * Holds a TriggerType, a triggerId, an appName, an enabled flag, a locale and two Integer limits,
 * bound by JAXB as a root element in the trigger namespace; it stores values only.
 */
package com.cisco.aesop.rest.model.trigger;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://trigger.model.rest.aesop.cisco.com")
public class Trigger extends ManagedBaseElement {

    /**
     * Null until setType is called.
     */
    private TriggerType type;
    private String triggerId;
    private String appName;
    /**
     * Boolean object: null means never set, which is distinct from false.
     */
    private Boolean enabled;
    /**
     * locale is a free string, not checked against any list.
     */
    private String locale;
    /**
     * maxSessions and idleTimeout are Integer objects, so each can be null; no range is checked
     * here.
     */
    private Integer maxSessions;
    private Integer idleTimeout;

    public TriggerType getType() {
        return type;
    }

    public void setType(TriggerType type) {
        this.type = type;
    }

    public String getTriggerId() {
        return triggerId;
    }

    public void setTriggerId(String triggerId) {
        this.triggerId = triggerId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Integer getMaxSessions() {
        return maxSessions;
    }

    public void setMaxSessions(Integer maxSessions) {
        this.maxSessions = maxSessions;
    }

    public Integer getIdleTimeout() {
        return idleTimeout;
    }

    public void setIdleTimeout(Integer idleTimeout) {
        this.idleTimeout = idleTimeout;
    }
}
