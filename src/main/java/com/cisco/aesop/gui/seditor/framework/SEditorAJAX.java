/*
 * Serves the editor page's asynchronous requests. perform checks the script.modify permission,
 * reads the submit type from the form and hands off to one handler, which writes a JSON body
 * straight to the response. LOAD writes the script held on the form, which SEditorAction put
 * there. SAVE parses the posted JSON into a script, stores it on the form and sends it to the
 * remote workflow engine. The list and existence handlers read their data through SEditorHelper,
 * and perform returns null because every handler has already written its own output.
 */
package com.cisco.aesop.gui.seditor.framework;

import com.cisco.aesop.gui.seditor.SEditorHelper;
import com.cisco.aesop.gui.seditor.Trace;
import com.cisco.aesop.gui.seditor.json.JSONCompiler;
import com.cisco.aesop.gui.seditor.json.SEMessageJSON;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.script2.SEScriptTree;
import com.cisco.aesop.wfee.RemoteSubsystemEE;
import com.cisco.aesop.wfee.WFEEException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.rmi.NotBoundException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SEditorAJAX extends Action
{

    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                 HttpServletResponse response) throws IOException, ServletException
    {
        /** Retrieve the user data from the session */
        HttpSession session = request.getSession();
        SessionProperties props = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        SEditorForm seform = (SEditorForm) form;
        String submitType = seform.getSubmitType();

        // Users without script.modify get a 401 and no handler runs; the submit type is not even
        // logged.
        if (!props.getCueAAAInterface().isAuthorized("script.modify")) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }
        Trace.log_str(Trace.seditor_ref, Trace.A_SEDITOR_TASK, 0, "submitType: " + submitType);

        /** Clear state before processing action type */
        seform.setSubmitType("");

        // Matching is case-sensitive, and an unknown type falls through with nothing written,
        // which leaves an empty response body.
        if (submitType.equals("LOAD")) {
            performLoad(seform, response);
        }
        else if (submitType.equals("SAVE")) {
            performSave(seform, props, response);
        }
        else if (submitType.equals("PROMPTLIST")) {
            performPromptList(seform, response);
        }
        else if (submitType.equals("SCHEDULELIST")) {
            performScheduleList(seform, response);
        }
        else if (submitType.equals("SCRIPTEXIST")) {
            performScriptExist(seform, response);
        }

        // Null tells Struts the response is complete, since each handler has already written its
        // JSON.
        return null;
    } //perform()

    /**
     * This action simply outputs the script tree in JSON form as the response
     */
    public void performLoad(SEditorForm form, HttpServletResponse response) throws IOException, ServletException
    {
        PrintWriter out = new PrintWriter(response.getOutputStream());
        SEScriptTree scriptTree = form.getSeScript();

        try {
            // A null script means none was stored on the form, for example when an EDIT load in
            // SEditorAction failed after clearing it. In that case the client gets a message
            // object with status 0 instead of a script.
            if (null == scriptTree) {
                SEMessageJSON jsoncmp = new SEMessageJSON();
                jsoncmp.writeJSONFormat(out, 0,
                                        "Error: Script was not created by Editor Express");
            }
            else {
                JSONCompiler jsoncmp = new JSONCompiler();
                jsoncmp.writeJSONFormat(scriptTree, out);
            }
        }
        catch (JSONException e) {
            // JSON write errors are only traced, and no error status is sent to the client.
            Trace.log_str(Trace.seditor_ref, Trace.A_SEDITOR_TASK, 0,
                          "JSONException: " + e.getMessage());
        }

    } // performLoad()

    /**
     * Calls the WFEE to save the script
     */
    private void performSave(SEditorForm form, SessionProperties props, HttpServletResponse response) throws IOException
    {
        MessageResources msgRes = getResources();
        JSONCompiler jSONCompiler = new JSONCompiler();
        SEMessageJSON jSONresult = new SEMessageJSON();
        try {
            SEScriptTree scriptTree;
            try {
                // The parsed tree replaces whatever script the form held before, so a later LOAD
                // returns what was posted even if the remote save below fails.
                scriptTree = jSONCompiler.readJSONFormat(form.getData());
                form.setSeScript(scriptTree);
            }
            catch (JSONException e) {
                Trace.log_str(Trace.seditor_ref, Trace.A_SEDITOR_TASK, 0,
                              "JSONException: " + e.getMessage());
                // A parse failure sends status -1 with the localized save-failed text plus the
                // parser message, and nothing is sent to the engine.
                jSONresult.writeJSONFormat(new PrintWriter(response.getOutputStream()),
                                           -1,
                                           msgRes.getMessage("seditor.save.failed") + " " + e.getMessage());
                return;
            }

            RemoteSubsystemEE subsystem;
            try {
                // SEditorHelper looks up the stub once and caches it, and the audit entry is
                // written only after saveScript returns without throwing.
                subsystem = SEditorHelper.getSubsystemEEInstance();
                subsystem.saveScript(form.getSeScript());
                GUIAccounting.auditExec(props.getCueAAAInterface(),
                                        "System > Scripts: Upload: " + form.getSeScript().getName());
            }
            catch (NotBoundException e) {
                Trace.log_str(Trace.seditor_ref, Trace.A_SEDITOR_TASK, 0,
                              "NotBoundException: " + e.getMessage());
                jSONresult.writeJSONFormat(new PrintWriter(new OutputStreamWriter(response.getOutputStream())),
                                           -1,
                                           msgRes.getMessage("seditor.save.internal.errors") + " " + e.getMessage());
                return;
            }
            catch (WFEEException e) {
                String errorMsg;
                // A rejected save is audited as a failure before the client message is chosen.
                GUIAccounting.auditExecFail(props.getCueAAAInterface(), "System > Scripts: Upload: " + form.getSeScript().getName(),
                                            e.getMessage() );
                Trace.log_str(Trace.seditor_ref, Trace.A_SEDITOR_TASK, 0,
                              "WFEEException: " + e.getErrorCode() + " " + e.getMessage());
                // Engine error 1012 maps to the too-big message and 1013 to the script-limit
                // message; any other code gets the generic internal-error text with the exception
                // message appended.
                switch (e.getErrorCode()) {
                case 1012:
                    errorMsg = msgRes.getMessage("seditor.save.too.big");
                    break;
                case 1013:
                    errorMsg = msgRes.getMessage("seditor.save.script.limit");
                    break;
                default:
                    errorMsg = msgRes.getMessage("seditor.save.internal.errors") + " " + e.getMessage();
                }
                jSONresult.writeJSONFormat(new PrintWriter(response.getOutputStream()),
                                           -1,
                                           errorMsg);
                return;
            }

            // Only a successful save clears the new-script flag and sends status 1.
            form.setNewscript(false);
            jSONresult.writeJSONFormat(new PrintWriter(response.getOutputStream()),
                                       1,
                                       msgRes.getMessage("operation.save.success"));

        }
        catch (JSONException e) {
            // This outer catch only sees failures from writing a status message, and those are
            // only traced.
            Trace.log_str(Trace.seditor_ref, Trace.A_SEDITOR_TASK, 0,
                          "JSONException: " + e.getMessage());
        }

    } // performSave()

    /** Retrieves the list of prompts installed and outputs a JSON array */
    public void performPromptList(SEditorForm form, HttpServletResponse response) throws IOException, ServletException
    {
        // The prompt set merges the names from the prompt directory of every language that
        // AVMLicense.getTUILanguages returns, so a prompt present in several languages appears
        // once. The array order follows the HashSet and is not sorted.
        JSONArray jsonArr = new JSONArray(SEditorHelper.getPromptList());
        PrintWriter out = new PrintWriter(response.getOutputStream());
        try {
            jsonArr.write(out);
        }
        catch (JSONException e) {
            Trace.log_str(Trace.seditor_ref, Trace.A_SEDITOR_TASK, 0,
                          "JSONException: " + e.getMessage());
        }
        // The writer wraps the raw output stream in a buffer, so without this flush the JSON may
        // never reach the client.
        out.flush();
    } // performPromptList()

    /** Retrieves the schedule list and outputs a json array */
    public void performScheduleList(SEditorForm form, HttpServletResponse response) throws IOException, ServletException
    {
        JSONArray jsonArr = new JSONArray();
        // If the schedule directory cannot be read, the helper returns an empty array and the
        // client gets [].
        String[] schedules = SEditorHelper.getScheduleList();
        PrintWriter out = new PrintWriter(response.getOutputStream());

        for (int i = 0; i < schedules.length; i++) {
            jsonArr.put(schedules[i]);
        }
        try {
            jsonArr.write(out);
        }
        catch (JSONException e) {
            Trace.log_str(Trace.seditor_ref, Trace.A_SEDITOR_TASK, 0,
                          "JSONException: " + e.getMessage());
        }
        out.flush();
    } // performScheduleList()

    /** Checks if the script exists and outputs a json object */
    public void performScriptExist(SEditorForm form, HttpServletResponse response) throws IOException, ServletException
    {
        JSONObject object = new JSONObject();
        PrintWriter out = new PrintWriter(response.getOutputStream());

        try {
            // Both checks use the name as sent, including its extension, under the active script
            // directory. system is true only when the script's aeAccess attribute reads 0, and
            // false when that attribute cannot be read, so a missing script reports false for
            // both.
            object.put("exists", SEditorHelper.isScript(form.getScriptName()));
            object.put("system", SEditorHelper.isSystemScript(form.getScriptName()));
            object.write(out);
        }
        catch (JSONException e) {
            Trace.log_str(Trace.seditor_ref, Trace.A_SEDITOR_TASK, 0,
                          "JSONException: " + e.getMessage());
        }
        out.flush();

    } // performScriptExist()

} // class SEditorAJAX
