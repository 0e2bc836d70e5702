/*
 * Draws the phone screens of the send-new-message flow. The action sets decisionFlag, plus
 * feedback text for error screens, and drawPage turns it into one Cisco IP phone menu or text
 * object. Each draw method reads the SearchForm for recipients, cancel URLs, page type, urgency,
 * privacy, forward flow and send time. Its softkeys and menu items call sendNewMessage.do,
 * sendMenuStage3.do or recordvm.do with a submitType, so each screen's buttons choose the next
 * request. The messages field used for all text comes from the base class through the constructor.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenuItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voicemail.MessageTime;
import com.cisco.aesop.voiceview.core.VVUtil;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

//this takes over all of the pages once the user is in the new message flow

public class SendNewMessagePhoneLayer extends VVPhoneLayerBase
{
	//decision flags
	public static final int RECIPIENT_LIST = 0;
	/**
	 * Values for decisionFlag; drawPage has a case for each of 0 to 6.
	 */
	public static final int FEEDBACK = 1;
	public static final int MASTER_MENU = 2;
	public static final int FEEDBACK2HOME = 3;
	public static final int FEEDBACK2MENU = 4;
	public static final int PLAY_RECORDING = 5;
	public static final int MENU_SEND_TIME = 6;

	
	public static final int EDIT_DATE = 20;

	private int decisionFlag = RECIPIENT_LIST; //which flag is set to determine which type of phone object is displayed
	/**
	 * Read only by the three feedback screens; it stays null until setFeedback is called.
	 */
	private String feedback; //used to pass the error to the CiscoIPPhoneText

	/**
	 * The constructor is private, so instances are made only here, one per request in the action.
	 */
	public static SendNewMessagePhoneLayer createPhoneLayer( int pt, VVMessageResources messages )
	{
		 return new SendNewMessagePhoneLayer(pt, messages);
	}

	private SendNewMessagePhoneLayer( int pt, VVMessageResources messages )
	{
		super ( pt, messages );
	}

	public void setDecisionFlag( int i )
	{
		decisionFlag = i;
	}

	public void setFeedback( String s )
	{
		feedback = s;
	}

	public CiscoIPPhoneObject drawPage( ActionForm oForm, HttpServletRequest request, HttpServletResponse response )
	{
		SearchForm form = (SearchForm) oForm;
		CiscoIPPhoneObject obj = null;

		// A flag with no case here, such as EDIT_DATE, leaves obj null and that is what is
		// returned.
		switch ( decisionFlag )
		{
			case RECIPIENT_LIST:
				obj = drawPageRecipientList(form, request);
				break;
			case FEEDBACK:
				obj = drawPageFeedback(form, request);
				break;
			case MASTER_MENU:
				obj = drawPageMasterMenu(form, request);
				break;
			case FEEDBACK2HOME:
				obj = drawPageFeedback2Home(form, request);
				break;
			case FEEDBACK2MENU:
				obj = drawPageFeedback2MasterMenu(form, request);
				break;
			case PLAY_RECORDING:
				obj = drawPagePlayRecording(form, request);
				break;
			case MENU_SEND_TIME:
				obj = drawPageMenuChooseSendTimeMenu(form, request);
				break;
		}

		return obj;
	}

	public CiscoIPPhoneObject drawPageRecipientList( SearchForm form, HttpServletRequest request )
	{
		CiscoIPPhoneMenu menu = new CiscoIPPhoneMenu();
		ArrayList array = new ArrayList();
		ArrayList softKeys = new ArrayList();
		CiscoIPPhoneMenuItem item = null;
		CiscoIPPhoneSoftKey softKey = null;
		String str = null;

		ArrayList selList = form.getSelectedList();
		String locTxt = messages.getMessage( "searchbn.res.loc" );
		String extTxt = messages.getMessage( "searchbn.res.extn" );

		menu.setTitle( messages.getMessage("sr.recipientlist" ));
		menu.setPrompt( "" );

		//draw the list of items added so far
		for (int loop = 0; loop < selList.size(); loop++)
		{
			AesopEntity curEntry = (AesopEntity)selList.get(loop);
			item = new CiscoIPPhoneMenuItem();

			try
			{
				// If building an entry's display text throws, that entry is left off the menu but
				// stays in the selected list, so it still counts toward the limit and the
				// recording text.
				item.setName( VoiceMailUtil.getDisplayForAesopEntity( curEntry, messages ) );
				// The phone adds uniqueId with this entry's key to the request of the softkey
				// pressed, which is how REMOVE receives form.getUniqueId().
				item.setUrl( "QueryStringParam:uniqueId=" + curEntry.getKey() );
				array.add( item );
			} catch (AesopEntityException e)
			{
				e.printStackTrace();
			}
		}

		menu.setMenuItems( array );

		// The add-more key is shown only under 100 recipients: at 99 it appears, at 100 it does
		// not.
		if (form.getSelectedList().size() < 100)
		{
			softKey = new CiscoIPPhoneSoftKey();
			softKey.setName( messages.getMessage( "softkey.addmore" ));
			softKey.setUrl ( "/voicemail/sendNewMessage.do?submitType=ADDMORE" );
			softKey.setPosition ( 1 );
			softKeys.add( softKey );
		}

		softKey = new CiscoIPPhoneSoftKey();
		softKey.setName( messages.getMessage( "softkey.remove" ));
		softKey.setUrl ( "/voicemail/sendNewMessage.do?submitType=REMOVE" );
		softKey.setPosition ( 2 );
		softKeys.add( softKey );

		softKey = new CiscoIPPhoneSoftKey();
		softKey.setName ( messages.getMessage( "softkey.cancel" ));
		// The cancel target was chosen by the entry path: home for a new message, the playback
		// page for reply or forward.
		softKey.setUrl ( form.getCancelUrlRecipientList() );
		softKey.setPosition ( 3 );
		softKeys.add( softKey );

		softKey = new CiscoIPPhoneSoftKey();
		// Page type 2 means DONE leads to the master menu, so the key says done; otherwise DONE
		// starts recording, so it says record.
		if (form.getPageType() == 2)
			softKey.setName( messages.getMessage( "softkey.done" ));
		else
			softKey.setName ( messages.getMessage( "softkey.record" ));
		softKey.setUrl ( "/voicemail/sendNewMessage.do?submitType=DONE" );
		softKey.setPosition ( 4 );
		softKeys.add( softKey );

		menu.setSoftkeys( softKeys );

    	return menu;
	}

	public CiscoIPPhoneObject drawPageFeedback( SearchForm form, HttpServletRequest request )
	{
		CiscoIPPhoneText text = new CiscoIPPhoneText();
		CiscoIPPhoneSoftKey softKey = null;
		ArrayList array = new ArrayList();

		text.setTitle( messages.getMessage( "sr.recipientlist" ));
		text.setPrompt( "" );
		text.setText( feedback );

		softKey = new CiscoIPPhoneSoftKey();
		softKey.setName ( messages.getMessage( "softkey.back" ));
		// Position 3 is the only softkey, so Back is the one way off this error screen.
		softKey.setUrl ( "/voicemail/sendNewMessage.do?submitType=JUSTADDED" ); //back to the recipient list
		softKey.setPosition ( 3 );
		array.add( softKey );

		text.setSoftkeys( array );
		return text;
	}

	public CiscoIPPhoneObject drawPageFeedback2MasterMenu( SearchForm form, HttpServletRequest request )
	{
		CiscoIPPhoneText text = new CiscoIPPhoneText();
		CiscoIPPhoneSoftKey softKey = null;
		ArrayList array = new ArrayList();

		text.setTitle( messages.getMessage( "home.sendmessages" ));
		text.setPrompt( "" );
		text.setText( feedback );

		softKey = new CiscoIPPhoneSoftKey();
		softKey.setName ( messages.getMessage( "softkey.back" ));
		// Back goes to the send menu stage without a submitType, leaving that action to choose
		// what to show.
		softKey.setUrl ( "/voicemail/sendMenuStage3.do" );
		softKey.setPosition ( 3 );
		array.add( softKey );

		text.setSoftkeys( array );
		return text;
	}

	private CiscoIPPhoneObject drawPageFeedback2Home( SearchForm form, HttpServletRequest request )
	{
		CiscoIPPhoneText text = new CiscoIPPhoneText();
		CiscoIPPhoneSoftKey softKey = null;
		ArrayList array = new ArrayList();

		text.setTitle( messages.getMessage( "home.sendmessages" ));
		text.setPrompt( "" );
		text.setText( feedback );

		softKey = new CiscoIPPhoneSoftKey();
		softKey.setName ( messages.getMessage( "softkey.ok" ));
		// OK follows cancelUrlStage3, so after a recording error the user lands home or on the
		// playback page.
		softKey.setUrl ( form.getCancelUrlStage3() );
		softKey.setPosition ( 1 );
		array.add( softKey );

		text.setSoftkeys( array );
		return text;

	}

	private CiscoIPPhoneObject drawPageMasterMenu(SearchForm form, HttpServletRequest request)
	{
		CiscoIPPhoneMenu menu = new CiscoIPPhoneMenu();
		CiscoIPPhoneMenuItem item = null;
		ArrayList array = new ArrayList();
		ArrayList softkeys = new ArrayList();

		// The recorded length is split into two strings that fill the sendmenu.prompt arguments.
		String str[] = VVUtil.breakSeconds(form.getRecordingLength());

		
		menu.setTitle ( messages.getMessage("home.sendmessages") );
		menu.setPrompt ( messages.getMessage( "sendmenu.prompt", str[0], str[1] ));
			
		item = new CiscoIPPhoneMenuItem();

		// In the forward flow the first two items speak of an introduction rather than the
		// message, but they call the same URLs.
		if (form.isForwardFlow()) {
			item.setName ( messages.getMessage("sendmenu.hear.intro") );
		}
		else {
			item.setName ( messages.getMessage("sendmenu.hear") );
		}
		item.setUrl ( "/voicemail/sendMenuStage3.do?submitType=PLAYRECORDING" );
		array.add( item );

		item = new CiscoIPPhoneMenuItem();

		if (form.isForwardFlow()) {
			item.setName ( messages.getMessage ( "sendmenu.record.intro" ) );
		}
		else {
		    item.setName ( messages.getMessage ( "sendmenu.recordagain" ) );
		}
		item.setUrl ( "/voicemail/recordvm.do?submitType=RERECORD" );
		array.add( item );

		item = new CiscoIPPhoneMenuItem();
		item.setName ( messages.getMessage("sendmenu.changeaddr") );
		item.setUrl ( "/voicemail/sendNewMessage.do?submitType=JUSTADDED" ); //back to the recipient list
		array.add( item );

		item = new CiscoIPPhoneMenuItem();
		// Each toggle label names the opposite of the current state, and the stage-3 action flips
		// the flag.
		if (form.isUrgent())
		    item.setName ( messages.getMessage("sendmenu.unmarkurgent") );
		else
			item.setName ( messages.getMessage("sendmenu.markurgent") );

		item.setUrl ( "/voicemail/sendMenuStage3.do?submitType=TOGGLEURGENT" );
		array.add( item );

		item = new CiscoIPPhoneMenuItem();
		if (form.isPryvate())
			item.setName ( messages.getMessage("sendmenu.unmarkprivate") );
		else
			item.setName ( messages.getMessage("sendmenu.markprivate") );

		item.setUrl ( "/voicemail/sendMenuStage3.do?submitType=TOGGLEPRIVATE" );
		array.add( item );

		item = new CiscoIPPhoneMenuItem();

		// A null send time is shown as the start-immediately text; otherwise the time from
		// getSendTime().getTime() is wrapped in a MessageTime and formatted for display.
		if (form.getSendTime() == null)
		{
			item.setName ( messages.getMessage("sendmenu.send.time") + "\n    " +
					messages.getMessage("broadcast.start.imme"));
		}
		else
		{
			item.setName ( messages.getMessage("sendmenu.send.time") + "\n    " +
				VoiceMailUtil.getDisplayForMessageTime( new MessageTime(form.getSendTime().getTime()), true, messages ));
		}

		item.setUrl ( "/voicemail/sendMenuStage3.do?submitType=SENDTOSETSENDTIME" );
		array.add( item );

		menu.setMenuItems( array );

		CiscoIPPhoneSoftKey sk = new CiscoIPPhoneSoftKey();
		sk.setName ( messages.getMessage("softkey.select") );
		// SoftKey:Select is the phone's built-in action that opens the highlighted menu item.
		sk.setUrl ( "SoftKey:Select" );
		sk.setPosition ( 1 );
		softkeys.add( sk );

		sk = new CiscoIPPhoneSoftKey();
		sk.setName ( messages.getMessage("softkey.send") );
		sk.setUrl ( "/voicemail/sendMenuStage3.do?submitType=SENDMESSAGE" );
		sk.setPosition ( 2 );
		softkeys.add( sk );

		sk = new CiscoIPPhoneSoftKey();
		sk.setName ( messages.getMessage("softkey.cancel") );
		// Cancel uses the same stage-3 cancel URL as the feedback-to-home screen.
		sk.setUrl ( form.getCancelUrlStage3() );
		sk.setPosition ( 3 );
		softkeys.add( sk );

		menu.setSoftkeys( softkeys );

    	return menu;
	}

	private CiscoIPPhoneObject drawPagePlayRecording(SearchForm form, HttpServletRequest request)
	{
		CiscoIPPhoneText text = new CiscoIPPhoneText();
		CiscoIPPhoneSoftKey softKey = null;
		ArrayList array = new ArrayList();

		text.setTitle ( messages.getMessage("home.sendmessages") );
		text.setPrompt ( "" );
		text.setText ( messages.getMessage("playvm.playing") );

		softKey = new CiscoIPPhoneSoftKey();
		softKey.setName ( messages.getMessage( "softkey.end" ));
		// End sends DONE to the stage-3 action, which decides what follows playback.
		softKey.setUrl ( "/voicemail/sendMenuStage3.do?submitType=DONE" );
		softKey.setPosition ( 4 );
		array.add( softKey );

		text.setSoftkeys( array );
		return text;
	}

	/**
	 * Four send-time choices, each mapped to its own stage-3 submitType. Cancel sends DONE to
	 * stage 3 and sets no time here.
	 */
	private CiscoIPPhoneObject drawPageMenuChooseSendTimeMenu(SearchForm form, HttpServletRequest request)
	{
		CiscoIPPhoneMenu menu = new CiscoIPPhoneMenu();
		CiscoIPPhoneMenuItem item = null;
		ArrayList array = new ArrayList();
		ArrayList softkeys = new ArrayList();

		menu.setTitle ( messages.getMessage("home.sendmessages") );
		menu.setPrompt ( "" );
		//Start Immediately
		item = new CiscoIPPhoneMenuItem();
		item.setName ( messages.getMessage("broadcast.start.imme"));
		item.setUrl ( "/voicemail/sendMenuStage3.do?submitType=SETSENDIMMEDIATELY" );
		array.add( item );

		//Later Today
		item = new CiscoIPPhoneMenuItem();
		item.setName ( messages.getMessage("sendmenu.later.today"));
		item.setUrl ( "/voicemail/sendMenuStage3.do?submitType=SENDTOSTARTDATEADD0" );
		array.add( item );

		//Tomorrow
		item = new CiscoIPPhoneMenuItem();
		item.setName ( messages.getMessage("sendmenu.tomorrow"));
		item.setUrl ( "/voicemail/sendMenuStage3.do?submitType=SENDTOSTARTDATEADD1" );
		array.add( item );

		//Select Time
		item = new CiscoIPPhoneMenuItem();
		item.setName ( messages.getMessage("sendmenu.select.time"));
		item.setUrl ( "/voicemail/sendMenuStage3.do?submitType=SENDTOSTARTDATEPICK" );
		array.add( item );


		menu.setMenuItems( array );

		CiscoIPPhoneSoftKey sk = new CiscoIPPhoneSoftKey();
		sk.setName ( messages.getMessage("softkey.select") );
		sk.setUrl ( "SoftKey:Select" );
		sk.setPosition ( 1 );
		softkeys.add( sk );

		sk = new CiscoIPPhoneSoftKey();
		sk.setName ( messages.getMessage("softkey.cancel") );
		sk.setUrl ( "/voicemail/sendMenuStage3.do?submitType=DONE" );
		sk.setPosition ( 3 );
		softkeys.add( sk );

		menu.setSoftkeys( softkeys );

    	return menu;
	}

}
