/*
 * Struts form bean for the e-mail page, holding the requested action and the default sender
 * address. EmailConfigAction reads and clears submitType and copies defaultFrom to and from the
 * stored setting.
 */
package com.cisco.aesop.gui.ivr.email;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class EmailForm extends ActionForm {

    private String submitType;
   
    private String defaultFrom;
    
    /**
     * Only delegates to the base reset, so submitType and defaultFrom keep whatever values they
     * already had.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
    }

    public EmailForm() {
    }

 
    public String getSubmitType() {
        return submitType;
    }


    public void setSubmitType(String submitType) {
        this.submitType = submitType;
    }

    public String getDefaultFrom() {
        return defaultFrom;
    }


    public void setDefaultFrom(String defaultFrom) {
        this.defaultFrom = defaultFrom;
    }


}
