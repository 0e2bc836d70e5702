/*
 * Struts form bean that carries fax settings between the Config page and ConfigAction.
 * ConfigAction fills it from stored configuration on RECONFIGURE and reads it back on SAVE.
 * Inbound gateways and print numbers travel as comma-joined strings, while inboundGateways keeps
 * the list loaded at initialization for comparison.
 */
package com.cisco.aesop.gui.fax.framework;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form Bean for fax pages.
 * 
 * 
 */

public class FaxForm extends ActionForm {
    // Hidden field
    private String submitType;

    // Fields from the form
    private String inbound;
    /**
     * When this is empty, performSave skips the DNS check but still saves it.
     */
    private String outbound;
    private String defaultFrom;
    /**
     * Alternating site names and numbers. For example, "siteA,100,siteB,200" is saved as the pairs
     * (siteA,100) and (siteB,200).
     */
    private String printNumber;
    /**
     * Index 0 is "" for no table, followed by the table names, parallel to
     * restrictionTablesDisplay.
     */
    private String[] restrictionTablesValues = {};
    private String restrictionTable;
    private String[] restrictionTablesDisplay = {};

    // Inbound gateways list
    private ArrayList inboundGateways;

    /**
     * reset form's values before receiving new request's parameters
     * 
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // No field of this form is cleared here.
        super.reset(mapping, request);
    }

    public String getSubmitType() {
        return submitType;
    }

    public void setSubmitType(String submitType) {
        this.submitType = submitType;
    }

    public String getInbound() {
        return (inbound);
    }

    public void setInbound(String inbound) {
        this.inbound = inbound;
    }

    public String getOutbound() {
        return (outbound);
    }

    public void setOutbound(String outbound) {
        this.outbound = outbound;
    }

    public String getDefaultFrom() {
        return (defaultFrom);
    }

    public void setDefaultFrom(String defaultFrom) {
        this.defaultFrom = defaultFrom;
    }

    public String getPrintNumber() {
        return (printNumber);
    }

    public void setPrintNumber(String printNumber) {
        this.printNumber = printNumber;
    }

    public String[] getRestrictionTablesValues() {
        return restrictionTablesValues;
    }

    public void setRestrictionTablesValues(String[] restrictionTablesValues) {
        this.restrictionTablesValues = restrictionTablesValues;
    }

    public String getRestrictionTable() {
        return restrictionTable;
    }

    public void setRestrictionTable(String restrictionTable) {
        this.restrictionTable = restrictionTable;
    }

    public String[] getRestrictionTablesDisplay() {
        return restrictionTablesDisplay;
    }

    public void setRestrictionTablesDisplay(String[] restrictionTablesDisplay) {
        this.restrictionTablesDisplay = restrictionTablesDisplay;
    }

    /**
     * performSave removes each address still submitted from this list in place, so what remains is
     * deleted as a gateway.
     */
    public ArrayList getInboundGateways() {
        return inboundGateways;
    }

    public void setInboundGateways(ArrayList inboundGateways) {
        this.inboundGateways = inboundGateways;
    }

}
