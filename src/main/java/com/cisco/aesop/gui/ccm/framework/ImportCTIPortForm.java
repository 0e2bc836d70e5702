package com.cisco.aesop.gui.ccm.framework;

import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Holder bean for the page.
 * 
 */
public class ImportCTIPortForm extends ObjectListForm {
	
	/** Page the user is on. */
	private String			page = "";

	/** The mode the import runs in. */
	private String			mode = "";
	
	/** The CTI ports imported from the CCM. */
	private ArrayList		ccmports;
	
	/** The original CTI Port string. */
	private String			oldCTIString;
    
    /**
     * Reset the checked rows.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Reset with no values at start.
        setRowsCheck(new String[0]);
    }
    
    /**
     * Reset the form to its default values.
     */
    public void resetForm() {
        // The fields declared in this class (page, mode, ccmports and oldCTIString) are not
        // touched here.
        super.resetForm();
    }
    
    /**
     * Get the page we are on.
     * 
     * @return the page.
     */
    public String getPage() {
    	// "progress" selects the progress page. Any other value, including the initial "", selects
    	// the import page.
    	return page;
    }
    
    /**
     * Set the page we are on.
     * 
     * @param p The page we are on.
     */
    public void setPage(String p) {
    	page = p;
    }
    
    /**
     * Get the mode.
     * 
     * @return the mode.
     */
    public String getMode() {
    	// "IW" takes the connection details from the wizard form in the session. Any other value
    	// uses the stored Call Agent settings.
    	return mode;
    }
    
    /**
     * Set the mode of the wizard
     * 
     * @param m The mode of the wizard.
     */
    public void setMode(String m) {
    	mode = m;
    }
    
    /**
     * Get the CCM Ports
     * 
     * @return the CCM Ports.
     */
    public ArrayList getCcmports() {
    	// null means nothing is imported. Finish fills this list, and COLLAPSE sets it back to
    	// null.
    	return ccmports;
    }
    
    /**
     * The CCM Ports.
     * 
     * @param c The CCM Ports.
     */
    public void setCcmports(ArrayList c) {
    	ccmports = c;
    }
    
    /**
     * Get the Old CTI String
     * 
     * @return the string.
     */
    public String getOldCTIString() {
    	// This holds the comma-joined stored port numbers from the last load. Save compares its
    	// rebuilt string against it.
    	return oldCTIString;
    }
    
    /**
     * The old CTI String
     * 
     * @param s The string.
     */
    public void setOldCTIString(String s) {
    	oldCTIString = s;
    }
}
