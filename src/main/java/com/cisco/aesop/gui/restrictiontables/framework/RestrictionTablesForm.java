/*
 * Holds the state shared by the restriction tables actions and pages: submit type, selected table,
 * min and max digits with copies of the last saved values, the call pattern beans shown on screen,
 * and the submitted pattern and allowed lists. Those lists arrive as colon-separated strings and
 * are split into ArrayLists that ConfigAction reads in parallel by index. reset clears only
 * patternsChanged; the other fields are set by request parameters and the actions.
 */
package com.cisco.aesop.gui.restrictiontables.framework;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class RestrictionTablesForm extends ActionForm 
{
    private String m_submitType = "";
    private String m_restrictionTableName = "";
    private int m_minDigit = 0;
    /**
     * The old min and max mirror what the backend last held or accepted; performSave sends a value
     * only when it differs from its old copy.
     */
    private int m_oldMinDigit = 0;
    private int m_maxDigit = 0;
    private int m_oldMaxDigit = 0;
    /**
     * ConfigAction fills this list with CallPatternBeans; as a raw list, its entries are cast
     * where they are used.
     */
    private ArrayList m_callPatternBeans = new ArrayList();
    private ArrayList m_finalCallPatterns = new ArrayList();
    private ArrayList m_finalAllowed = new ArrayList();

    private String[] tableNames;

    private String addName;

    private boolean patternsChanged;

    private String callPattern;
    private int allowed;

    /**
     * Runs before each request's parameters are applied, so patternsChanged is true only when that
     * request submits it.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        patternsChanged = false;
    }

    public String getSubmitType() {
        return m_submitType;
    }

    public void setSubmitType(String submitType) {
        m_submitType = submitType;
    }

    public String getRestrictionTableName() {
        return m_restrictionTableName;
    }

    public void setRestrictionTableName(String restrictionTableName) {
        m_restrictionTableName = restrictionTableName;
    }

    public int getMinDigit() {
        return m_minDigit;
    }

    public void setMinDigit(int minDigit) {
        m_minDigit = minDigit;
    }

    public int getOldMinDigit() {
        return m_oldMinDigit;
    }

    public void setOldMinDigit(int oldMinDigit) {
        m_oldMinDigit = oldMinDigit;
    }

    public int getMaxDigit() {
        return m_maxDigit;
    }

    public void setMaxDigit(int maxDigit) {
        m_maxDigit = maxDigit;
    }

    public int getOldMaxDigit() {
        return m_oldMaxDigit;
    }

    public void setOldMaxDigit(int oldMaxDigit) {
        m_oldMaxDigit = oldMaxDigit;
    }

    public ArrayList getCallPatternBeans() {
        return m_callPatternBeans;
    }

    public void setCallPatternBeans(ArrayList callPatterns) {
        m_callPatternBeans = callPatterns;
    }

    public String getFinalCallPatterns() {
        // Returns the list's toString form, such as "[911, 1800]", not the colon-joined string
        // that was submitted.
        return m_finalCallPatterns.toString();
    }

    public ArrayList getFinalCallPatternsArrayList() {
        return m_finalCallPatterns;
    }

    public void setFinalCallPatterns(String finalCallPatterns) {
        // split drops trailing empty strings, so "911::" yields ["911"], "a::b" yields ["a", "",
        // "b"], and "" yields one empty entry.
        String[] patternArray = finalCallPatterns.split(":");

        // A new list replaces the old one instead of clearing it, so a list obtained earlier from
        // getFinalCallPatternsArrayList keeps its old entries.
        m_finalCallPatterns = new ArrayList();
        for (int i = 0; i < patternArray.length; i++) {
            m_finalCallPatterns.add(patternArray[i]);
        }
    }

    public String getFinalAllowed() {
        return m_finalAllowed.toString();
    }

    public ArrayList getFinalAllowedArrayList() {
        return m_finalAllowed;
    }

    public void setFinalAllowed(String finalAllowed) {
        String[] allowedArray = finalAllowed.split(":");

        m_finalAllowed = new ArrayList();
        for (int i = 0; i < allowedArray.length; i++) {
            m_finalAllowed.add(allowedArray[i]);
        }
    }

    public String[] getTableNames() {
        return tableNames;
    }

    public void setTableNames(String[] tableNames) {
        this.tableNames = tableNames;
    }

    public int getTableCount() {
        // Zero until setTableNames has been given a non-null array.
        return (tableNames == null) ? 0 : tableNames.length;
    }

    public String getAddName() {
        return addName;
    }

    public void setAddName(String addName) {
        this.addName = addName;
    }

    public boolean getPatternsChanged() {
        return patternsChanged;
    }

    public void setPatternsChanged(boolean patternsChanged) {
        this.patternsChanged = patternsChanged;
    }

    public String getCallPattern() {
        return callPattern;
    }

    public void setCallPattern(String callPattern) {
        this.callPattern = callPattern;
    }

    public int getAllowed() {
        return allowed;
    }

    public void setAllowed(int allowed) {
        this.allowed = allowed;
    }

}
