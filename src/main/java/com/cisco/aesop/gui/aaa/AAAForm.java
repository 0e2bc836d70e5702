/*
 * Holds the values behind the Config AAA pages as a Struts form bean: accounting general settings,
 * two accounting servers with secrets and confirmation copies, two authentication servers with
 * their own settings, and the list of accounting events. Struts fills it through the setters from
 * request parameters and the pages read it through the getters. AccountingAction loads the
 * accounting fields from sysdb on a RECONFIGURE request and writes them back on SAVE. The submit
 * type and the checked rows (getSubmitType, getRowsCheck, setRowsCheck) come from ObjectListForm.
 */
package com.cisco.aesop.gui.aaa;

import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * This is dummy form for all pages in Config - AAA
 */

public class AAAForm extends ObjectListForm {

    // accounting server 1 and general accounting settings
    private String acctHostname1;
    /**
     * Ports, retries and timeout are plain ints, so an unset value reads as 0.
     */
    private int acctPort1;
    /**
     * After a load this holds AVMUtil.getPasswordCharacters() when server 1 has a hostname, or ""
     * when it has none; the stored secret itself is never loaded into the form.
     */
    private String acctSecret1;
    private int acctRetries;
    private int acctTimeout;
    /**
     * Stored in sysdb as the int 1 for true and 0 for false.
     */
    private boolean acctEnable;

    // authentication settings
    private String authHostname1;
    private int authPort1;
    private int authRetries;
    private int authTimeout;
    private String authSecret1;
    private String authHostname2;
    private int authPort2;
    private String authSecret2;
    private boolean authMerge;
    private String authOrder;
    private boolean authEnable1;
    private boolean authEnable2;
    /**
     * Filled with the same value as authSecret1 when loaded, so the page starts with the two
     * fields equal.
     */
    private String authConfirmSecret1;
    private String authConfirmSecret2;

    // accounting server 2, confirmations and events
    private String acctHostname2;
    private int acctPort2;
    private String acctSecret2;
    private String acctConfirmSecret2;
    /**
     * Set to the same value as acctSecret1 on load and after a save that writes a new secret.
     */
    private String acctConfirmSecret1;
    /**
     * Raw list of AcctEvent objects, set on RECONFIGURE from AAASubsystem.getAccountingEvents and
     * read back on SAVE to compare each event with the checked rows.
     */
    private ArrayList acctEvents;

    public AAAForm()
    {
    }

    /**
     * Runs before Struts copies request parameters into the form. Checkbox fields are left out of
     * the request when unchecked, so these four flags are cleared here; without this an unchecked
     * box would keep its old true value.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        // Lets ObjectListForm clear its own state first.
        super.reset(mapping, request);
        acctEnable = false;
        authMerge = false;
        authEnable1 = false;
        authEnable2 = false;
    }

    // accounting page getters and setters
    public String getAcctHostname1()
    {
        return acctHostname1;
    }
    public void setAcctHostname1(String ac1)
    {
        acctHostname1 = ac1;
    }
    public int getAcctPort1()
    {
        return acctPort1;
    }
    public void setAcctPort1(int acctp)
    {
        acctPort1 = acctp;
    }
    public String getAcctSecret1()
    {
        return acctSecret1;
    }
    public void setAcctSecret1(String acs)
    {
        acctSecret1 = acs;
    }
    public int getAcctRetries()
    {
        return acctRetries;
    }
    public void setAcctRetries(int acres)
    {
        acctRetries = acres;
    }
    public int getAcctTimeout()
    {
        return acctTimeout;
    }
    public void setAcctTimeout(int acTil)
    {
        acctTimeout = acTil;
    }
    /**
     * Named with a get prefix, unlike the authentication flags that use is; the pages' property
     * name is acctEnable either way.
     */
    public boolean getAcctEnable()
    {
        return acctEnable;
    }
    public void setAcctEnable(boolean ae)
    {
        acctEnable = ae;
    }

    // authentication getters and setters
    public String getAuthHostname1()
    {
        return authHostname1;
    }
    public void setAuthHostname1(String ah1)
    {
        authHostname1 = ah1;
    }
    public int getAuthPort1()
    {
        return authPort1;
    }
    public void setAuthPort1(int ap1)
    {
        authPort1 = ap1;
    }
    public int getAuthRetries()
    {
        return authRetries;
    }
    public void setAuthRetries(int ares)
    {
        authRetries = ares;
    }
    public int getAuthTimeout()
    {
        return authTimeout;
    }
    public void setAuthTimeout(int atime)
    {
        authTimeout = atime;
    }
    public String getAuthSecret1()
    {
        return authSecret1;
    }
    public void setAuthSecret1(String as1)
    {
        authSecret1 = as1;
    }
    public String getAuthHostname2()
    {
        return authHostname2;
    }
    public void setAuthHostname2(String ah2)
    {
        authHostname2 = ah2;
    }
    public int getAuthPort2()
    {
        return authPort2;
    }
    public void setAuthPort2(int ap2)
    {
        authPort2 = ap2;
    }
    public String getAuthSecret2()
    {
        return authSecret2;
    }
    public void setAuthSecret2(String as2)
    {
        authSecret2 = as2;
    }
    public boolean getAuthMerge()
    {
        return authMerge;
    }
    public void setAuthMerge(boolean aM)
    {
        authMerge = aM;
    }
    public String getAuthOrder()
    {
        return authOrder;
    }
    public void setAuthOrder(String au)
    {
        authOrder = au;
    }
    /**
     * Boolean getter with the is prefix, which JavaBean introspection accepts for a boolean
     * property.
     */
    public boolean isAuthEnable1()
    {
        return authEnable1;
    }
    public void setAuthEnable1(boolean ae1)
    {
        authEnable1 = ae1;
    }
    public boolean isAuthEnable2()
    {
        return authEnable2;
    }
    public void setAuthEnable2(boolean ae2)
    {
        authEnable2 = ae2;
    }
    public String getAuthConfirmSecret1()
    {
        return authConfirmSecret1;
    }
    public void setAuthConfirmSecret1(String acs1)
    {
        authConfirmSecret1 = acs1;
    }
    public String getAuthConfirmSecret2()
    {
        return authConfirmSecret2;
    }
    public void setAuthConfirmSecret2(String acs2)
    {
        authConfirmSecret2 = acs2;
    }

    public String getAcctHostname2()
    {
        return acctHostname2;
    }
    public void setAcctHostname2(String ac2)
    {
        acctHostname2 = ac2;
    }
    public int getAcctPort2()
    {
        return acctPort2;
    }
    public void setAcctPort2(int acp2)
    {
        acctPort2 = acp2;
    }
    public String getAcctSecret2()
    {
        return acctSecret2;
    }
    public void setAcctSecret2(String as2)
    {
        acctSecret2 = as2;
    }
    public String getAcctConfirmSecret2()
    {
        return acctConfirmSecret2;
    }
    /**
     * Only stores the value; comparing it with acctSecret2 is left to whatever reads the form.
     */
    public void setAcctConfirmSecret2(String as2)
    {
        acctConfirmSecret2 = as2;
    }
    public String getAcctConfirmSecret1()
    {
        return acctConfirmSecret1;
    }
    public void setAcctConfirmSecret1(String as1)
    {
        acctConfirmSecret1 = as1;
    }
    /**
     * Returns the stored list itself, so AccountingAction's updates to an event's enabled flag
     * during a save change the list the form holds.
     */
    public ArrayList getAcctEvents()
    {
        return acctEvents;
    }
    /**
     * Keeps the reference it is given rather than a copy.
     */
    public void setAcctEvents(ArrayList ev)
    {
        acctEvents = ev;
    }
}
