package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;
import com.cisco.aesop.gui.voicemail.AVMMailbox;
import com.cisco.aesop.gui.voicemail.Trace;
import com.cisco.aesop.gui.voicemail.VoiceMailUtilities;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AesopSystemObject;
import com.cisco.aesop.voicemail.vmconfig.Greeting;
import com.cisco.aesop.voicemail.vmconfig.GreetingsHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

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

/**
 * Action page for the Greeting List Page
 */
public class GreetingListAction extends Action {

    /**
     * Prefix for every audit entry this page writes.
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
        GreetingListForm greetingForm = (GreetingListForm)form;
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
        submitType = greetingForm.getSubmitType();
        
        // Permission is checked before any command runs. On refusal a 401 is sent and null is
        // returned, so no forward happens.
        if (!GreetingListAction.checkPermissions(
                sessionObject, directory, greetingForm.getId())){
            response.sendError(
                HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }
        
        greetingForm.setSubmitType("");
        
        /*
         * Small state machine, 
         * determine where to next process from the value in submit type.
         */
        if ("SAVE".equals(submitType)){
                performSave(greetingForm, request, sessionObject);
                // The page is rebuilt after saving, so it shows the stored values rather than the
                // posted ones.
                populateForm(sessionObject, greetingForm, request, gMan);
        }else if ("EDITGREETINGDELETE".equals(submitType)){
            performEditGreetingDelete(greetingForm, response, sessionObject);
            // The delete command has already written a JSON body to the response. Returning null
            // keeps Struts from forwarding as well.
            return null;
        }else if ("RECONFIGURE".equals(submitType)){
            populateForm(sessionObject, greetingForm, request, gMan);
        }
        
        return(mapping.findForward("list"));
    }
    
    /**
     * Checks permissions for the page.
     * 
     * @param SessionProperties Session information
     * @param directory A reference to an AVMDirectory
     * @param id The id of the object to check permissions on.
     * @return true/false If the permissions are valid
     */
    public static boolean checkPermissions(SessionProperties sessionObject,
                                        AVMDirectory directory,
                                        String id){
        //Class declarations
        AVMMailbox mailbox = null;
        boolean result = false;
        
        //Check for permissions
        result = sessionObject.getCueAAAInterface().isAuthorized(
                    "user.mailbox");
        if (result == true){
            return (result);
        }
        
        result = sessionObject.getUsername().equals(id);
        if (result == true){
            return (result);
        }
        
        /*
         * Make sure that if a tree-user can only edit its own call rules 
         * and the rules of any mailbox in any of its gdms.
         */
        try{
            mailbox = (AVMMailbox) 
                new AEMailboxManipulator(null).Read(false, id);
            if (mailbox.getType() != AVMMailbox.TYPE_GENERAL){
                /*
                 * If it is not a mailbox, access is denied.
                 */
                return (false);
            }
            if (directory.getMemberOfGroups().contains(id)){
                return (true);
            }
        }catch (AVMException e){
            Trace.log("AVMException: " + e.getMessage());
        }
        return (false);
    }
   
    /**
     * Populates the GreetingListForm for display when the page is
     * hit for a reconfig.  At this point, the form contains the 
     * id of the mailbox or group to configure.
     * 
     * @param SessionProperties Session information 
     * @param GreetingForm A struts action form
     * @param HttpServletRequest A struts request object
     * @param gMan A group manipulator
     */
    private void populateForm(SessionProperties sessionObject,
                              GreetingListForm form,
                              HttpServletRequest request,
                              AEGroupManipulator gMan){
        //Variable declarations
        Greeting[] greetings = null;
        GreetingRow row = null;
        ArrayList rows = null;
        MessageResources res = null; 
        String[] greetingTypes = null;
        String[] greetingRecTypes = null;
        
        //Obtain the message resources
        res = getResources();
        
        // Indexed by greeting type minus 10. For example, type 10 uses index 0 and type 22 uses
        // index 12. Indexes 5 to 9 are null, and the loop below skips the entries at those
        // positions.
        greetingTypes = new String[] {
            res.getMessage("voicemail.greeting.standard"),
            res.getMessage("voicemail.greeting.alternate"),
            res.getMessage("voicemail.greeting.meeting"),
            res.getMessage("voicemail.greeting.holiday"),
            res.getMessage("voicemail.greeting.ext.absence"),
            null, null, null, null, null,
            res.getMessage("voicemail.greeting.busy"), 
            res.getMessage("voicemail.greeting.closed"), 
            res.getMessage("voicemail.greeting.internal")
        };
        
        greetingRecTypes = new String[] {
             res.getMessage("voicemail.greeting.rec.type.none"),
             res.getMessage("voicemail.greeting.rec.type.user"),
             res.getMessage("voicemail.greeting.rec.type.system")
        };
        
        GUIAccounting.auditExec(sessionObject.getCueAAAInterface(), 
                PAGE + ": Greeting" + ": Owner: " + form.getId());
        
        
        //Get the appropriate tab list 
        if (request.getContextPath().equalsIgnoreCase("/user")){
            form.setEditTabList(VoiceMailUtilities.getGDMTabList(
                    "/voicemail/GreetingList.do?submitType=RECONFIGURE&id=", 
                    sessionObject.getUsername(), gMan.getChildOfGDMs(
                            sessionObject.getUsername(), true, true)));
            form.setActiveTab(form.getId());
        }else{
            form.setEditTabList(VoiceMailUtilities.getMailboxProfileTabList(
                    form.getId()));
            form.setActiveTab("voicemail.mailbox.tab.greetings");
        }

        //Set up the mailbox id
        form.setMailboxId(AEMailboxManipulator.getMailboxId(form.getId()));
        
        //Get the greeting information from the mailbox
        greetings = GreetingsHelper.getGreetings(
                form.getMailboxId(), false, null);
        
        rows = new ArrayList();
        // The skip is by array position i, while the label is looked up by type minus 10. Both
        // assume greetings come back in type order.
        for (int i = 0; i < greetings.length; i++){
            //Skip the entries between 5 and 9, which have no display name
            if (i <= 4 || i >= 10){
                row = new GreetingRow (greetings[i].getType(), 
                               greetingTypes[greetings[i].getType() - 10],
                               greetings[i].getEnabledTillTime(), 
                               "",
                               "",
                               "", 
                               greetings[i].getRecordingType(),
                               (greetings[i].getSize() > 0));
                // Date and time fields stay empty strings unless an enabled-till time is set.
                if (greetings[i].getEnabledTillTime() > 0){
                    String[] data = 
                        convertToDateTime(greetings[i].getEnabledTillTime());
                    row.setDatemmdd(data[0]);
                    row.setDatemmddyyyy(data[1]);
                    row.setTime(data[2]);
                }
                rows.add(row);
            }
        }
        
        form.setSelectedRows(rows);
        form.setRecordLength(GreetingsHelper.getMaxGreetingRecordingLength());
    }
    
    /**
     * Updates the enabled time field in the database
     * 
     * @param GreetingForm A struts action form
     * @param HttpServletRequest A struts request object
     * @param SessionProperties Session information
     */
    private void performSave(GreetingListForm form,
                             HttpServletRequest request,
                             SessionProperties sessionObject){
        //Variable declarations
        MessageResources res = null;
        String feedback="";
        
        //Obtain the message resources
        res = getResources();
        
        form.setMailboxId(
                AEMailboxManipulator.getMailboxId(form.getId()));
        
        try {
        	JSONArray saveData = new JSONArray(form.getEditChangeSet());
        	for (int i = 0; i < saveData.length(); i++){
        		JSONObject row = saveData.getJSONObject(i);
        		int type = row.getInt("type");
        		
        		GUIAccounting.auditConfig(sessionObject.getCueAAAInterface(), 
                        PAGE + ": Owner: " + form.getId() + 
                        ": Greeting: " + row);
        		Trace.log("Save greeting: " + row);
        	
        		// Type 10 only gets its recording type updated. Its enabled-till time is never
        		// changed here.
        		if (type != 10){
        			long time = 0;
        			// A positive "enabled" value is replaced by the parsed date and time.
        			// Otherwise that value itself is stored as the time. The conversion returns 0
        			// on unparsable input.
        			if ((time = row.getInt("enabled")) > 0){
	        			time = convertToMilliseconds(row.getString("date"),
	        									  row.getString("time"));
        			}
        			GreetingsHelper.updateEnabledTillTime(
                            form.getMailboxId(), type, time);
        		}
                GreetingsHelper.updateRecordingType(
                        form.getMailboxId(), type, row.getInt("recordingType"));
        	}
            feedback += res.getMessage("operation.save.success");
        }catch (Exception e){
            Trace.log("GreetingException: " + e.getMessage());
            feedback = "GreetingException: " + e.getMessage(); 
        } 
        request.setAttribute("feedback", feedback);
    }
    
    /**
     * Delete the greeting
     * @param GreetingForm A struts action form
     * @param response A struts response object
     * @param SessionProperties Session information
     * @throws IOException 
     */
    private void performEditGreetingDelete(GreetingListForm form, 
    						               HttpServletResponse response,
    						               SessionProperties sessionObject) 
    		throws IOException{
        //Variable declarations
        MessageResources res = null;
        JSONObject json = null;
        PrintWriter out = null;  
        String feedback = "";
        boolean result = false;
        
        //Obtain the message resources
        res = getResources();
        
        // The reply goes straight to the response stream as {"message":..., "success":...}.
        // success is true only when deleteRecording returned without an exception.
        out = new PrintWriter(response.getOutputStream());
        json = new JSONObject();
        
        form.setMailboxId(
                AEMailboxManipulator.getMailboxId(form.getId()));
        
        try {
			GUIAccounting.auditConfig(sessionObject.getCueAAAInterface(), 
					  PAGE + ": Delete Greeting for: " + form.getId() + 
					  ": Type: " + form.getDeleteType());
			Trace.log("Delete Greeting for: " + form.getId() + 
			 		   " Type: " + form.getDeleteType());
			GreetingsHelper.deleteRecording(form.getId(), form.getDeleteType());
			feedback = res.getMessage("voicemail.greeting.deleted");
			result = true;
		} catch (Exception e) {
            Trace.log("GreetingException: " + e.getMessage());
            feedback += "GreetingException: " + e.getMessage();
		}
    	
        try{
	        json.accumulate("message", feedback);
	        json.accumulate("success", new Boolean(result));
	        json.write(out);
	        out.flush();
        }catch (JSONException e){
        	Trace.log("JSONException: " + e.getMessage());
        }
	}

    /**
     * Takes the date and time and converts it to milliseconds
     * @param date The date as mm/dd
     * @param time The time as hh:mm
     * @return time in milliseconds
     */
	private long convertToMilliseconds(String date, String time){
        try{
            //Variable declarations
            Calendar saveTime = null;
            StringTokenizer tokens;
            StringTokenizer time_tokens;
            int month = 0;
            int day = 0;
            int hour = 0;
            int minute = 0;
            
            tokens = new StringTokenizer(date, "/");
            
            /*
             * Assumes a mm/dd based system.
             */
            month = Integer.parseInt(tokens.nextToken());
    	    day = Integer.parseInt(tokens.nextToken());
            
            time_tokens = new StringTokenizer(time, ":");
            hour = Integer.parseInt(time_tokens.nextToken());
            minute = Integer.parseInt(time_tokens.nextToken());
            
            // Fields not set here, including the year, come from the current time.
            saveTime = Calendar.getInstance();
            saveTime.set(Calendar.HOUR_OF_DAY, hour);
            saveTime.set(Calendar.MINUTE, minute);
            saveTime.set(Calendar.SECOND, 0);
            saveTime.set(Calendar.MILLISECOND, 0);
            saveTime.set(Calendar.MONTH, month-1); //Note the -1 for January is 0
            saveTime.set(Calendar.DAY_OF_MONTH, day);
            /*
             * Need to figure out what year this ought to be.
             */
            while(saveTime.getTimeInMillis() < System.currentTimeMillis()){
                saveTime.roll(Calendar.YEAR, 1);
            }
            Trace.log("Greeting Save: Time: " + saveTime.getTime());
            return(saveTime.getTimeInMillis());
        }catch (NoSuchElementException e){
            Trace.log("NoSuchElementException: " + e.getMessage());
        }catch (NumberFormatException e){
            Trace.log("NumberFormatException: " + e.getMessage());
        }
        return (0);
    }

    /**
     * Takes the time in milliseconds and generates a date, date 2, and time
     * @param time in milliseconds
     * @return String representing a date, long date, and time
     */
    private String[] convertToDateTime(long time){
        Calendar cal = Calendar.getInstance();
        String[] ret = new String[] {"", "", ""};
        
        //Setting up the time right
        cal.setTimeInMillis(time);
        
        //Set up our values
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int year = cal.get(Calendar.YEAR);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        
        //Zero-pad month, day and minute to two digits
        String mon = (month < 10) 
            ? "0" + month : "" + month;
        String dd = (day < 10) 
            ? "0" + day : "" + day;
        String mm = (minute < 10)
            ? "0" + minute : "" + minute;

        ret[0] = mon + "/" + dd;
        ret[1] = mon + "/" + dd + "/" + year;
        ret[2] = hour + ":" + mm;
        
        return(ret);
    }
}
