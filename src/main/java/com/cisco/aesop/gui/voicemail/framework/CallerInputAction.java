package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;
import com.cisco.aesop.gui.voicemail.Trace;
import com.cisco.aesop.gui.voicemail.VoiceMailUtilities;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AesopSystemObject;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflow;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowEffective;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowException;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowMailbox;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Action page for the Caller Input Page
 */
public class CallerInputAction extends Action {

    /**
     * Prefix for every audit entry this page writes. It reads the same as the prefix used by
     * GreetingListAction.
     */
    private static String PAGE = "Voice Mail > Mailboxes > Edit";
    
    /**
     * This is the main entry point for the class.
     * 
     * @param mapping Used for struts magic
     * @param form Used for struts magic. 
     * @param request Used for struts magic
     * @param response Used for struts magic
     * @return Used for struts magic
     * @throws ServletException 
     */
    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
                                      throws IOException, ServletException

    {
        //Variable declarations
        HttpSession session = request.getSession();
        CallerInputForm ciForm = (CallerInputForm)form;
        SessionProperties sessionObject = null;
        AVMDirectory directory = null;
        AEGroupManipulator gMan = null;
        String submitType="";
        
        //Fill the above variables
        sessionObject = (SessionProperties)session.getAttribute(
                            "com.cisco.aesop.gui.subsystem.SessionProperties");
        directory = (AVMDirectory) session.getAttribute("DBConn");
        gMan = (AEGroupManipulator)directory.getSysConnection().
                getObjectManipulator(AesopSystemObject.OBJ_GROUP);
        
        submitType = ciForm.getSubmitType();
        
        // Permission is checked before the form is touched. On refusal a 401 is sent and null is
        // returned, so Struts does no forward and nothing is read or saved.
        if (!GreetingListAction.checkPermissions(
                sessionObject, directory, ciForm.getId())){
            response.sendError(
                HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }
        
        // The command was already copied into submitType. Clearing the field means a later submit
        // must set the command again. Any value other than SAVE or RECONFIGURE just redisplays the
        // page with whatever the form already holds.
        ciForm.setSubmitType("");
        
        /*
         * Small state machine, 
         * determine where to next process from the value in submit type.
         */
        if ("SAVE".equals(submitType)){
                // Save relies on the rows and CallerCallflowMailbox that an earlier RECONFIGURE
                // left in the form. It does not reload them.
                performSave(ciForm, request, sessionObject);
        }else if ("RECONFIGURE".equals(submitType)){
            populateForm(sessionObject, (CallerInputForm)form, request, gMan);
        }
        
        return(mapping.findForward("page"));
    }
    
    /**
     * Populates the CallerInputForm for display when the page is
     * hit for a reconfig.  At this point, the form contains the 
     * id of the mailbox or group to configure.
     * 
     * @param SessionProperties Session information 
     * @param CallerInputForm A struts action form
     * @param HttpServletRequest A struts request object
     * @param gMan A group manipulator
     */
    private void populateForm(SessionProperties sessionObject,
                              CallerInputForm ciForm,
                              HttpServletRequest request,
                              AEGroupManipulator gMan){
        //Variable declarations
        CallerCallflowEffective callflow = null;
        char key='0';
        MessageResources res = null; 
        ArrayList displayKeys = null;
        ArrayList selectedRows = null;
        CallerCallflowMailbox ccm = null;
        CallerInputRow row = null;
        
        //Obtain the message resources
        res = getResources();
        
        GUIAccounting.auditExec(sessionObject.getCueAAAInterface(), 
                PAGE + ": Caller Input" + ": Owner: " + ciForm.getId());
        
        //Get the appropriate tab list 
        if (request.getContextPath().equalsIgnoreCase("/admin")){
            // Only the "/admin" and "/user" context paths set a tab list. Any other context leaves
            // the previous tab list in place.
            ciForm.setEditTabList(VoiceMailUtilities.getMailboxProfileTabList(
                    ciForm.getId()));
         }else if (request.getContextPath().equalsIgnoreCase("/user")){
             ciForm.setEditTabList(VoiceMailUtilities.getGDMTabList(
                    "/voicemail/CallerInput.do?submitType=RECONFIGURE&id=", 
                    sessionObject.getUsername(), gMan.getChildOfGDMs(
                            sessionObject.getUsername(), true, true)));
         }
        
        //Set up the mailbox id
        ciForm.setMailboxId(AEMailboxManipulator.getMailboxId(ciForm.getId()));
        
        //Create the listings for the available actions
        displayKeys = new ArrayList();
        // Seven labels, read from keys voicemail.ci.action.1 to voicemail.ci.action.7, in that
        // order.
        for (int i = 1; 
             i <= 7; 
             i++){
            displayKeys.add(
                    res.getMessage("voicemail.ci.action." + i));
        }
        ciForm.setActionsDisplay(displayKeys);
        
        //Get the caller input data from the mailbox
        selectedRows = new ArrayList();
        ccm = new CallerCallflowMailbox(ciForm.getMailboxId());
        callflow = new CallerCallflowEffective(ccm); 
        try{
            //Retrieve the caller input information
            ciForm.setSelectedRows(selectedRows);
            ciForm.setCallerCallflowMailbox(ccm);
            // The effective callflow wraps ccm, so ccm must be read before any getCallflowAction
            // call.
            ccm.readObject();
            
            for (key = '0'; key <= '9'; key++){
                row = new CallerInputRow("ci"+ key, key, 
                        callflow.getCallflowAction(key));
                selectedRows.add(row);
            }
            
            row = new CallerInputRow("ciPound", '#', 
                    callflow.getCallflowAction('#'));
            selectedRows.add(row);
            
            row = new CallerInputRow("ciStar", '*', 
                    callflow.getCallflowAction('*'));
            selectedRows.add(row);
            
            //Populate the transfer to numbers 
            for (int i = 0; i < selectedRows.size(); i++){
                row = (CallerInputRow)selectedRows.get(i);
                // Only rows whose action is 4 get a transfer number. All other rows keep a null
                // transferTo.
                if (row.getAction() == 4){
                    row.setTransferTo(
                            callflow.getTransferNumber(row.getKey()));
                }
                Trace.log("CallerInput: " + i + " " + row.getAction() + " " 
                        + row.getTransferTo());
            }
            
        }catch (CallerCallflowException e){
            Trace.log("CallerCallflowException: " + e.getMessage());
            request.setAttribute("feedback", e.getMessage());
        }
    }
    
    /**
     * Updates the caller callflow fields in the database
     * 
     * @param CallerInputForm A struts action form
     * @param HttpServletRequest A struts request object
     * @param SessionProperties Session information
     */
    private void performSave(CallerInputForm ciForm,
                             HttpServletRequest request,
                             SessionProperties sessionObject){
        //Variable declarations
        MessageResources res = null;
        String auditLogDetails="";
        ArrayList selectedRows=null;
        CallerCallflowMailbox ccm=null;
        String keyValue="";
        CallerInputRow row=null;
        String feedback="";
        
        //Obtain the message resources
        res = getResources();
        
        ciForm.setMailboxId(
                AEMailboxManipulator.getMailboxId(ciForm.getId()));
        
        // A missing parameter appears here as "null". The values are logged exactly as posted,
        // before any parsing.
        auditLogDetails = ": Owner: " + ciForm.getId() +
                          ": 0: " +
                          request.getParameter("selectci0") +
                          ": 1: " +
                          request.getParameter("selectci1") +
                          ": 2: " +
                          request.getParameter("selectci2") +
                          ": 3: " +
                          request.getParameter("selectci3") +
                          ": 4: " +
                          request.getParameter("selectci4") +
                          ": 5: " +
                          request.getParameter("selectci5") +
                          ": 6: " +
                          request.getParameter("selectci6") +
                          ": 7: " +
                          request.getParameter("selectci7") +
                          ": 8: " +
                          request.getParameter("selectci8") +
                          ": 9: " +
                          request.getParameter("selectci9") +
                          ": #: " + 
                          request.getParameter("selectciPound") + 
                          ": *: " + 
                          request.getParameter("selectciStar");
        Trace.log("Saving Callflow" + auditLogDetails);
        GUIAccounting.auditConfig(sessionObject.getCueAAAInterface(), 
                PAGE + auditLogDetails);
        
        ccm = ciForm.getCallerCallflowMailbox();
        selectedRows = ciForm.getSelectedRows();
        
        /*
         * Go through each key in the keypad (and star and pound)
         * and see if needs to be set.  From the calculation of the keyValue,
         * * and # need special attention.
         */
        try{
            for (int i = 0; 
                 i < 12; 
                 i++){
                row = (CallerInputRow)selectedRows.get(i);
                keyValue = (i<10) ? (""+i): ((i==10) ? "Pound" : "Star");
                // A missing select parameter becomes the string "null", and parseInt throws. The
                // loop then stops before writeObject, so nothing is written for any key.
                row.setAction(Integer.parseInt(
                        ""+ request.getParameter("selectci"+keyValue)));
                row.setTransferTo(request.getParameter("textci" + keyValue));
                // An action equal to the key's default is stored as -1 with no transfer number,
                // not as the action value itself.
                if (row.getAction() == CallerCallflow.getDefaultAction(
                                           row.getKey())){
                    ccm.setCallflowAction(row.getKey(), 
                                          (byte) -1, 
                                          null);
                }else {
                    ccm.setCallflowAction(row.getKey(), 
                                          (byte) row.getAction(), 
                                          row.getTransferTo());
                }
            }
            // Reached only when all twelve keys parsed. Any exception, including a missing row
            // list, is reported through feedback and the failure audit instead.
            ccm.writeObject();
            feedback += res.getMessage("operation.save.success");
        }catch (Exception e){
            Trace.log("Exception: " + e.getMessage());
            GUIAccounting.auditConfigFail(sessionObject.getCueAAAInterface(), 
                    PAGE + ": Save: " + ciForm.getId(), e.getMessage());
            feedback += e.getMessage();
        } 
        request.setAttribute("feedback", feedback);
    }
}
