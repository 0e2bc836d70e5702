package com.cisco.aesop.gui.userwebvm.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.VoiceMailUtilities;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AesopSystemObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action for composing a new voice message
 * 
 */
public class VoicemailComposeMessageAction extends Action {

	private static String PAGE = "Voice Message";
	
	
	@Override
	public ActionForward perform(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {
		HttpSession session = request.getSession();
		VoicemailComposeMessageForm voicemail = (VoicemailComposeMessageForm) form;		
		
	    SessionProperties sp = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
	    AVMDirectory dirs = (AVMDirectory) session.getAttribute("DBConn");
	    AEGroupManipulator gpMan = (AEGroupManipulator)
	            dirs.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_GROUP);
		
		String submitType;
		
		// Get the task type
	    submitType = voicemail.getSubmitType();
	        
		// check that the user has permissions to access this object
		if (!WebVoicemailUtilities.checkPermissions(sp, dirs, voicemail.getId())) {
			response.sendError(javax.servlet.http.HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
			return null;
		}
		
		voicemail.setSubmitType("");
		
		populateForm(sp, voicemail, request, gpMan);		
		
		return mapping.findForward("compose");
		
	}

	/**
     * Populate the voicemail compose message form.
     * 
     * @param sp             SessionProperties
     * @param voicemail      VoicemailComposeMessageForm
     * @param request        HttpServletRequest
     * @param gpMan
     */
    private void populateForm(SessionProperties sp, VoicemailComposeMessageForm voicemail,
            HttpServletRequest request, AEGroupManipulator gpMan) {

		getResources();

        GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE + ": " + "Web Voicemail" + ": Owner: "
                + voicemail.getId());
        
        // get the default max recording length
        // and use it to initialize default max recording length in the form   	
        voicemail.setRecordLength(VoiceMailUtilities.getDefaultRecordingLength());
        
    }
   	
}
