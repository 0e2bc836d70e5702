/*
 * Form bean used by both VoiceView actions. It carries the settings values, the flag for showing
 * the fallback field and the sessions status message. The list rows, checked names and submit type
 * come from ObjectListForm.
 */
package com.cisco.aesop.gui.voiceview;

import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class SettingsForm extends ObjectListForm {
	private String fallbackURL;

	private int idletime;
    
    private boolean enable;
    
    /**
     * Display-only flag set from the application mode. It is never written to sysdb.
     */
    private boolean showFallback;
    
    private String statusMessage;

	/**
	 * Only enable is reset because an unchecked checkbox is not submitted. Without this, an
	 * unchecked box would keep an earlier true value.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		enable = false;
	}
	
    public String getFallbackURL() {
        return fallbackURL;
    }

    public void setFallbackURL(String fallbackURL) {
        this.fallbackURL = fallbackURL;
    }

    public int getIdletime() {
        return idletime;
    }

    public void setIdletime(int idletime) {
        this.idletime = idletime;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
       
    public boolean getShowFallback() {
        return showFallback;
    }

    public void setShowFallback(boolean showFallback) {
        this.showFallback = showFallback;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
