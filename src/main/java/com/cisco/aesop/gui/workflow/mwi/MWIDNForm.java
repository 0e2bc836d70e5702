/*
 * Form bean behind the MWI settings page. It carries the four notification flags, the selected and
 * previously selected MWI on/off DNs with their candidate lists, and two SIP counters for display.
 * MWIDNAction fills it on a load and reads it on a save, and jumpTo decides which of the two
 * happens. Struts calls reset before copying request parameters in, which clears the four flags.
 */
package com.cisco.aesop.gui.workflow.mwi;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class MWIDNForm extends ActionForm {
    /**
     * Candidate lists start empty, so the length getters return 0 until a list is set.
     */
    private ArrayList mwiOnDns = new ArrayList();
    private ArrayList mwiOffDns = new ArrayList();
    private String selectedMwiOn;
    private String selectedMwiOff;
    /**
     * "" means the next request loads; "save" makes MWIDNAction store the form instead.
     */
    private String jumpTo = "";
    /**
     * The previous selections are compared with the new ones on save; an equal value is sent as
     * null so that DN is left unchanged.
     */
    private String oldSelectedMwiOn;
    private String oldSelectedMwiOff;

    private int activeSubscriptions;
    /**
     * Kept as text; MWIDNAction stores the decimal form of the loaded integer here.
     */
    private String notifyFailures;
    /**
     * MWIDNAction sets this to false on every load before the workflow observers see the form.
     */
    private boolean showOutcall;        

    // True for enabling SIP Subscribe/notify method; False otherwise
    private boolean mwiSubNotify;    
    // True for enabling SIP Unsolicited Notify method; False otherwise
    private boolean mwiUnsolicited;
    // True for enabling Outcall notification method; False otherwise
    private boolean mwiOutcall;      
    // True to send Rich MWI; False otherwise
    private boolean mwiEnvelope;
    

    /**
     * An unticked HTML checkbox sends no parameter, so clearing the four flags before Struts
     * populates the form lets an unticked box read as false; the other fields keep their values.
     */
    public void reset( ActionMapping mapping, HttpServletRequest request ) {
        this.mwiSubNotify = false;
        this.mwiUnsolicited = false;
        this.mwiOutcall = false;
        this.mwiEnvelope = false;
    }
    
    public ArrayList getMwiOnDns() {
        return mwiOnDns;
    }
    
    public void setMwiOnDns( ArrayList dns ) {
        this.mwiOnDns = dns;
    }
    
    /**
     * Number of candidate DNs for the page, e.g. 3 for a list of three.
     */
    public int getMwiOnDnsLen() {
        return mwiOnDns.size();
    }
    
    /**
     * Same count for the off-DN list.
     */
    public int getMwiOffDnsLen() {
        return mwiOffDns.size();
    }
    
    public ArrayList getMwiOffDns() {
        return mwiOffDns;
    }
    
    public void setMwiOffDns( ArrayList dns ) {
        this.mwiOffDns = dns;
    }
    
    public String getSelectedMwiOn() {
        return selectedMwiOn;
    }
    
    public void setSelectedMwiOn( String dn ) {
        this.selectedMwiOn = dn; 
    }
    
    public String getSelectedMwiOff() {
        return selectedMwiOff;
    }
    
    public void setSelectedMwiOff( String dn ) {
        this.selectedMwiOff = dn; 
    }
    
    public String getJumpTo() {
        return jumpTo;
    }
     
    public void setJumpTo( String jumpTo ) {
        this.jumpTo = jumpTo;
    }

    public String getOldSelectedMwiOn() {
        return oldSelectedMwiOn;
    }
    
    public void setOldSelectedMwiOn( String dn ) {
        this.oldSelectedMwiOn = dn;
    }
    
    public String getOldSelectedMwiOff() {
        return oldSelectedMwiOff;
    }
    
    public void setOldSelectedMwiOff( String dn ) {
        this.oldSelectedMwiOff = dn;
    }

    public int getActiveSubscriptions() 
    {
        return activeSubscriptions;
    }
    
    public void setActiveSubscriptions(int count) 
    {
        activeSubscriptions=count;
    }
    
    public String getNotifyFailures() 
    {
        return notifyFailures;
    }
    
    public void setNotifyFailures(String count)
    {
        notifyFailures = count;
    }

    public boolean getShowOutcall()
    {
    	return showOutcall;
    }
    
    public void setShowOutcall( boolean showOutcall )
    {
    	this.showOutcall = showOutcall;  
    }

    public boolean getMwiSubNotify()
    {
    	return mwiSubNotify;
    }
    
    public void setMwiSubNotify( boolean mwiSubNotify )
    {
    	this.mwiSubNotify = mwiSubNotify;
    }
    
    public boolean getMwiUnsolicited()
    {
    	return mwiUnsolicited;
    }
    
    public void setMwiUnsolicited( boolean mwiUnsolicited )
    {
    	this.mwiUnsolicited = mwiUnsolicited;
    }

    public boolean getMwiOutcall()
    {
    	return mwiOutcall;
    }
    
    public void setMwiOutcall( boolean mwiOutcall )
    {
    	this.mwiOutcall = mwiOutcall;  
    }    
    
    public boolean getMwiEnvelope()
    {
    	return mwiEnvelope;
    }
    
    public void setMwiEnvelope( boolean mwiEnvelope )
    {
    	this.mwiEnvelope = mwiEnvelope;
    }    
}
