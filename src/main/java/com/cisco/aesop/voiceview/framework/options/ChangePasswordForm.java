/*
 * Struts form bean that carries the new password, its confirmation and the submit type, plus an
 * outFlow code that the change-password phone layer reads to pick where Cancel leads.
 */
package com.cisco.aesop.voiceview.framework.options;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class ChangePasswordForm extends ActionForm {

    /**
     * Starts as an empty string rather than null, so comparisons on it work before any submitType
     * parameter arrives.
     */
    private String submitType = "";
    private String password, confirm ;

    // Reference for where to go next in the flow
    private int outFlow ;
    public static final int OUT_OPTIONSCHANGE = 0 ;
    public static final int OUT_PASSWORDEXPIRED = 1 ;
    public static final int OUT_TUTORIAL = 2 ;

    public ChangePasswordForm() {
        super();
    }

    /**
     * Only the two password fields are cleared; submitType and outFlow keep their values across
     * requests that reuse the bean.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        password = "";
        confirm = "";
    }
    public String getSubmitType() {
        return submitType;
    }

    public void setSubmitType(String s) {
        submitType = s;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String s) {
        password = s;
    }

    public String getConfirm() {
        return confirm;
    }

    public void setConfirm(String s) {
        confirm = s;
    }

    public int getOutFlow() {
        return outFlow;
    }

    public void setOutFlow(int outFlow) {
        this.outFlow = outFlow ;
    }
}
