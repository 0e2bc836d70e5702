/*
 * Form bean shared by the listing pages. It holds the checked names, the loaded script and prompt
 * lists, the selected language, the delete-warning state, a table message and the system-script
 * toggle. PromptListAction reads jumpTo and checkboxSelection to decide what to do and then
 * refills the prompt list. The language lists are fetched from AVMLicense on every call rather
 * than stored.
 */
package com.cisco.aesop.gui.workflow.prompts;

import com.cisco.aesop.vmgui.common.AVMLicense;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

public class ListForm extends ActionForm {
    private String jumpTo;
    /**
     * Starts as an empty array, so an action that reads it before any submission gets zero names.
     */
    private String[] checkboxSelection;
    private ArrayList scripts;
    private ArrayList prompts;
    private String selectedLanguage;
    /**
     * Both delete-warning flags start false in the constructor.
     */
    private boolean deleteWarningShown;
    private boolean deleteWarningResult;
    private String tableMessage;
    private boolean showSystemScripts;
    private String systemScriptsLink;
    
    public ListForm() {
        super();
        checkboxSelection = new String[0];
        deleteWarningShown = false;
        deleteWarningResult = false;
        showSystemScripts = false;
    }
    
    public String getJumpTo() {
        return jumpTo;
    }

    public void setJumpTo(String jumpTo) {
        this.jumpTo = jumpTo;
    }

    public String[] getCheckboxSelection() {
        return checkboxSelection;
    }

    public void setCheckboxSelection(String[] checkboxSelection) {
        this.checkboxSelection = checkboxSelection;
    }
    
    public ArrayList getScripts() {
        return scripts;
    }
    
    public void setScripts( ArrayList scripts ) {
        this.scripts = scripts;
    }
    
    public ArrayList getPrompts() {
        return prompts;
    }
    
    public void setPrompts( ArrayList prompts ) {
        this.prompts = prompts;
    }
    
    /**
     * A list that has not been loaded counts as 0 rather than failing.
     */
    public int getNoOfScripts() {
        if( this.scripts != null ) {
            return this.scripts.size();
        }
        return 0;
    }
    
    /**
     * Same null-safe count for prompts.
     */
    public int getNoOfPrompts() {
        if( this.prompts != null ) {
            return this.prompts.size();
        }
        return 0;
    }
    
    public String getSelectedLanguage() {
        return selectedLanguage;
    }
    
    public void setSelectedLanguage( String lang ) {
        this.selectedLanguage = lang;
    }
    
    /**
     * Both language getters make the same AVMLicense call, differing only in the flag: true for
     * the display list, false for the values.
     */
    public ArrayList getLanguageDisplay() {
        return AVMLicense.getTUILanguages(true);
    }
    
    public ArrayList getLanguageValues() {
        return AVMLicense.getTUILanguages(false);
    }

    public boolean getDeleteWarningShown() {
        return deleteWarningShown;
    }
    
    public void setDeleteWarningShown( boolean val ) {
        deleteWarningShown = val;
    }

    public boolean getDeleteWarningResult() {
        return deleteWarningResult;
    }
    
    public void setDeleteWarningResult( boolean val ) {
        deleteWarningResult = val;
    }
    
    public String getTableMessage() {
        return tableMessage;
    }
    
    public void setTableMessage( String val ) {
        tableMessage = val;
    }
    
    public boolean getShowSystemScripts() {
        return showSystemScripts;
    }
    
    public void setShowSystemScripts( boolean val ) {
        showSystemScripts = val;
    }    

    public String getSystemScriptsLink() {
        return systemScriptsLink;
    }
    
    public void setSystemScriptsLink( String lnk ) {
        systemScriptsLink = lnk;
    }    
}
