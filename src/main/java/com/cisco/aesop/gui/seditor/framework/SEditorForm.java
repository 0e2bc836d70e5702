/*
 * Holds one editor request's input and the script being edited. The actions read submitType,
 * scriptName and data, and store the script tree and the new-script flag for later requests to
 * read.
 */
package com.cisco.aesop.gui.seditor.framework;

import com.cisco.aesop.script2.SEScriptTree;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class SEditorForm extends ActionForm
{
    /** Task to be performed */
    private String submitType;
    /** Text in JSON format received from the JavaScript */
    private String data;
    /**
     * True from NEW until a SAVE succeeds, and set false by EDIT.
     */
    private boolean newscript;
    private SEScriptTree seScript;
    /** script name with extension */
    private String scriptName;

    /**
     * Only submitType and data are cleared, so the script, its name and the new-script flag stay
     * set between requests on the same form instance.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        submitType = "";
        data = "";
    }

    public String getSubmitType()
    {
        return submitType;
    }

    public void setSubmitType(String submitType)
    {
        this.submitType = submitType;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public boolean getNewscript()
    {
        return newscript;
    }

    public void setNewscript(boolean newscript)
    {
        this.newscript = newscript;
    }

    public SEScriptTree getSeScript()
    {
        return seScript;
    }

    public void setSeScript(SEScriptTree seScript)
    {
        this.seScript = seScript;
    }

    public String getScriptName()
    {
        return scriptName;
    }

    public void setScriptName(String scriptName)
    {
        this.scriptName = scriptName;
    }
}
