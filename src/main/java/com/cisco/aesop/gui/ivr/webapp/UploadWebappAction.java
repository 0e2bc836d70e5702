/*
 * Adapts the shared upload action to VXML web applications. populateForm clears the name and
 * network flag, and checkFile picks the temporary file name and limits the size.
 * getDestinationPath places the upload under /tmp/, and notifyUploadDone deploys the archive from
 * there and removes it. The file name chosen in checkFile is stored on the form and joined to
 * "/tmp/" again at deploy and delete time.
 */
package com.cisco.aesop.gui.ivr.webapp;

import com.cisco.aesop.gui.ivr.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.prompts.UploadFileAction;
import com.cisco.aesop.gui.workflow.prompts.UploadFileFormIntf;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.webapp.WebappHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.upload.FormFile;

public class UploadWebappAction extends UploadFileAction {
	
    private static String PAGE = "IVR > VXML Applications";
	
	protected void populateForm(UploadFileFormIntf frm) {
    	super.populateForm(frm);
    	WebappForm f = (WebappForm)frm;
    	f.setName("");
    	f.setNetworkConnect(false);
	}
	
	protected String getDestinationPath(UploadFileFormIntf frm) {
		return "/tmp/";
	}

	protected boolean checkFile(UploadFileFormIntf frm, HttpServletRequest request) {
    	WebappForm f = (WebappForm)frm;
    	FormFile ff = f.getSourceFile();
    	// The name is the last path component of the entered application name plus the current
    	// milliseconds plus ".war"; for example, "apps/shop" at 12345 becomes "shop12345.war". It
    	// is set before the size check, so rejected uploads get a name too.
    	f.setDestinationFile(new java.io.File(f.getName()).getName() + System.currentTimeMillis() + ".war");

    	// The limit is 1,048,576 bytes, and a file of exactly that size is accepted.
    	if (ff.getFileSize() > 1024 * 1024) {
    		request.setAttribute("feedback", "Source file cannot be more than 1 MB in length.");
    		return false;
    	}
    	
    	return true;
	}
    
	protected void notifyUploadDone(UploadFileFormIntf frm, HttpServletRequest request)
			throws AVMException {
				
    	HttpSession session = request.getSession();
    	WebappForm f = (WebappForm)frm;
    	SessionProperties sessProps = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");

    	Trace.log_str(Trace.ivr_ref, 4, 0, "Webapp uploading now");

    	try {
    		// Deployment receives the application name, the full temporary path and the
    		// network-connect choice.
    		WebappHelper.deployWebapp(f.getName(), "/tmp/" + f.getDestinationFile(), f.getNetworkConnect());
    		GUIAccounting.auditExec(sessProps.getCueAAAInterface(), PAGE + ": Upload: " + f.getDestinationFile());

    	} catch (sysdbException ex) {
    		GUIAccounting.auditExecFail(sessProps.getCueAAAInterface(), PAGE + ": Upload: " + f.getDestinationFile(), ex.getMessage());
    		// The database error is rethrown as an AVMException that carries only its message; the
    		// finally block deletes the temporary archive whether deployment succeeds or fails.
    		throw new AVMException(ex.getMessage());
    	} finally {
    		deleteFile("/tmp/" + f.getDestinationFile());
    	}
	}


    
}
