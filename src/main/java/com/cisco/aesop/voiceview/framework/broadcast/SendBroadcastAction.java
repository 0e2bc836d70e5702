package com.cisco.aesop.voiceview.framework.broadcast;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneError;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voicemail.VMNotification;
import com.cisco.aesop.voicemail.VMSysdbTimeZone;
import com.cisco.aesop.voiceview.core.SoundManager;
import com.cisco.aesop.voiceview.core.SoundReceiver;
import com.cisco.aesop.voiceview.core.SoundTransmitter;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.core.VVException;
import com.cisco.aesop.voiceview.core.VVUtil;
import com.cisco.aesop.voiceview.framework.SessionPlayerEventListener;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVActionBase;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;
import com.cisco.aesop.voiceview.framework.datepicker.DatePickerAction;
import com.cisco.aesop.voiceview.framework.datepicker.DatePickerForm;
import com.cisco.aesop.voiceview.framework.voicemail.MediaForm;
import com.cisco.aesop.voiceview.framework.voicemail.RecordVMAction;
import com.cisco.aesop.voiceview.framework.voicemail.VoiceMailUtil;
import com.cisco.aesop.wf.vve.VVEAudioDocument;
import com.cisco.aesop.wf.vve.VVEException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.xml.sax.SAXException;

/**
 * This action supports the ability to send a broadcast message to the local
 * subscribers, to selected remote locations or to all locations on the network.
 * 
 */
public class SendBroadcastAction extends VVActionBase
{	
    /**
     * Performs the action and generates the phone layer.
     */
	@Override
	public VVPhoneLayerBase doPerform(
			  ActionMapping   mapping,
			  ActionForm      form,
			  HttpServletRequest   request,
			  HttpServletResponse  response,           
			  SessionProperties    properties)
			  throws java.io.IOException, 
			  javax.servlet.ServletException, VVRedirectingTrap
    {
        HttpSession session = request.getSession();
        VVMessageResources resource = properties.getResources();
        
        // Create the phone layer
        SendBroadcastPhoneLayer phoneLayer =
                SendBroadcastPhoneLayer.createPhoneLayer(
                        	properties.getPhoneType(), properties.getResources());

        // Pull out the form
        SendBroadcastForm broadcastForm = (SendBroadcastForm)form;
        DatePickerAction.getForm(session);
                
        String submittedType = broadcastForm.getSubmitType();
        boolean networkingEnabled = VoiceMailUtil.getNetworkingEnabled();
        // The submit type is taken off the form before dispatching, so the value handled here is
        // not left on the form. The local copy drives every branch below.
        broadcastForm.setSubmitType(null);
        Trace.log_str(Trace.ENT_BRDCST, 1, 0, submittedType + " submitted. Networking " + networkingEnabled);
        
        if("RECONFIGURE".equals(submittedType))
        { populateForm(mapping, broadcastForm, request,
                response,
                phoneLayer, properties);
        } else if(("SELECTLOCAL".equals(submittedType)))
        { performSelectLocal(mapping, broadcastForm, session, response, 
        	    phoneLayer, properties);
        } else if(("SELECTSOME".equals(submittedType)))
        { performSelectSome(mapping, broadcastForm, networkingEnabled, session, resource,
                phoneLayer, properties);
        } else if(("SELECTALL".equals(submittedType)))
        { performSelectAll(mapping, broadcastForm, networkingEnabled, session, resource,
        		phoneLayer, properties);
        } else if("RECORDDONE".equals(submittedType))
        {   broadcastForm.setPageType(3);
            // The recording length shown is converted from the audio document's byte length to
            // seconds.
            broadcastForm.setRecorded(true);
            broadcastForm.setRecordingLength(VVUtil.convertBytesToSeconds(
            		properties.getSoundReceiver().getAudioDocument().getLength()));
        } else if("STARTDATESET".equals(submittedType))
        {   broadcastForm.setPageType(2);
        	setDate(session, resource, broadcastForm, phoneLayer, true);
        } else if("ENDDATESET".equals(submittedType))
        {   broadcastForm.setPageType(2);
        	setDate(session, resource, broadcastForm, phoneLayer, false);
        } else if("DATEREVIEWED".equals(submittedType))
        {   broadcastForm.setPageType(3);
        } 
        else if(("CANCEL".equals(submittedType)))
        {
            // Thrown so that nothing below runs for a cancel.
            throw new VVRedirectingTrap("homepage");
        } 
        else if("JUSTADDED".equals(submittedType))
        {   broadcastForm.setPageType(4);
        } 
        else if("ADDMORE".equals(submittedType))
        {   performAddMoreRecipients(broadcastForm, session, phoneLayer, properties);
        } else if("REMOVE".equals(submittedType))
        {   performRemoveRecipient(mapping, broadcastForm, request,
                response,
                phoneLayer, properties);
        } else if("DONE".equals(submittedType))
        {   performDoneWithRecipients(mapping, broadcastForm, request,
                response,
                phoneLayer, properties);
        } else if("PLAYRECORDING".equals(submittedType))
        {   performPlayRecording(mapping, broadcastForm, request,
                response,
                phoneLayer, properties);
        } else if("CANCELPLAY".equals(submittedType))
        {   performCancelPlayRecording(mapping, broadcastForm, request,
                response,
                phoneLayer, properties);
        } else if("SENDMESSAGE".equals(submittedType))
        { performSendMessage(mapping, broadcastForm,request,
                response,
                phoneLayer, properties);
        } else if("SENDTOSETSTART".equals(submittedType))
        {   broadcastForm.setPageType(6);
        } else if("SENDTOSETEND".equals(submittedType))
        {   broadcastForm.setPageType(7);
        } else if("SETSTARTIMMEDIATELY".equals(submittedType))
        {   broadcastForm.setStartDate(null);
        	// The default end date is applied only when the user has not set one. An explicit end,
        	// including the null one from SETENDINFINITE, is left as it is. The default is the
        	// current time plus the default broadcast expiry in days.
        	if ( false == broadcastForm.getEndDateSet() )
        	{	broadcastForm.setEndDate((Calendar)Calendar.getInstance(
            		VMSysdbTimeZone.getTimeZone(),resource.getLocale()).clone());
        		broadcastForm.getEndDate().add(Calendar.DATE, MailboxManager.getDefaultBroadcastExpiryTime() );
        	}
        	// Returns to page 2, where the date choices are shown.
        	broadcastForm.setPageType(2);
        } else if(submittedType != null && submittedType.startsWith("SENDTOSTARTDATEADD"))
        {   Calendar c = (Calendar)Calendar.getInstance(
    			VMSysdbTimeZone.getTimeZone()).clone();
    		// The SENDTOSTARTDATEADD0 value keeps today, and any other suffix adds one day. The
    		// picker then opens in time-only mode on that day.
    		if ("SENDTOSTARTDATEADD0".equals(submittedType))
    			c.add(Calendar.DATE, 0);
    		else
    			c.add(Calendar.DATE, 1);
    		
    		// Page 22 makes doPerform redirect to the date picker configured next.
    		broadcastForm.setPageType(22);
    		configureDatePicker(session, properties, broadcastForm, true, false, c);
        } else if("SETENDINFINITE".equals(submittedType))
        {   broadcastForm.setEndDate(null);
        	// A null end date with the explicit flag set means no expiry was chosen. The flag
        	// keeps SETSTARTIMMEDIATELY and a later start date from replacing it with the default.
        	broadcastForm.setEndDateSet(true);
        	broadcastForm.setPageType(2);
        } else if(submittedType != null && submittedType.startsWith("SENDTOENDDATEADD"))
        {   Calendar c = (Calendar)Calendar.getInstance(
    			VMSysdbTimeZone.getTimeZone()).clone();
    		// As for the start, the 0 suffix keeps today and any other suffix moves to the next
    		// day.
    		if ("SENDTOENDDATEADD0".equals(submittedType))
    			c.add(Calendar.DATE, 0);
    		else
    			c.add(Calendar.DATE, 1);
    		
    		broadcastForm.setPageType(22);
    		configureDatePicker(session, properties, broadcastForm, false, false, c);
        } else if("SENDTOSTARTDATEPICK".equals(submittedType))
        {   broadcastForm.setPageType(22);
			// A full date and time pick with no default, so the picker keeps the reference time
			// left by its reset.
			configureDatePicker(session, properties, broadcastForm, true, true, null);
        } else if("SENDTOENDDATEPICK".equals(submittedType))
        {   broadcastForm.setPageType(22);
			configureDatePicker(session, properties, broadcastForm, false, true, null);
        } else if("SENDTODATEREVIEW".equals(submittedType))
        {   broadcastForm.setPageType(2);
        }
        
        // This check has to run before the recording redirect below. Once a recording exists, a
        // page type of 20 from SELECTLOCAL, SELECTALL or DONE shows the menu page 3 instead of
        // recording again.
        if (broadcastForm.getPageType() == 20
                && broadcastForm.getRecorded())
        { // already recorded, so show the menu page instead of the recording page
            broadcastForm.setPageType(3);
        }
            
        // Pages 20 and 22 are handled by other actions, so they leave by redirect. The phone layer
        // is returned only for the remaining page types.
        if (broadcastForm.getPageType() == 20)
        { // going to the recording page
            throw new VVRedirectingTrap("recordvm");
        }
        
        // Page 21 is set by SELECTSOME and always leaves through the location search redirect.
        if (broadcastForm.getPageType() == 21)
        { performAddMoreRecipients(broadcastForm, session, phoneLayer, properties);
        }
        
        // Page 22 is set by the date branches after configureDatePicker has prepared the shared
        // picker form.
        if (broadcastForm.getPageType() == 22)
        { throw new VVRedirectingTrap("datepicker");
        }

        Trace.log_str(Trace.ENT_BRDCST, 1, 0, "Going to the phone layer");
        return phoneLayer;
    }        
                   
	/**
	 * Populates the form with the initial values.
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @param aPhoneLayer
	 * @param aProperties
	 * @return The phone layer
	 * @throws IOException
	 * @throws ServletException
	 * @throws VVRedirectingTrap
	 */
    private VVPhoneLayerBase populateForm(
        ActionMapping        mapping,
        SendBroadcastForm      form,
        HttpServletRequest   request,
        HttpServletResponse  response,
        SendBroadcastPhoneLayer     aPhoneLayer,
        SessionProperties aProperties)
        throws java.io.IOException, 
               javax.servlet.ServletException,
               VVRedirectingTrap
    { Trace.log_str(Trace.ENT_BRDCST, 1, 0, "entered populateForm");
        
      // The reset clears earlier choices. The end date then defaults to now plus the default
      // expiry in days, so an expiry of 7 ends a week from now at the same time.
      form.resetForm();
      // Cancelling the recipient list starts the broadcast over.
      form.setCancelUrlRecipientList("/broadcast/SendBroadcast.do?submitType=RECONFIGURE");
      Calendar c = (Calendar)Calendar.getInstance(
			VMSysdbTimeZone.getTimeZone(), aProperties.getResources().getLocale()).clone();

      c.add(Calendar.DATE, MailboxManager.getDefaultBroadcastExpiryTime() );
	  form.setEndDate(c);
	  return aPhoneLayer;
    }

    
    //
    // Supporting methods
    //
	/**
	 * Sets the start date or time.
	 * @param session The current HTTP session
	 * @param resource Resources for displaying messages
	 * @param form The form
	 * @param phoneLayer The phone layer
	 * @param start True to set the start date, false to set the end date
	 */
	private void setDate(HttpSession session, VVMessageResources resource,
		SendBroadcastForm form, SendBroadcastPhoneLayer phoneLayer, boolean start)
	{
		DatePickerForm dpform = DatePickerAction.getForm(session);
		Calendar reqTime = dpform.getRequestTime();
		Calendar refTime = dpform.getReferenceTime();
		
    	// A reference time earlier than the picker's request time is rejected as being in the
    	// past. OK then goes back to the start or end page that was being set.
    	if ( refTime.before(reqTime) )
		{ 
			form.setPageType(1);
			form.setFeedback(resource.getMessage("broadcast.error.past"));
			if (start)
				form.setFeedbackOkUrl("/broadcast/SendBroadcast.do?submitType=SENDTOSETSTART");
			else
				form.setFeedbackOkUrl("/broadcast/SendBroadcast.do?submitType=SENDTOSETEND");
		} 
		else if (start)
		{	if (form.getEndDateSet() && (null != form.getEndDate()) 
					&& refTime.after(form.getEndDate()) )
			{
				form.setPageType(1);
				form.setFeedback(resource.getMessage("broadcast.error.start"));
				form.setFeedbackOkUrl("/broadcast/SendBroadcast.do?submitType=SENDTOSETSTART");
			} else
			{	// a valid start time
				form.setStartDate(refTime);
		        Calendar c = (Calendar)refTime.clone();
		        // The end date follows the start only while the user has not set it explicitly.
		        // With a default expiry of 7 days, a start on day 3 gives an end on day 10. The
		        // offset is added to a clone, so the instance just passed as the start date is not
		        // moved.
		        if (false == form.getEndDateSet() )
		        {	c.add(Calendar.DATE, MailboxManager.getDefaultBroadcastExpiryTime() );
		      	  form.setEndDate(c);
		        }
			}
		} else
		{	// setting the end date
			// The end may not fall before the start. A null start, which SETSTARTIMMEDIATELY uses,
			// accepts any end that passed the past check above.
			if ( (null != form.getStartDate()) && refTime.before(form.getStartDate()) )
			{
				form.setPageType(1);
				form.setFeedback(resource.getMessage("broadcast.error.end"));
				form.setFeedbackOkUrl("/broadcast/SendBroadcast.do?submitType=SENDTOSETEND");
			} else
			{	form.setEndDate(refTime);
				// Marks the end as chosen explicitly, so later start-date changes no longer move
				// it.
				form.setEndDateSet(true);
			}
		}
	}
	
	/**
	 * Configures the date picker to support setting the date or time
	 * @param session The HTTP session
	 * @param aProperties The phone properties
	 * @param form The form
	 * @param start True if setting the start date, false for the end date
	 * @param pickDate True to pick a date and time, false to just pick a time
	 * @param defaultTime The default time, or null to use the current time
	 */
	private void configureDatePicker( HttpSession session, SessionProperties aProperties, 
			SendBroadcastForm form, boolean start, boolean pickDate, Calendar defaultTime)
	{
		VVMessageResources resource = aProperties.getResources();
		DatePickerForm dpform = DatePickerAction.getForm(session);
		// The shared picker form is reset first, so a title, cancel URL or time from an earlier
		// use does not carry over. The reference time is replaced only when a default is given.
		dpform.clientReset();
		dpform.setChooseDate(pickDate);
		if (null != defaultTime)
			dpform.setReferenceTime(defaultTime);
		
		if (start)
		{	dpform.setTitle(resource.getMessage("broadcast.set.start"));
			dpform.setCancelUrl("/broadcast/SendBroadcast.do?submitType=SENDTOSETSTART");
			// Start and end use different OK page names, so the picked time is applied to the
			// right date.
			dpform.setOkPageName("startdateset");
		}
		else
		{	dpform.setTitle(resource.getMessage("broadcast.set.end"));
			dpform.setCancelUrl("/broadcast/SendBroadcast.do?submitType=SENDTOSETEND");
			dpform.setOkPageName("enddateset");
		}	
	}

    /**
     * Configures the record page which records the broadcast message
     * @param session - the current HTTP session
     * @param aProperties - the voice view properties for the current phone
     * @param form - the form for this page
     * @param aRecording - true if recording, false if just showing
     * @throws VMException 
     */
    private void configureRecordScreen(HttpSession session,
        SessionProperties aProperties,
        SendBroadcastForm form,
        boolean aRecording) throws VMException
    {
        VVMessageResources resource = aProperties.getResources();
        MediaForm mform = RecordVMAction.getForm(session);
        MailboxManager.getInstance();
        // The maximum broadcast length in seconds bounds the recording. breakSeconds splits it
        // into the two parts passed into the screen text.
        int maxTime = MailboxManager.getMaxBroadcastLength();
        String[] timeArray = VVUtil.breakSeconds(maxTime);
        
        mform.setOkPageName("sendbroadcast");
        mform.setCancelUrl("/voicemail/home.do");
        mform.setScreenTitle(resource.getMessage("broadcast.send.message"));
        // When the page is only shown it starts paused. DONE passes true, so the recorder is not
        // paused there.
        mform.setIsPaused(!aRecording);
        
        String screenText = "";
        // Selections are 1 for local subscribers, 2 for picked remote locations and 3 for all
        // locations, as set by the SELECT branches. Cancel for 1 and 3 restarts through
        // RECONFIGURE. A named set keeps the home page cancel URL set above.
        if(form.getSendToSelection() == 3)
        {   // all locations
            screenText = resource.getMessage(
            "recordvm.to.loc", resource.getMessage("broadcast.all"),
            timeArray[0], timeArray[1]);
            mform.setCancelUrl("/broadcast/SendBroadcast.do?submitType=RECONFIGURE");
        } else if(form.getSendToSelection() == 1)
        {   // local subscribers
            screenText = resource.getMessage(
            "recordvm.to.loc", resource.getMessage("broadcast.local"),
            timeArray[0], timeArray[1]);
            mform.setCancelUrl("/broadcast/SendBroadcast.do?submitType=RECONFIGURE");
        } else
        {   // a named set is selected
            screenText = resource.getMessage("recordvm.to",
            "" + form.getSelectedList().size(),
            timeArray[0], timeArray[1]);
        }
        
        mform.setScreenText(screenText);
        // At least one second must be recorded.
        mform.setMinRecordSecs(1);
        mform.setMaxRecordSecs(maxTime);
    }
    
    /**
     * This method selects the local subscribers as the broadcast recipients
     * and sets up the record page.
     * @param mapping
     * @param form
     * @param session
     * @param response
     * @param aPhoneLayer
     * @param aProperties
     * @return The phone layer
     * @throws java.io.IOException
     * @throws javax.servlet.ServletException
     * @throws VVRedirectingTrap
     */
    private VVPhoneLayerBase performSelectLocal(
        ActionMapping        mapping,
        SendBroadcastForm      form,
        HttpSession session,
        HttpServletResponse  response,
        SendBroadcastPhoneLayer     aPhoneLayer,
        SessionProperties aProperties)
        throws java.io.IOException, 
               javax.servlet.ServletException,
               VVRedirectingTrap
    {
        // The selection must be set before configureRecordScreen, which reads it to pick the
        // screen text. If that throws VMException, the feedback page reports it and no redirect
        // to the recorder happens.
        form.setSendToSelection(1);
        try
        {	configureRecordScreen(session, aProperties, form, false);
        	// go to the record page
        	form.setPageType(20);	
        } catch (VMException e)
        {
        	e.printStackTrace();
        	form.setPageType(1);
        	form.setFeedback(e.getMessage());
        	form.setFeedbackOkUrl("/broadcast/SendBroadcast.do?submitType=RECONFIGURE");
        }
        return aPhoneLayer;
    }

    /**
     * This method selects some remote locations as recipients so that the
     * location search page is shown next, or reports that networking is disabled.
     * @param mapping
     * @param form
     * @param networkingEnabled
     * @param session
     * @param resource
     * @param aPhoneLayer
     * @param aProperties
     * @return The phone layer
     * @throws IOException
     * @throws ServletException
     * @throws VVRedirectingTrap
     */
    private VVPhoneLayerBase performSelectSome(
        ActionMapping        mapping,
        SendBroadcastForm      form,
        boolean networkingEnabled,
        HttpSession session,
        VVMessageResources resource,
        SendBroadcastPhoneLayer     aPhoneLayer,
        SessionProperties aProperties)
        throws java.io.IOException, 
               javax.servlet.ServletException,
               VVRedirectingTrap
    {   if (networkingEnabled)
		{    
			// Page 21 makes doPerform open the location search after this returns.
			form.setSendToSelection(2);
        	form.setPageType(21);
        }
        else
        {	form.setPageType(1);
        	// TODO need to make sure this returns to an appropriate destination
        	form.setFeedback(resource.getMessage("broadcast.net.disabled") );
        	form.setFeedbackOkUrl("/broadcast/SendBroadcast.do?submitType=RECONFIGURE");
        }
        
        return aPhoneLayer;
    }

    /**
     * This method selects all locations as the broadcast recipients and sets up
     * the record page, or reports that networking is disabled.
     * @param mapping
     * @param form
     * @param networkingEnabled
     * @param session
     * @param resource
     * @param aPhoneLayer
     * @param aProperties
     * @return The phone layer
     * @throws IOException
     * @throws ServletException
     * @throws VVRedirectingTrap
     */
    private VVPhoneLayerBase performSelectAll(
        ActionMapping        mapping,
        SendBroadcastForm      form,
        boolean networkingEnabled,
        HttpSession session,
        VVMessageResources resource,
        SendBroadcastPhoneLayer     aPhoneLayer,
        SessionProperties aProperties)
        throws java.io.IOException, javax.servlet.ServletException, VVRedirectingTrap
    {   if (networkingEnabled)
		{
        	// Set before configureRecordScreen for the same reason as the local selection.
        	form.setSendToSelection(3);
	        try
	        { configureRecordScreen(session, aProperties, form, false);
	          // go to the record page
	          form.setPageType(20);	
	        } catch (VMException e)
	        {
	        	e.printStackTrace();
	        	form.setPageType(1);
	        	form.setFeedback(e.getMessage());
	        	form.setFeedbackOkUrl("/broadcast/SendBroadcast.do?submitType=RECONFIGURE");
	        }
        }
        else
        {	form.setPageType(1);
        	// TODO need to make sure this returns to an appropriate destination
        	form.setFeedback(resource.getMessage("broadcast.net.disabled") );
        	form.setFeedbackOkUrl("/broadcast/SendBroadcast.do?submitType=RECONFIGURE");
        }
        
        return aPhoneLayer;
    }

    /**
     * This method sets up the location search form for adding more recipients.
     * @param form
     * @param session
     * @param aPhoneLayer
     * @param aProperties
     * @return The phone layer
     * @throws IOException
     * @throws ServletException
     * @throws VVRedirectingTrap
     */
    private VVPhoneLayerBase performAddMoreRecipients(
        SendBroadcastForm      form,
        HttpSession session,
        SendBroadcastPhoneLayer     aPhoneLayer,
        SessionProperties aProperties)
        throws java.io.IOException, 
               javax.servlet.ServletException,
               VVRedirectingTrap
    {   Trace.log_str(Trace.ENT_BRDCST, 1, 0, "entered performAddMoreRecipients");
		LocationSearchForm lform = LocationSearchAction.getForm(session);
		lform.setSelectedList(form.getSelectedList());
        
        // clear the search items
        lform.setSpelling("");
        lform.setExtension("");
        
        // Cancel restarts the broadcast through RECONFIGURE when nothing is recorded yet and no
        // remote locations have been picked. Otherwise it returns to the recipient list page
        // through JUSTADDED and keeps what has been gathered.
        if(!form.getRecorded() &&
        (form.getSendToSelection() != 2 
                || form.getSelectedList().size() <= 0))
		{	lform.setCancelUrl("/broadcast/SendBroadcast.do?submitType=RECONFIGURE");
        } else
        {   lform.setCancelUrl("/broadcast/SendBroadcast.do?submitType=JUSTADDED");
        }
        
        lform.setOkTextKey("softkey.add");
        lform.setOkPageName("recipientlist");
        
        // This method always ends with this redirect. It never returns normally, so nothing after
        // its calls in doPerform runs.
        throw new VVRedirectingTrap("locationsearch");
    }

    /**
     * This method removes the currently selected recipient from the recipient
     * list if more than one recipient exists.  If there is only one recipient,
     * the action returns an error message saying the recipient cannot be removed.
     * If no recipient is currently selected, nothing is removed.
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @param aPhoneLayer
     * @param aProperties
     * @return The phone layer
     * @throws IOException
     * @throws ServletException
     */
    private VVPhoneLayerBase performRemoveRecipient(
        ActionMapping        mapping,
        SendBroadcastForm      form,
        HttpServletRequest   request,
        HttpServletResponse  response,
        SendBroadcastPhoneLayer     aPhoneLayer,
        SessionProperties aProperties)
        throws java.io.IOException, javax.servlet.ServletException
    { Trace.log_str(Trace.ENT_BRDCST, 1, 0, "entered performRemoveRecipients");
        VVMessageResources resource = aProperties.getResources();
        ArrayList selectedList = form.getSelectedList();
        String uniqueId = form.getUniqueId();

    	// The last recipient cannot be removed, so a single-entry list shows an error. An empty
    	// list, or an id that matches no entry's key, removes nothing and still shows the list
    	// page.
    	if(selectedList.size() == 1)
        {   Trace.log_str(Trace.ENT_BRDCST, 1, 0, "Only 1 recipient. Cannot remove it.");
            form.setPageType(1);
            form.setFeedback(resource.getMessage("sr.err1"));
            form.setFeedbackOkUrl("/broadcast/SendBroadcast.do?submitType=JUSTADDED");
        } else
        {   Trace.log_str(Trace.ENT_BRDCST, 1, 0, "Searching for recipient");
            for(int i = 0; i < selectedList.size(); i++)
            {   if(uniqueId.equals(((AesopEntity)
                        selectedList.get(i)).getKey()))
                {   selectedList.remove(i);
                    Trace.log_str(Trace.ENT_BRDCST, 1, 0, "Found and removed");
                    break;
                }
            }
            
            form.setPageType(4);
        }
        
        return aPhoneLayer;
    }

    /**
     * This method sets the next page to be either a recording screen (if no
     * recording exists) or the menu page (if a recording exists).
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @param aPhoneLayer
     * @param aProperties
     * @return The phone layer
     * @throws IOException
     * @throws ServletException
     * @throws VVRedirectingTrap
     */
    private VVPhoneLayerBase performDoneWithRecipients(
        ActionMapping        mapping,
        SendBroadcastForm      form,
        HttpServletRequest   request,
        HttpServletResponse  response,
        SendBroadcastPhoneLayer     aPhoneLayer,
        SessionProperties aProperties)
        throws java.io.IOException, 
               javax.servlet.ServletException, VVRedirectingTrap
    { HttpSession session = request.getSession();
    	aProperties.getResources();
        Trace.log_str(Trace.ENT_BRDCST, 1, 0, "entered performDoneWithRecipients");

        try
        {	configureRecordScreen(session, aProperties, form, true);
        } catch (VMException e)
        {
        	e.printStackTrace();
        	form.setPageType(1);
        	form.setFeedback(e.getMessage());
        	form.setFeedbackOkUrl("/broadcast/SendBroadcast.do?submitType=RECONFIGURE");
        	return aPhoneLayer;
        }
    	
        // A VMException above shows the feedback page, so the routing here is skipped.
        if(form.getRecorded())
        {   // go to the menu page
            form.setPageType(3);
        } else
        {   // go to the record page
            form.setPageType(20);
        }
        return aPhoneLayer;
    }

    /**
     * This method plays back the current recording back to the phone.
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @param aPhoneLayer
     * @param aProperties
     * @return The phone layer
     * @throws IOException
     * @throws ServletException
     */
    private VVPhoneLayerBase performPlayRecording(
        ActionMapping        mapping,
        SendBroadcastForm      form,
        HttpServletRequest   request,
        HttpServletResponse  response,
        SendBroadcastPhoneLayer     aPhoneLayer,
        SessionProperties aProperties)
        throws java.io.IOException, javax.servlet.ServletException
    {
    	VVMessageResources resource = aProperties.getResources();
        // get the underlying SoundReceiver for this session
        SoundReceiver tempReceiver = aProperties.getSoundReceiver();
        SoundTransmitter newSender = null;
        
        // close any existing transmission and initiate a new one
        SoundManager.shutdownInstance(aProperties.getSoundTransmitter(), false);
        // Playback needs a receiver that holds a recorded document. Otherwise a feedback page says
        // there is no recording.
        if(tempReceiver != null && tempReceiver.getAudioDocument() != null)
        {   ArrayList ids = null;
            ids = new ArrayList();
            ids.add(new VVEAudioDocument(1,
                tempReceiver.getAudioDocument().getId()));
            Trace.log_str(Trace.ENT_BRDCST, 1, 0, "Adding OID: " + tempReceiver.getAudioDocument().getId());
            
            // create new transmitter and generate and submit requests 
            // on the transmitter.  
            newSender = new SoundTransmitter(request.getServerName(),
                    request.getRemoteAddr(), ids,
                    aProperties.getPhoneUsername(), aProperties.getPhonePassword(),
                    VoiceMailUtil.constructFullURL(request, 
                    "/broadcast/SendBroadcast.do", "submitType=DONE"));
            
            // The transmitter is stored on the session properties before it starts, so CANCELPLAY
            // and the next play can shut it down.
            aProperties.setSoundTransmitter(newSender);
            // The listener gets the recording length in seconds, converted from its byte length.
            newSender.setEventListener(new SessionPlayerEventListener(
                aProperties, SessionProperties.TIMEOUT, 
                (int)VVUtil.convertBytesToSeconds(
                    tempReceiver.getAudioDocument().getLength())));

            // put up the playing screen and transmit to phone
            try
            {   newSender.setup();
                newSender.start();
                form.setPageType(5);
            } catch(SAXException e)
            {	Trace.log_str(Trace.ENT_BRDCST, 1, 0, "SAXException: " + e.getMessage());
                form.setPageType(1);
                form.setFeedback(resource.getMessage(
                        "playvm.err.general") + 
                        " SAXException: " + e.getMessage());
                form.setFeedbackOkUrl("/broadcast/SendBroadcast.do?submitType=DONE");
            } catch(IOException e)
            {	Trace.log_str(Trace.ENT_BRDCST, 1, 0, "IOException: " + e.getMessage());
                form.setPageType(1);
                form.setFeedback(resource.getMessage(
                        "playvm.err.general") + 
                        " IOException: " + e.getMessage());
                form.setFeedbackOkUrl("/broadcast/SendBroadcast.do?submitType=DONE");
            } catch(VVException e)
            {	Trace.log_str(Trace.ENT_BRDCST, 1, 0, "VVException: " + e.getMessage());
            	form.setPageType(1);
                form.setFeedback(e.getMessage());
                form.setFeedbackOkUrl("/broadcast/SendBroadcast.do?submitType=DONE");
            } catch(VVEException e)
            {	Trace.log_str(Trace.ENT_BRDCST, 1, 0, "VVEException: " + e.getMessage());
                // A VVEException is always reported with the ports-busy message, whatever its own
                // text.
                form.setPageType(1);
                form.setFeedback(resource.getMessage(
                        "playvm.err.ports.busy"));
                form.setFeedbackOkUrl("/broadcast/SendBroadcast.do?submitType=DONE");
            } catch(CiscoIPPhoneError e)
            {	Trace.log_str(Trace.ENT_BRDCST, 1, 0, "CiscoIPPhoneError: " + 
                        e.getNumber() + " " + e.getMessage());
                form.setPageType(1);
                form.setFeedbackOkUrl("/broadcast/SendBroadcast.do?submitType=DONE");
                // Error numbers 2 and 3 share one message, and any number other than 1 to 4 gets
                // the unknown message. Each is followed by the general playback text.
                if(e.getNumber() == 1)
                {   form.setFeedback(resource.getMessage(
                        "playvm.err.1") + " " + 
                        resource.getMessage("playvm.err.general"));
                } else if(e.getNumber() == 2 ||
                        e.getNumber() == 3)
                {   form.setFeedback(resource.getMessage(
                        "playvm.err.2-3") + " " + 
                        resource.getMessage("playvm.err.general"));
                } else if(e.getNumber() == 4)
                {   form.setFeedback(resource.getMessage(
                          "playvm.err.4") + " " + 
                          resource.getMessage("playvm.err.general"));
                } else
                {   form.setFeedback(resource.getMessage(
                        "playvm.err.unknown") + " " + 
                        resource.getMessage("playvm.err.general"));
                }
            }
        } else
        { // no recording, so show the feedback page
        	Trace.log_str(Trace.ENT_BRDCST, 1, 0, "No recording");
        	form.setPageType(1);
        	form.setFeedback(resource.getMessage("sendmenu.norecording"));
            form.setFeedbackOkUrl("/broadcast/SendBroadcast.do?submitType=DONE");
        }

        return aPhoneLayer;
    }

    /**
     * This method stops any current playing and returns the user to the menu screen.
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @param aPhoneLayer
     * @param aProperties
     * @return The phone layer
     * @throws IOException
     * @throws ServletException
     */
    private VVPhoneLayerBase performCancelPlayRecording(
        ActionMapping        mapping,
        SendBroadcastForm      form,
        HttpServletRequest   request,
        HttpServletResponse  response,
        SendBroadcastPhoneLayer     aPhoneLayer,
        SessionProperties aProperties)
        throws java.io.IOException, javax.servlet.ServletException
    {   // end the play session
    	aProperties.getResources();
        SoundManager.shutdownInstance(aProperties.getSoundTransmitter(), false);
        form.setPageType(3);

		return aPhoneLayer;
    }

    /**
     * This method sends a broadcast message to the specified recipients.
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @param aPhoneLayer - the phone layer
     * @param aProperties - the current session properties
     * @return the phone layer
     * @throws IOException
     * @throws ServletException
     */
    private VVPhoneLayerBase performSendMessage(
        ActionMapping        mapping,
        SendBroadcastForm      form,
        HttpServletRequest   request,
        HttpServletResponse  response,
        SendBroadcastPhoneLayer     aPhoneLayer,
        SessionProperties aProperties)
        throws java.io.IOException, javax.servlet.ServletException
    {
    	CueAaaIntf aaaIntf = aProperties.getAaaIntf();
    	VVMessageResources resource = aProperties.getResources();
    	
        // set the next page and an OK URL if one is called for
        form.setPageType(1);
        form.setFeedbackOkUrl("/voicemail/home.do");

        try
        {	MailboxManager.getInstance();
        	aProperties.getMailboxInUse();
        	ArrayList selected = form.getSelectedList();
            // Zero stands for an absent date, which is a start without a date or an end with no
            // expiry. Set dates are sent as milliseconds from the Calendar's time.
            long startTime = 0;
            long endTime = 0;
            VMNotification vmn = null;
            StringBuffer notifyDest = new StringBuffer();
            VVEAudioDocument doc =  aProperties.getSoundReceiver().getAudioDocument();
            if ( null != form.getStartDate() )
            	startTime = form.getStartDate().getTime().getTime();
            if ( null != form.getEndDate() )
            	endTime = form.getEndDate().getTime().getTime();

            if (form.getSendToSelection() == 1)
            { // send a local broadcast
            	aProperties.getMailboxInUse();
            	vmn = Mailbox.sendLocalBroadcastMessage( Integer.parseInt(doc.getId()), doc.getLength(), startTime,
            			endTime, aProperties.getVmuser().getUserDN() );
            	notifyDest.append(" local subscribers");
            } else if (form.getSendToSelection() == 3)
            { // send a global broadcast
            	aProperties.getMailboxInUse();
                vmn = Mailbox.sendGlobalBroadcastMessage( Integer.parseInt(doc.getId()), 
                		doc.getLength(), startTime, endTime, aProperties.getVmuser().getUserDN() );
            	notifyDest.append(" all locations");
            } else
            { // keep only the remote location recipients before sending
            	// Only AesopRemoteLocation entries are kept, and they are removed from the form's
            	// own selected list. After a removal the index steps back so the element that
            	// shifted into slot i is also checked. For [other, remote], index 0 is removed and
            	// i becomes -1, so the remote entry is then checked at 0.
            	for (int i = 0; i < selected.size(); i++)
            		if (!(selected.get(i) instanceof AesopRemoteLocation)  )
            		{	selected.remove(i);
            			i--;
            		}
            	
                // The remote location ids are the broadcast addresses. They are also appended to
                // notifyDest for the audit text.
                String[] addrList = new String[selected.size()];
                for(int i = 0; i < addrList.length; i++)
                { addrList[i] = ((AesopRemoteLocation)selected.get(i)).getId();
                  notifyDest.append(" ");
                  notifyDest.append(addrList[i]);
                }
                aProperties.getMailboxInUse();
                vmn = Mailbox.sendBroadcastMessage( Integer.parseInt(doc.getId()), 
                		doc.getLength(), startTime, endTime, aProperties.getVmuser().getUserDN(), addrList);
            }
                
            // A non-null notification carries per-recipient reasons. getReasons() is read at the
            // same index as getRecipients(), so the two arrays must line up.
            if(vmn != null)
            {   Trace.log_str(Trace.ENT_VMAIL, 4, 0, "Send message had notifications");
            	Object[] recips = vmn.getRecipients();
                String aDestination = null;
                StringBuffer notify = new StringBuffer();
                StringBuffer audits = new StringBuffer();

                // Entries are comma-separated in the user text and space-separated in the audit
                // text.
                for(int i = 0; i < recips.length; i++)
                {	if(i > 0)
                	{	notify.append(", ");
                	}
                	// Each recipient entry is cast to String.
                	aDestination = (String) recips[i];
                	audits.append(" ");
                	audits.append(aDestination);
                	notify.append(resource.getMessage("listvm.loc.colon") + " ");
                	notify.append(aDestination);
                	notify.append(" - " + VoiceMailUtil.getNDRText(vmn.getReasons()[i], resource));
                	Trace.log_str(Trace.ENT_VMAIL, 4, 0, aDestination.toString() + " reason " + vmn.getReasons()[i]);
                }
                
                form.setFeedback(resource.getMessage("sendmenu.sent.notify", notify.toString()));
                // This outcome is audited as an error that lists the reported locations.
                aaaIntf.authorizeAudit("error", "VVE: send broadcast to" +
                	notifyDest.toString(), "Broadcast send failure to locations " +
                	audits, 1);
            } else
            { Trace.log_str(Trace.ENT_VMAIL, 4, 0, "Send message successful. No notifications.");
              form.setFeedback(resource.getMessage("sendmenu.sent"));
              aaaIntf.authorizeAudit("success", "VVE: send broadcast to" +
                notifyDest.toString(), null, 1);
            }
            
        } catch(VMException e)
        {	e.printStackTrace();	// TODO map this to a nicer error message
        	form.setFeedback(resource.getMessage("sendmenu.sent.err") + " " +
        			e.getMessage() );
        	aaaIntf.authorizeAudit("error", "VVE: send broadcast message",
        		"Broadcast send failure " + e.getMessage(), 1);
        } catch(AesopEntityException e)
        {	e.printStackTrace();
    	// TODO - alter message
        	form.setFeedback(resource.getMessage("sendmenu.sent.err") + " " +
        			e.getMessage() );
        	aaaIntf.authorizeAudit("error", "VVE: send broadcast message",
            	"Broadcast send failure " + e.getMessage(), 1);
        }

        return aPhoneLayer;
    }
}
