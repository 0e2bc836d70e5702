/*
 * Drives the voicemail list page: doPerform reads a one-shot submit type from the form, changes
 * page, sort or filter state, and returns a phone layer carrying a decision flag and, for an empty
 * list, a feedback text. Messages flow from the mailbox through storeVMails and storeVMail, which
 * wrap each one with a resolved sender and display time. They then go to filterVoiceMails, which
 * picks by list type into the filtered list held in SessionProperties, then to sortAndNumberMails,
 * which sorts and renumbers them, and last to clipMails, which cuts one 32-message page into the
 * form's display list. Each later stage reads the filtered list the earlier one stored, so
 * filterVoiceMails must have run before paging or sorting. performAfterMsgOperation uses the
 * sequence numbers in that list to pick the next message and redirects to playback.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.MessageTime;
import com.cisco.aesop.voicemail.VMAddress;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.core.UserUtils;
import com.cisco.aesop.voiceview.core.VoiceMailMessage;
import com.cisco.aesop.voiceview.core.VoiceMailUser;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVActionBase;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Keeps no fields of its own: all list state lives on the VoiceMailForm and on the filtered list
 * in SessionProperties, so each request continues from what earlier requests left there.
 */
public class ListVMAction extends VVActionBase 
{

	/**
	 * Main method from which all flow control is driven.
	 */
	@Override
	public VVPhoneLayerBase
	doPerform( ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse  response, 
			SessionProperties sesProp )
		throws IOException, 
			ServletException, 
			VVRedirectingTrap
	{
		VoiceMailForm myform = ( VoiceMailForm )form;
		VVMessageResources msgRes = sesProp.getResources();

		ListVMPhoneLayer pl = ListVMPhoneLayer.createPhoneLayer( sesProp.getPhoneType(), sesProp.getResources() );

		String submitType = myform.getSubmitType();
		// Clear the submitType so that it does not get in the way of submitType in other browser pages.
		myform.setSubmitType( null );
		// Full reload: starts at page 1, sort type 1 and list type 10, which is the unfiltered
		// list. The dirty flag set here is cleared again when populateForm ends in
		// filterVoiceMails.
		if( "RECONFIGURE".equals(submitType) )
		{
			myform.setPageNumber( 1 );
			myform.setSortType( 1 );
			myform.setListType( 10 );
			myform.setFeedbackURL( myform.getInboxReturnURL() );
			myform.setMovement( "" );
			myform.setMasterListDirty( 1 );
			pl.setDecisionFlag( 0 );
			
			populateForm( sesProp, myform );
		}
		else if( "AFTERMSGOPERATION".equals(submitType) )
		{
			performAfterMsgOperation( request.getSession(), myform, sesProp );
		}
		else if( "NEXTPAGE".equals( submitType ) )
		{
			// Wraps forward: with 3 pages, page 3 plus one goes to page 1. Only the page changes,
			// so clipMails reuses the current sort and numbering.
			int pageNumber = myform.getPageNumber() + 1;
			if( pageNumber > myform.getMaxPages() )
				pageNumber = 1;
			myform.setPageNumber( pageNumber );
			clipMails( sesProp, myform );
		}
		else if( "PREVPAGE".equals( submitType ) )
		{
			// Wraps backward: page 1 minus one gives 0, which becomes the last page.
			int pageNumber = myform.getPageNumber() - 1;
			if ( pageNumber == 0 )
				pageNumber = myform.getMaxPages();
			myform.setPageNumber( pageNumber );
			clipMails( sesProp, myform );
		}
		else if( "CHOOSESORT".equals( submitType ) )
		{
			pl.setDecisionFlag( 2 );
		}
		else if( "CANCELCHOOSESORT".equals( submitType ) )
		{
			pl.setDecisionFlag( 0 );
		}
		else if( "SORTREAD".equals( submitType ) )
		{
			// Re-sorts only when the sort type actually changes, so choosing the current sort
			// again just closes the menu (flag 0).
			pl.setDecisionFlag( 0 );
			if( myform.getSortType() != 1 )
			{
				myform.setSortType( 1 );
				sortAndNumberMails( sesProp, myform, true );
			}
		}
		else if( "SORTDATE".equals( submitType ) )
		{
			pl.setDecisionFlag( 0 );
			if( myform.getSortType() != 2 )
			{
				myform.setSortType( 2 );
				sortAndNumberMails( sesProp, myform, true );
			}
		}
		else if( "SORTNAME".equals( submitType ) )
		{
			pl.setDecisionFlag( 0 );
			if( myform.getSortType() != 3 )
			{
				myform.setSortType( 3 );
				sortAndNumberMails( sesProp, myform, true );
			}
		}
		else if( "SORTNUM".equals( submitType ) )
		{
			pl.setDecisionFlag( 0 );
			if( myform.getSortType() != 4 )
			{
				myform.setSortType( 4 );
				sortAndNumberMails( sesProp, myform, true );
			}
		}
		else if( "CHOOSELISTTYPE".equals( submitType ) )
		{
			pl.setDecisionFlag( 3 );
		}
		else if( "CANCELLISTTYPE".equals( submitType ) )
		{
			pl.setDecisionFlag( 0 );
		}
		else if( submitType != null && submitType.startsWith("LISTTYPE") )
		{
			// Remembers the previous list type so that REVERTLIST can restore it when the new
			// selection shows nothing.
			myform.setOldListType(myform.getListType());
			if( "LISTTYPEALL".equals( submitType ) )
			{
				pl.setDecisionFlag( 0 );
				if( myform.getListType() != 10 )
				{
					myform.setListType( 10 );
					filterVoiceMails( sesProp, myform );
				}
			}
			else if( "LISTTYPEURGENT".equals( submitType ) )
			{
				pl.setDecisionFlag( 0 );
				if( myform.getListType() != 11 )
				{
					myform.setListType( 11 );
					filterVoiceMails( sesProp, myform );
				}
			}
			else if( "LISTTYPENEW".equals( submitType ) )
			{
				pl.setDecisionFlag( 0 );
				if( myform.getListType() != 12 )
				{
					myform.setListType( 12 );
					filterVoiceMails( sesProp, myform );
				}
			}
			else if( "LISTTYPESAVED".equals( submitType ) )
			{
				pl.setDecisionFlag( 0 );
				if( myform.getListType() != 13 )
				{
					myform.setListType( 13 );
					filterVoiceMails( sesProp, myform );
				}
			}
			else if( "LISTTYPEDELETED".equals( submitType ) )
			{
				pl.setDecisionFlag( 0 );
				if( myform.getListType() != 14 )
				{
					myform.setListType( 14 );
					filterVoiceMails( sesProp, myform );
				}
			}
			//Add a redirect page if the listtype does not match any message of the selected type.
			if ( myform.getDisplayVoicemails().size() == 0 )
			{
				// This test reads the display list, so when the chosen type equals the current one
				// and no filtering ran, it sees the earlier list.
				myform.setFeedbackURL("/voicemail/vmList.do?submitType=REVERTLIST");
			}
		}
		else if ("REVERTLIST".equals(submitType))
		{
			myform.setListType( myform.getOldListType() );
			myform.setFeedbackURL( myform.getInboxReturnURL() );
			filterVoiceMails( sesProp, myform );
		}

		// Runs after every branch and overrides any flag set above: an empty page always gives
		// flag 1. A list type outside 10 to 14 leaves the feedback unset.
		if ( myform.getDisplayVoicemails().size() == 0 )
		{
			pl.setDecisionFlag( 1 );
			if( myform.getListType() == 10 )
				pl.setFeedback( msgRes.getMessage( "home.empty" ) );
			else if( myform.getListType() == 11 )
				pl.setFeedback( msgRes.getMessage( "home.empty.urgent" ) );
			else if( myform.getListType() == 12 )
				pl.setFeedback( msgRes.getMessage( "home.empty.new" ) );
			else if( myform.getListType() == 13 )
				pl.setFeedback( msgRes.getMessage( "home.empty.saved" ) );
			else if( myform.getListType() == 14 )
				pl.setFeedback( msgRes.getMessage( "home.empty.deleted" ) );
		}
		
		return pl;
	}


	/**
	 * Returns the form stored in the session under "VoiceMailForm", creating and storing one on
	 * first use so that later calls in the same session share it.
	 */
	public static VoiceMailForm getForm(HttpSession session) 
	{
		VoiceMailForm form = (VoiceMailForm) session.getAttribute("VoiceMailForm");
		if (form == null) 
		{
			form = new VoiceMailForm();
			session.setAttribute("VoiceMailForm", form);
		}
		return form;
	}

	/**
	 * Rebuilds the full message list from the mailbox in use, then hands it to filterVoiceMails so
	 * the filtered, sorted and paged lists all follow from it.
	 */
	private void populateForm( SessionProperties sesProp, VoiceMailForm form )
	{
		VVMessageResources resources = sesProp.getResources();
		ArrayList<VoiceMailMessage> voicemails = new ArrayList<VoiceMailMessage>();
		Message[] messages = null;
		Mailbox mbox = sesProp.getMailboxInUse();

		try 
		{
			Trace.log_str( Trace.ENT_VMAIL, 1, 0,"Attempting to read all messages");
			messages = mbox.getVVEMessages();
			if( messages == null )
				Trace.log_str( Trace.ENT_VMAIL, 1, 0, "No messages");
			else
			{
				Trace.log_str( Trace.ENT_VMAIL, 1, 0, messages.length + " messages");

				// Store all voicemails.
				storeVMails( resources, messages, voicemails );
			}
			populateFormHelper( form, voicemails, mbox );
		} 
		catch (VMException e) 
		{
			// On VMException the helper step is skipped and the list keeps what was gathered
			// before the failure.
			Trace.log_str( Trace.ENT_VMAIL, 1, 0, e.getMessage() );
		}

		// Stored and filtered even when there were no messages or reading failed, so an empty list
		// still produces empty filtered and display lists and the empty-list feedback.
		form.setAllVoicemails( voicemails );
		filterVoiceMails( sesProp, form );
	}

	/**
	 * Fills the mailbox number, type and, for type 1, the group display name, but only when no
	 * messages were read. A sysdb failure while reading the group name leaves it blank.
	 */
	private void populateFormHelper( VoiceMailForm form, ArrayList<VoiceMailMessage> voicemails, Mailbox mbox)
	{
		if( voicemails.size() == 0 ) 
		{ 
			form.setMailboxNumber( mbox.getMailboxAddress() );
			form.setMailboxType( mbox.getType() );
			try
			{
				// Mailbox type 1 is a group mailbox.
				if( form.getMailboxType() == 1 )
					form.setMailboxName( UserUtils.getDisplayNameForGroupBySysdbPath( mbox.getMailboxOwner() ) );
			}
			catch (sysdbException e) 
			{
				Trace.log_str( Trace.ENT_VMAIL, 1, 0, "Error reading full name of the group" + " " + mbox.getMailboxOwner() + " " + e.getMessage() );
				form.setMailboxName( "" );
			}
		}
	}

	/**
	 * Type 10 keeps every message. 11 keeps status 1 messages that are urgent, 12 all status 1, 13
	 * status 2 and 14 status 3. Any other type gives an empty list, and every type-11 message also
	 * passes type 12.
	 */
	private void filterVoiceMails( SessionProperties sesProp, VoiceMailForm form )
	{
		ArrayList<VoiceMailMessage> allVMails = form.getAllVoicemails();
		ArrayList<VoiceMailMessage> filteredVMails = new ArrayList<VoiceMailMessage>();

		Trace.log_str( Trace.ENT_VMAIL, 1, 0,"filterVoiceMails");

		if( form.getListType() == 10 )
			filteredVMails.addAll( allVMails );
		else
		{
			for( int x = 0;  x < allVMails.size(); x++ )
			{
				VoiceMailMessage vm = allVMails.get( x );
				Message msg = vm.getMessage();
				boolean addThis = false;
				switch( form.getListType() )
				{
					case 11:
						addThis = msg.getStatus() == 1 && vm.isUrgent();
						break;
					case 12:
						addThis = msg.getStatus() == 1;
						break;
					case 13:
						addThis = msg.getStatus() == 2;
						break;
					case 14:
						addThis = msg.getStatus() == 3;
						break;
				}
				if( addThis )
					filteredVMails.add( vm );
			}
		}
		
		// The filtered list lives in the session rather than on the form; sortAndNumberMails,
		// clipMails and performAfterMsgOperation all read it from there.
		sesProp.setFilteredVoicemails( filteredVMails );

		form.setFilteredVoicemailsSize( filteredVMails.size() );
		// Clearing the flag stops performAfterMsgOperation from removing a message again until
		// something sets it once more.
		form.setMasterListDirty( 0 );
		
		sortAndNumberMails( sesProp, form, true );
	}

	/**
	 * Sorts the session's filtered list in place for the form's sort type, then sets each
	 * message's seqNo to its index. This replaces the numbers storeVMails gave, so seqNo always
	 * indexes the filtered list as last sorted, which performAfterMsgOperation relies on.
	 */
	private void sortAndNumberMails( SessionProperties sesProp, VoiceMailForm form, boolean resort )
	{
		ArrayList<VoiceMailMessage> filteredVMails = sesProp.getFilteredVoicemails();
		ArrayList<VoiceMailMessage> displayVMails = new ArrayList<VoiceMailMessage>();

		Trace.log_str( Trace.ENT_VMAIL, 1, 0,"sortAndNumberMails");

		Collections.sort( filteredVMails, new VoiceMailComparator( form.getSortType() ) );

		VoiceMailMessage vm;
		for( int x = 0;  x < filteredVMails.size(); x++ )
		{
			vm = filteredVMails.get( x );
			vm.setSeqNo( x );
		}
		
		clipMails( sesProp, form );
	}

	/**
	 * Works out the page count and copies the current page's slice of the filtered list into the
	 * form's display list.
	 */
	private void clipMails( SessionProperties sesProp, VoiceMailForm form )
	{
		ArrayList<VoiceMailMessage> filteredVMails = sesProp.getFilteredVoicemails();
		ArrayList<VoiceMailMessage> displayVMails = new ArrayList<VoiceMailMessage>();

		Trace.log_str( Trace.ENT_VMAIL, 1, 0,"clipMails");

		int pageSize = 32;
		// Integer division gives ceiling pages. For 70 mails, 69 / 32 = 2 and plus one gives 3
		// pages. For 32 mails, 31 / 32 = 0, so 1 page. For 0 mails, -1 / 32 truncates to 0, so 1
		// page with an empty slice.
		form.setMaxPages( ( ( filteredVMails.size() - 1 ) / pageSize ) + 1 );
		// Clamps the page after the list has shrunk, such as when it drops from 3 pages to 2 while
		// page 3 was shown.
		if( form.getPageNumber() > form.getMaxPages() )
			form.setPageNumber( form.getMaxPages() );
		
		// Clip out the display voicemails.
		int startClip = ( form.getPageNumber() - 1 ) * pageSize;
		// For 70 mails on page 3 the slice runs from 64 up to 70, so the last page holds 6
		// messages.
		int endClip =  Math.min( startClip + pageSize, filteredVMails.size() );
		for( int seqNo = startClip; seqNo < endClip; seqNo++ )
			displayVMails.add( filteredVMails.get( seqNo ) );
		
		form.setDisplayVoicemails( displayVMails );
	}
	
	/**
	 * Appends one wrapper per message, numbering from the list's current size. With 5 already
	 * present, the new ones get 5, 6 and onward.
	 */
	public static void storeVMails( VVMessageResources resources, Message messages[], 
			ArrayList<VoiceMailMessage> currVMails )
	{
		VoiceMailMessage vmail = null;
		int currSize = currVMails.size();
		for ( int count = 0; count < messages.length; ++count )
		{
			vmail = storeVMail( resources, messages[ count ] );
			vmail.setSeqNo( currSize + count );
			currVMails.add( vmail );
		}
	}

	/**
	 * Wraps a message and picks its sender label through a chain of cases, first match wins, then
	 * sets the display time. Lookup failures fall back to an unknown-caller user.
	 */
	public static VoiceMailMessage storeVMail( VVMessageResources resources, Message message )
	{
		VMAddress address = null;
        VoiceMailMessage vmailmessage = null;
		address = message.getSenderAddress();
		vmailmessage = new VoiceMailMessage();
		vmailmessage.setMessage( message );
        Trace.log_str( Trace.ENT_VMAIL, 1, 0, "Message ID: "+ vmailmessage.getMessage().getMsgId() + " Sender: " + message.getSender());
        Trace.log_str( Trace.ENT_VMAIL, 1, 0, "Type: "+ message.getType());
        Trace.log_str( Trace.ENT_VMAIL, 1, 0, "Status: "+ message.getStatus());
        // With no sender address, the sender becomes a type 1 unknown caller with no extension.
        if ( address != null )
        {
            Trace.log_str( Trace.ENT_VMAIL, 1, 0, "The location of the sender: "+ address.getLocation());
            String locInit = address.getLocationAbbreviation();

            // The abbreviation is used only for the trace line below.
            if (locInit == null)
            	locInit = "";
            Trace.log_str( Trace.ENT_VMAIL, 1, 0, "The location initials of the sender: "+ locInit );

            Trace.log_str( Trace.ENT_VMAIL, 1, 0, "The phone number of the sender: "+ address.getPhoneno());

            Trace.log_str( Trace.ENT_VMAIL, 1, 0, "Extension: "+ address.getExtn() );
			try
			{
				String sender = message.getSender();
				String firstName = null;
				String lastName = null;
				String extension = null;
				int type = 1;
				boolean manualConstruct = false;
				String userId = null;
				int index = -1;  // Index returned from indexOf() method.

                Trace.log_str( Trace.ENT_VMAIL, 1, 0, "senderstr: "+ sender);
				if ( address.getUser() != null )
				{
	                userId = address.getUser().getUserId();
				}
                Trace.log_str( Trace.ENT_VMAIL, 1, 0, "address.getUser().getUserId(): "+ userId);

				// Message kind is tested before sender identity, so a type 50, non-delivery or
				// type 4/6 message shows its fixed label even when the sender is a known user.
				if ( message.getType() == 50 )
				{
					// Broadcast message
					type = 8;
					lastName = resources.getMessage( "playvm.broadcast.msg" );
					manualConstruct = true;
					extension = "";
				}
				else if ( vmailmessage.isNDR() )
				{
					// Non-delivery receipt.
					type = 8;
					lastName = resources.getMessage( "playvm.ndr" )+ " " + 
							VoiceMailUtil.getReceiptRecipientText( message, address, userId, resources );
					extension = "";
					manualConstruct = true;
				}
				else if(( message.getType() == 4 ) ||
						(message.getType() == 6 ))
				{
					// Delivery receipt.
					type = 8;
					// Unlike the two cases above, this leaves extension null rather than "".
					lastName = resources.getMessage( "listvm.ddr" );
					manualConstruct = true;
				}
				else if ( (userId != null)&& !(address.getUser().isGroup()) )
				{
					// Get user's name.
					userId = "/sw/local/users/" + userId;
                    firstName = UserUtils.getFirstNameForUser( userId );
	                lastName = UserUtils.getLastNameForUser( userId );
	                extension = address.getExtn();
					manualConstruct = true;
				}
				else if ( (userId != null)&& address.getUser().isGroup() )
				{
					//Get Group name
                    userId = "/sw/local/groups/" + userId;
                    type = 8;
					lastName = UserUtils.getDisplayNameForGroupBySysdbPath( userId );
	                extension = address.getExtn();
					manualConstruct = true;
				}
				else if ( ( (index = sender.indexOf( '<' ) ) != -1 ) && 
						  ( (index = sender.indexOf( '>' ) ) != -1 ) &&
						  ( (index = sender.indexOf( '@' ) ) != -1 ) )
				{
					// External user.
					type = 8;
					lastName = sender.substring( 0, sender.indexOf( '<' ) );
					if ( address.getPhoneno().indexOf( '@' ) == -1 )
	                	extension = address.getPhoneno();
	                else
	                	extension = "";
				}
				else
				{
					type = 1;
					// Caller name and phone number are shown only when
					// MailboxManager.playCallerId() allows it. A number containing '@' is never
					// used as the extension.
					if ( MailboxManager.playCallerId() && ( message.getCallerName() != null ) )
					{
						lastName = message.getCallerName(); 
					}
					else
					{
						lastName = resources.getMessage( "listvm.unknowncaller" );
					}
					if ( MailboxManager.playCallerId() && (address.getPhoneno().indexOf( '@' ) == -1 ) )
						extension = address.getPhoneno();
					else
						extension = "";
				}
				VoiceMailUser vmuser = new VoiceMailUser( type, userId, firstName, lastName, extension );			
											
				vmailmessage.setUser( vmuser );
				
				// Only the external-sender case and the final fallback leave manualConstruct
				// false, so only those get refined by the sender's location.
				if ( !manualConstruct )
				{
					if ( address.getLocation() != null )
					{
						if( "umg".equals(address.getLocation()) )
						{
							// Location "umg" clears the names and location details and keeps just
							// the phone number as extension, with type 128.
							vmuser.setType( 128 );
							vmuser.setFirstname( null );
							vmuser.setLastname( null );
							vmuser.setLocationName( null );
							vmuser.setLocationAbbr( null );
							vmuser.setLocationNumber( null );
							vmuser.setExtension( address.getPhoneno() );
						}
						else
						{
							// Get location's fullname and extension.
							AesopRemoteLocation remoteLocation = AesopLocationHelper.getLocationById( address.getLocation() );
							try
							{
								AesopEntity remoteUser = UserUtils.getRemoteAddressEntity( address.getLocation(), address.getExtn() );
					
								switch (remoteUser.getType() )
								{
								case 2:
								case 4:
									vmuser.setType( 2 );
									vmuser.setFirstname( ( ( RemoteUser ) remoteUser ).getGivenName() );
									vmuser.setLastname( ( ( RemoteUser ) remoteUser ).getSurName() );
									vmuser.setLocationName( remoteLocation.getDescription() );
									vmuser.setLocationAbbr( remoteLocation.getAbbreviation() );
									vmuser.setLocationNumber( address.getLocation() );
									// The extension joins location and extension strings, so
									// location "81" with extension "1234" shows as "811234".
									vmuser.setExtension( address.getLocation() + address.getExtn() );
									break;
								case 128:
									// A remote entity of type 128 is sent to the catch below,
									// which fills in location details only and keeps the bare
									// extension.
									throw new AesopEntityException( 0 );
								default:
									break;
								}
							}
							catch (AesopEntityException e)
							{
								vmuser.setType( 128 );
								vmuser.setLocationName( remoteLocation.getDescription() );
								vmuser.setLocationAbbr( remoteLocation.getAbbreviation() );
								vmuser.setLocationNumber( address.getLocation() );
								vmuser.setExtension( address.getExtn() );
							}
						}
					}
				}
			
            }
            catch (sysdbException e)
            {
                // A sysdb lookup failure anywhere above replaces whatever user was built with a
                // type 2 unknown caller that keeps the sender's extension.
                Trace.log_str( Trace.ENT_VMAIL,1,0,"sysdbException: "+ e.getMessage());
                VoiceMailUser vmuser = new VoiceMailUser( 2, 
                		null, null, 
                		resources.getMessage( "listvm.unknowncaller" ), 
                		address.getExtn() );
                vmailmessage.setUser( vmuser );
            }
            catch (AesopEntityException e)
            {
                // Reached only by an AesopEntityException that the inner handler does not catch;
                // the fallback user matches the sysdb case.
                Trace.log_str(Trace.ENT_VMAIL,1,0,"AesopEntityException: "+
                        e.getMessage());
                VoiceMailUser vmuser = new VoiceMailUser( 2, 
                		null, null, 
                		resources.getMessage( "listvm.unknowncaller" ), 
                		address.getExtn() );
                vmailmessage.setUser( vmuser );
            }
		}
		else
		{
			Trace.log_str(Trace.ENT_VMAIL,1,0, "Unknown caller");
			VoiceMailUser vmuser = new VoiceMailUser( 1,
					null, null,
					resources.getMessage( "listvm.unknowncaller" ),
					null );
			vmailmessage.setUser( vmuser );
		}
		// Non-delivery messages show their attachment's time and type 4/6 receipts their receive
		// time; all others show the message time.
		MessageTime timeStamp = message.getMessageTime();
		if ( vmailmessage.isNDR() )
		{
			timeStamp = message.getAttachment().getMessageTime();
		}
		else if(( message.getType() == 4 ) ||
				(message.getType() == 6 ))
		{
			timeStamp = message.getReceiveTime();
		}
		vmailmessage.setMsgTimeDisplay( VoiceMailUtil.getDisplayForMessageTime( timeStamp, false, resources ) ); 
		Trace.log_str( Trace.ENT_VMAIL,1,0, "Date: "+ vmailmessage.getMsgTimeDisplay()); 

		return vmailmessage;
    }
	
	/**
	 * Chooses the message to play after an operation in playback. It reads the movement, the
	 * filtered count and seqNo before any refresh and clears the movement so it acts only once.
	 */
	public VVPhoneLayerBase
	performAfterMsgOperation( HttpSession session, VoiceMailForm newForm, SessionProperties sesProp ) 
		throws VVRedirectingTrap
	{
		int nextSeqNo;
		String movement = newForm.getMovement();
		int currNumMails = newForm.getFilteredVoicemailsSize();
		int currSeqNo = newForm.getSeqNo();
		newForm.setMovement( "" );

		Trace.log_str( Trace.ENT_VMAIL, 1, 0, "MOVEMENT " + movement );
		Trace.log_str( Trace.ENT_VMAIL, 1, 0, "masterListDirty " + newForm.getMasterListDirty() );
		Trace.log_str( Trace.ENT_VMAIL, 1, 0, "Sequence number " + currSeqNo );

		if( newForm.getMasterListDirty() != 0 )
		{
			// Removes the message at currSeqNo from the full list, relying on seqNo still indexing
			// the filtered list as last numbered, then refilters, which re-sorts and renumbers.
			newForm.getAllVoicemails().remove( sesProp.getFilteredVoicemails().get( currSeqNo ) );
			filterVoiceMails( sesProp, newForm );
			int newNumMails = newForm.getFilteredVoicemailsSize();

			// Update the current sequence number in case it was in the 
			// vicinity of this message.
			currSeqNo -= currNumMails - newNumMails;

			// Worked numbers: with 10 filtered mails, seqNo 4 and one mail removed, currSeqNo
			// drops to 3 above, so ADD1 plays the mail that followed the removed one (now at 4).
			// MINUS1 starts again from 4 here and so plays the mail before it (3).
			if( "MINUS1".equals( movement ) )
				currSeqNo = currSeqNo + 1;
			// From here the wrap test uses the shrunken count.
			currNumMails = newNumMails;
		}

		// Returns to the list instead of playback. When nothing was removed, the list is
		// refiltered here so it reflects changes made during playback.
		if ( "INBOX".equals( movement ) || "".equals( movement ) )
		{
			if( newForm.getMasterListDirty() == 0 )
				filterVoiceMails( sesProp, newForm );
			return null;
		}
		else if( "ADD1".equals( movement ) )
			nextSeqNo = currSeqNo + 1;
		else if( "MINUS1".equals( movement ) )
			nextSeqNo = currSeqNo - 1;
		else
			nextSeqNo = currSeqNo;

		// Wrap to the first message if the sequence number is out of range.
		if ( (nextSeqNo >= currNumMails ) || nextSeqNo < 0 )
			nextSeqNo = 0; 

		// Hands the count and the chosen position to the playback form in the session. The method
		// then leaves by throwing the redirect, so it returns normally only on the INBOX path.
		MediaForm sequentialform = PlaySequentialVMAction.getForm( session );
		sequentialform.setMaxMails( currNumMails );
		sequentialform.setSequenceNumber( nextSeqNo );
		throw new VVRedirectingTrap( "playvm" );

	}

}
