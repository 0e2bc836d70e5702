package com.cisco.aesop.webapp;

/**
 * One user web application as the web server lists it: name, status (WebappHelper.STATUS_STARTED
 * or STATUS_STOPPED) and its number of sessions.
 */
public class WebappProfile {
    private String name;
    private int status;
    private String sessions;

    public WebappProfile(String name, int status, String sessions) {
        this.name = name;
        this.status = status;
        this.sessions = sessions;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSessions() {
        return sessions;
    }
}
