/*
 * Builds the phone screens for viewing and editing one message-notification device, and picks the
 * screen from the page type the form carries. drawPage dispatches on that type. Each device screen
 * reads the device at the form's sequence number from the form's device array, so the array must
 * already be filled (NotifDeviceListAction does this on RECONFIGURE) and the index chosen before
 * drawing. Menu items and softkeys carry relative action URLs whose submitType tells DeviceMenu.do
 * what the user picked. Input screens submit the entered text under a named query parameter. All
 * visible text comes from the inherited message resources, looked up by key.
 */
package com.cisco.aesop.voiceview.framework.msgsettings;

import com.cisco.aesop.entity.notification.Device;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneInput;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneInputItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenuItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voicemail.vmconfig.VMDevice;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

public class DeviceMenuPhoneLayer extends VVPhoneLayerBase
{
    // This is the static factory method
    public static DeviceMenuPhoneLayer createPhoneLayer(
                        int phoneType, VVMessageResources voiceviewMessages)
    {
        // The constructor is private, so this factory is the only way to get an instance from
        // outside the class; each call returns a new layer bound to the given phone type and
        // resources.
        return new DeviceMenuPhoneLayer(phoneType, voiceviewMessages);
    }
            
    // Constructor - private by design
    private DeviceMenuPhoneLayer(int phoneType, VVMessageResources messages)
    {
        // The messages field used by every drawing method below is not declared in this class, so
        // it comes from the base class.
        super(phoneType, messages);
    }
            


    /**
     * The cast to NotifForm throws ClassCastException for any other form type. Page types 0 to 4
     * and 9 each map to one private builder. Any other value matches no case, so page stays null
     * and null is returned.
     */
    @Override
    public CiscoIPPhoneObject drawPage (ActionForm form, HttpServletRequest request,
                                               HttpServletResponse response) 
    {

        CiscoIPPhoneObject         	page = null;
        NotifForm              		notifForm = (NotifForm)form;
        
        switch(notifForm.getPageType())
        {
        case 0:     // device menu
           page = drawPageDeviceMenu(notifForm, request, response);
           break;
        case 1:     // select trigger
           page = drawPageSelectTrigger(notifForm, request, response);
           break;
        case 2:     // edit address
           page = drawPageEditAddress(notifForm, request, response);
           break;
        case 3:     // edit extra digits
           page = drawPageEditExtraDigits(notifForm, request, response);
           break;
        case 4:     // edit email text
           page = drawPageEditEmailText(notifForm, request, response);
           break;
        case 9:     // feedback
           page = drawPageFeedback(notifForm, request, response);
           break;
        }
    
        return page;
    }

   
   /**
    * This is the initial menu page - the page we get to after the user selects
    * a notification device from the notification devices menu.  This menu
    * has items to toggle the device state and to edit the device properties.
    */
    private CiscoIPPhoneObject drawPageDeviceMenu (NotifForm notifForm, HttpServletRequest request,
                                               HttpServletResponse response) 
    {

        // Create beans
        CiscoIPPhoneMenu         	page = new CiscoIPPhoneMenu();
        CiscoIPPhoneMenuItem    	pageMenuItem;
        ArrayList                   pageMenuItems = new ArrayList();
        CiscoIPPhoneSoftKey        	pageSoftkey;
        ArrayList                   pageSoftkeys = new ArrayList();

		// Get the notification device
		VMDevice vmDevices[] = notifForm.getDevices();
		// The sequence number is used directly as an array index, so it must lie between 0 and
		// length-1 of the devices array. A value outside that range throws
		// ArrayIndexOutOfBoundsException, and a devices array that was never set throws
		// NullPointerException.
		int index = notifForm.getSequenceNumber();
		VMDevice vmDevice = vmDevices[index];
		Device notifDevice = vmDevice.getDevice();
		// This flag controls the number-versus-email wording and which third menu item is added
		// below.
		boolean phoneDevice = NotifUtils.isPhoneDevice(notifDevice.getType());


        //------------- Title
        page.setTitle(NotifUtils.getTypeToName(notifDevice.getType(), messages)
                      + NotifUtils.getStatus(vmDevice, messages));

        //------------- Prompt - blank
        page.setPrompt("");

        //------------- Turn On/Turn Off

        pageMenuItem = new CiscoIPPhoneMenuItem();

            // This is a toggle - we must decide which option to offer
        if (vmDevice.getEnabled())
        {
            // The item always offers the opposite of the current state: an enabled device gets
            // Turn Off with submitType TURNOFF, and a disabled one gets Turn On with TURNON.
            pageMenuItem.setName(messages.getMessage("notifs.turn.off"));
            pageMenuItem.setUrl("/msgsettings/DeviceMenu.do?submitType=TURNOFF");
        } else
        {
            pageMenuItem.setName(messages.getMessage("notifs.turn.on"));
            pageMenuItem.setUrl("/msgsettings/DeviceMenu.do?submitType=TURNON");
        }
        
        pageMenuItems.add(pageMenuItem);        // Add menu item to menu items

        //------------- Edit Number/Address

        pageMenuItem = new CiscoIPPhoneMenuItem();

        // The newline and three spaces put the current contact on its own indented line under the
        // label. Only the label key differs between phone and email devices; both submit
        // EDITADDRESS.
        if (phoneDevice)
            pageMenuItem.setName(messages.getMessage("notifs.edit.number") + "\n   " + notifDevice.getContact());
        else
            pageMenuItem.setName(messages.getMessage("notifs.edit.email") + "\n   " + notifDevice.getContact());
        pageMenuItem.setUrl("/msgsettings/DeviceMenu.do?submitType=EDITADDRESS");
        
        pageMenuItems.add(pageMenuItem);        // Add menu item to menu items

        //------------- Edit Extra-Digits/Text/VM-Attach

        if (phoneDevice) {
            // The third item depends on the device kind. Phone devices get extra digits
            // (SELECTEXTRADIGITS). Other types except 32 get editable email text (EDITTEXT). Type
            // 32 gets the attach-to-email item (EDITATTACHVM) instead.
            pageMenuItem = new CiscoIPPhoneMenuItem();
    
            pageMenuItem.setName(messages.getMessage("notifs.extra.digits") + "\n   " + notifDevice.getExtraText());
            pageMenuItem.setUrl("/msgsettings/DeviceMenu.do?submitType=SELECTEXTRADIGITS");
            
            pageMenuItems.add(pageMenuItem);        // Add menu item to menu items

        }else if (notifDevice.getType() != 32) {
            pageMenuItem = new CiscoIPPhoneMenuItem();

            pageMenuItem.setName(messages.getMessage("notifs.edit.email.text") + "\n   " + notifDevice.getExtraText());
            pageMenuItem.setUrl("/msgsettings/DeviceMenu.do?submitType=EDITTEXT");

            pageMenuItems.add(pageMenuItem);        // Add menu item to menu items
        } else {
		   // device type 32 - voice mail attachment allowed/disallowed
		   pageMenuItem = new CiscoIPPhoneMenuItem();
		   // The current attach setting is shown using the yes/no softkey texts as the second line
		   // of the label.
		   if (vmDevice.getAttachVM()) {
			  pageMenuItem.setName(messages.getMessage("notifs.attach.to.email") + "\n   " 
								   + messages.getMessage("softkey.yes"));
		   } else {
			  pageMenuItem.setName(messages.getMessage("notifs.attach.to.email") + "\n   " 
								   + messages.getMessage("softkey.no"));
		   }		   
		   pageMenuItem.setUrl("/msgsettings/DeviceMenu.do?submitType=EDITATTACHVM");
		   pageMenuItems.add(pageMenuItem);        // Add menu item to menu items
		}

         //------------- All/Urgent Messages

        pageMenuItem = new CiscoIPPhoneMenuItem();

        // Only the exact string "A" shows All messages. Any other value, such as "U", lowercase
        // "a" or an empty string, shows Urgent. A null preference throws NullPointerException
        // here.
        if (vmDevice.getPreference().equals("A"))
            pageMenuItem.setName(messages.getMessage("notifs.trigger") + "\n   " + messages.getMessage("notifs.msgs.all"));
        else
            pageMenuItem.setName(messages.getMessage("notifs.trigger") + "\n   " + messages.getMessage("notifs.msgs.urgent"));
        pageMenuItem.setUrl("/msgsettings/DeviceMenu.do?submitType=SELECTTRIGGER");
        
        pageMenuItems.add(pageMenuItem);        // Add menu item to menu items

        //------------- Schedule

        pageMenuItem = new CiscoIPPhoneMenuItem();

        pageMenuItem.setName(messages.getMessage("notifs.schedule"));
        // Schedule goes to a separate action, NotifSchedule.do, with RECONFIGURE, rather than back
        // to DeviceMenu.do.
        pageMenuItem.setUrl("/msgsettings/NotifSchedule.do?submitType=RECONFIGURE");
        
        pageMenuItems.add(pageMenuItem);        // Add menu item to menu items

        // Type 32 used the third slot for attach-to-email, so its email text item is added last,
        // after Schedule. A type 32 device therefore gets six items (toggle, address, attach,
        // trigger, schedule, email text), while a phone device gets five.
        if(notifDevice.getType() == 32) {

           //------------- Email Text

           pageMenuItem = new CiscoIPPhoneMenuItem();

           pageMenuItem.setName(messages.getMessage("notifs.edit.email.text") + "\n   " + notifDevice.getExtraText());
           pageMenuItem.setUrl("/msgsettings/DeviceMenu.do?submitType=EDITTEXT");
            
           pageMenuItems.add(pageMenuItem);        // Add menu item to menu items
        }

        
        // The ArrayList keeps insertion order, so the sequence of add calls above fixes the order
        // of items in the list given to the page.
        page.setMenuItems(pageMenuItems);

        // Soft key items - SELECT and BACK

        //------------- SELECT

        pageSoftkey = new CiscoIPPhoneSoftKey();

        pageSoftkey.setName(messages.getMessage("softkey.select"));
        // SoftKey:Select is a phone-side action that follows the highlighted item's URL, so it
        // needs no server address of its own.
        pageSoftkey.setUrl("SoftKey:Select");
        pageSoftkey.setPosition(1);
        pageSoftkeys.add (pageSoftkey);

        //------------- BACK

        pageSoftkey = new CiscoIPPhoneSoftKey();

        pageSoftkey.setName(messages.getMessage("softkey.back"));
        pageSoftkey.setUrl("/msgsettings/NotifDeviceList.do");
        // Back requests the device list without a submitType. NotifDeviceListAction then skips
        // populateForm, and the devices already in the form are kept rather than reloaded.
        pageSoftkey.setPosition(3);
        pageSoftkeys.add (pageSoftkey);

        page.setSoftkeys(pageSoftkeys);

        return page;
    }


    //------------- All/Urgent Messages Menu
    private CiscoIPPhoneObject drawPageSelectTrigger (NotifForm notifForm, HttpServletRequest request,
                                               HttpServletResponse response)
    {

        // Create beans
        CiscoIPPhoneMenu         	page = new CiscoIPPhoneMenu();
        CiscoIPPhoneMenuItem    	pageMenuItem;
        ArrayList                   pageMenuItems = new ArrayList();
        CiscoIPPhoneSoftKey        	pageSoftkey;
        ArrayList                   pageSoftkeys = new ArrayList();

		// Get the notification device
		VMDevice vmDevices[] = notifForm.getDevices();
		int index = notifForm.getSequenceNumber();
		// This has the same index precondition as the device menu: the sequence number must be a
		// valid position in the form's devices array.
		VMDevice vmDevice = vmDevices[index];
		Device notifDevice = vmDevice.getDevice();

        //------------- Title
        page.setTitle(messages.getMessage("notifs.trigger"));

        //------------- Prompt - current setting
		if (vmDevice.getPreference().equals("A"))
			page.setPrompt(messages.getMessage("notifs.current")+" "+messages.getMessage("notifs.all")); 
		else
			page.setPrompt(messages.getMessage("notifs.current")+" "+messages.getMessage("notifs.urgent")); 


        //------------- All Messages

        pageMenuItem = new CiscoIPPhoneMenuItem();

        pageMenuItem.setName(messages.getMessage("notifs.msgs.all"));
        // Both choices are always offered whatever the current setting. The current setting
        // appears only in the prompt, and the pick comes back as TRIGGERALL or TRIGGERURGENT.
        pageMenuItem.setUrl("/msgsettings/DeviceMenu.do?submitType=TRIGGERALL");
        
        pageMenuItems.add(pageMenuItem);        // Add menu item to menu items

        //------------- Urgent Messages

        pageMenuItem = new CiscoIPPhoneMenuItem();

        pageMenuItem.setName(messages.getMessage("notifs.msgs.urgent"));
        pageMenuItem.setUrl("/msgsettings/DeviceMenu.do?submitType=TRIGGERURGENT");
        
        pageMenuItems.add(pageMenuItem);        // Add menu item to menu items

        page.setMenuItems(pageMenuItems);

        // Soft key items - SELECT and BACK

        //------------- SELECT

        pageSoftkey = new CiscoIPPhoneSoftKey();

        pageSoftkey.setName(messages.getMessage("softkey.select"));
        pageSoftkey.setUrl("SoftKey:Select");
        pageSoftkey.setPosition(1);
        pageSoftkeys.add (pageSoftkey);

        //------------- BACK

        pageSoftkey = new CiscoIPPhoneSoftKey();

        pageSoftkey.setName(messages.getMessage("softkey.back"));
        // Back returns to the device menu through SELECTDEVICE, the same target the input screens
        // use for Cancel.
        pageSoftkey.setUrl("/msgsettings/DeviceMenu.do?submitType=SELECTDEVICE");
        pageSoftkey.setPosition(3);
        pageSoftkeys.add (pageSoftkey);

        page.setSoftkeys(pageSoftkeys);

        return page;
		
	}


    //------------- Edit Number/Address Input
    private CiscoIPPhoneObject drawPageEditAddress (NotifForm notifForm, HttpServletRequest request,
                                               HttpServletResponse response)
    {

        // Create beans
        CiscoIPPhoneInput   			page = new CiscoIPPhoneInput();
        CiscoIPPhoneInputItem			pageInputItem;
        ArrayList                   	pageInputItems = new ArrayList();
        CiscoIPPhoneSoftKey        		pageSoftkey;
        ArrayList                   	pageSoftkeys = new ArrayList();

		// Get the notification device
		VMDevice vmDevices[] = notifForm.getDevices();
		int index = notifForm.getSequenceNumber();
		VMDevice vmDevice = vmDevices[index];
		Device notifDevice = vmDevice.getDevice();
		boolean phoneDevice = NotifUtils.isPhoneDevice(notifDevice.getType());
		
		// The contact is read once here and used as the input default. A null contact throws
		// NullPointerException at the length check below.
		String contact = notifDevice.getContact();

        //------------- Title

		if (phoneDevice)
			page.setTitle(messages.getMessage("notifs.edit.number"));
		else
			page.setTitle(messages.getMessage("notifs.edit.email"));

        //------------- Prompt
        page.setPrompt(messages.getMessage("login.prompt"));

        //------------- Input

        page.setUrl("/msgsettings/DeviceMenu.do?submitType=SAVEADDRESS");

		// The default is capped at 31 characters. For example, a 40-character address is shown as
		// its first 31 characters, while a 31-character address passes through unchanged.
		if (contact.length() > 31) {
			contact = contact.substring(0, 31);
		}
        pageInputItem = new CiscoIPPhoneInputItem();

		if (phoneDevice) {
			pageInputItem.setDisplayName(messages.getMessage("notifs.number"));
			// N restricts entry to digits for phone numbers; A allows letters and symbols, which
			// email addresses need.
			pageInputItem.setInputFlags("N");			// Numbers
		} else {
			pageInputItem.setDisplayName(messages.getMessage("notifs.email"));	
			pageInputItem.setInputFlags("A");			// Alphanumeric and symbols
		}   
        // The entered value is sent to the SAVEADDRESS URL set on the page under the parameter
        // name newAddress, so the save handler must read that exact name.
        pageInputItem.setQueryStringParam("newAddress");
        pageInputItem.setDefaultValue(contact);

        pageInputItems.add(pageInputItem);
        page.setInputItems(pageInputItems);

        // Soft key items
    
        // The 3 softkeys are Submit, Backspace and Cancel

        //------------- Submit

        pageSoftkey = new CiscoIPPhoneSoftKey();

        pageSoftkey.setName(messages.getMessage("softkey.submit"));
        // SoftKey:Submit is a phone-side action that sends the input items to the page URL set
        // above.
        pageSoftkey.setUrl("SoftKey:Submit");
        pageSoftkey.setPosition(1);
        pageSoftkeys.add (pageSoftkey);

        //------------- Backspace

        pageSoftkey = new CiscoIPPhoneSoftKey();

        pageSoftkey.setName(messages.getMessage("softkey.backspace"));
        // This is the phone's built-in backspace action, written with XML entities in place of the
        // two angle brackets.
        pageSoftkey.setUrl("SoftKey:&lt;&lt;");
        pageSoftkey.setPosition(2);
        pageSoftkeys.add (pageSoftkey);

        //------------- Cancel

        pageSoftkey = new CiscoIPPhoneSoftKey();

        pageSoftkey.setName(messages.getMessage("softkey.cancel"));
        // Cancel drops whatever was typed and goes back to the device menu through SELECTDEVICE,
        // without calling any save submitType.
        pageSoftkey.setUrl("/msgsettings/DeviceMenu.do?submitType=SELECTDEVICE");
        pageSoftkey.setPosition(3);
        pageSoftkeys.add (pageSoftkey);

        page.setSoftkeys(pageSoftkeys);

        return page;
		
	}

    //------------- Edit Extra Digits Input
    private CiscoIPPhoneObject drawPageEditExtraDigits (NotifForm notifForm, HttpServletRequest request,
                                               HttpServletResponse response)
    {

        // Create beans
        CiscoIPPhoneInput   			page = new CiscoIPPhoneInput();
        CiscoIPPhoneInputItem			pageInputItem;
        ArrayList                   	pageInputItems = new ArrayList();
        CiscoIPPhoneSoftKey        		pageSoftkey;
        ArrayList                   	pageSoftkeys = new ArrayList();

		// Get the notification device
		VMDevice vmDevices[] = notifForm.getDevices();
		int index = notifForm.getSequenceNumber();
		VMDevice vmDevice = vmDevices[index];
		Device notifDevice = vmDevice.getDevice();
		boolean phoneDevice = NotifUtils.isPhoneDevice(notifDevice.getType());
		
		// The same 31-character cap and null precondition as the address screen apply to the extra
		// text used as the default.
		String extraDigits = notifDevice.getExtraText();

        //------------- Title

		page.setTitle(messages.getMessage("notifs.edit.extra.digits"));

        //------------- Prompt
        page.setPrompt(messages.getMessage("login.prompt"));

        //------------- Input

        page.setUrl("/msgsettings/DeviceMenu.do?submitType=SAVEEXTRADIGITS");

		if (extraDigits.length() > 31) {
			extraDigits = extraDigits.substring(0, 31);
		}
        pageInputItem = new CiscoIPPhoneInputItem();

		pageInputItem.setDisplayName(messages.getMessage("notifs.digits"));
		// The flag is A, not N, so letters and symbols are accepted alongside digits here.
		pageInputItem.setInputFlags("A");			// Alphanumeric and symbols
        // The new value reaches the SAVEEXTRADIGITS handler under the parameter name
        // newExtraDigits.
        pageInputItem.setQueryStringParam("newExtraDigits");
        pageInputItem.setDefaultValue(extraDigits);

        pageInputItems.add(pageInputItem);
        page.setInputItems(pageInputItems);

        // Soft key items
    
        // The 3 softkeys are Submit, Backspace and Cancel

        //------------- Submit

        pageSoftkey = new CiscoIPPhoneSoftKey();

        pageSoftkey.setName(messages.getMessage("softkey.submit"));
        pageSoftkey.setUrl("SoftKey:Submit");
        pageSoftkey.setPosition(1);
        pageSoftkeys.add (pageSoftkey);

        //------------- Backspace

        pageSoftkey = new CiscoIPPhoneSoftKey();

        pageSoftkey.setName(messages.getMessage("softkey.backspace"));
        pageSoftkey.setUrl("SoftKey:&lt;&lt;");
        pageSoftkey.setPosition(2);
        pageSoftkeys.add (pageSoftkey);

        //------------- Cancel

        pageSoftkey = new CiscoIPPhoneSoftKey();

        pageSoftkey.setName(messages.getMessage("softkey.cancel"));
        pageSoftkey.setUrl("/msgsettings/DeviceMenu.do?submitType=SELECTDEVICE");
        pageSoftkey.setPosition(3);
        pageSoftkeys.add (pageSoftkey);

        page.setSoftkeys(pageSoftkeys);

        return page;
		
	}

    //------------- Edit Email Text Input
    private CiscoIPPhoneObject drawPageEditEmailText (NotifForm notifForm, HttpServletRequest request,
                                               HttpServletResponse response)
    {

        // Create beans
        CiscoIPPhoneInput   			page = new CiscoIPPhoneInput();
        CiscoIPPhoneInputItem			pageInputItem;
        ArrayList                   	pageInputItems = new ArrayList();
        CiscoIPPhoneSoftKey        		pageSoftkey;
        ArrayList                   	pageSoftkeys = new ArrayList();

		// Get the notification device
		VMDevice vmDevices[] = notifForm.getDevices();
		int index = notifForm.getSequenceNumber();
		VMDevice vmDevice = vmDevices[index];
		Device notifDevice = vmDevice.getDevice();
		boolean phoneDevice = NotifUtils.isPhoneDevice(notifDevice.getType());
		
		// Phone and email devices share the same extra-text field. This screen edits it as email
		// text, and the extra-digits screen edits it as digits.
		String extraText = notifDevice.getExtraText();

        //------------- Title

		page.setTitle(messages.getMessage("notifs.edit.email.text"));

        //------------- Prompt
        page.setPrompt(messages.getMessage("login.prompt"));

        //------------- Input

        page.setUrl("/msgsettings/DeviceMenu.do?submitType=SAVETEXT");

		// The default is capped at 31 characters. For example, a 50-character text is offered as
		// its first 31 characters.
		if (extraText.length() > 31) {
			extraText = extraText.substring(0, 31);
		}
        pageInputItem = new CiscoIPPhoneInputItem();

		pageInputItem.setDisplayName(messages.getMessage("notifs.text"));
		pageInputItem.setInputFlags("A");			// Alphanumeric and symbols
        // The new value reaches the SAVETEXT handler under the parameter name newEmailText.
        pageInputItem.setQueryStringParam("newEmailText");
        pageInputItem.setDefaultValue(extraText);

        pageInputItems.add(pageInputItem);
        page.setInputItems(pageInputItems);

        // Soft key items
    
        // The 3 softkeys are Submit, Backspace and Cancel

        //------------- Submit

        pageSoftkey = new CiscoIPPhoneSoftKey();

        pageSoftkey.setName(messages.getMessage("softkey.submit"));
        pageSoftkey.setUrl("SoftKey:Submit");
        pageSoftkey.setPosition(1);
        pageSoftkeys.add (pageSoftkey);

        //------------- Backspace

        pageSoftkey = new CiscoIPPhoneSoftKey();

        pageSoftkey.setName(messages.getMessage("softkey.backspace"));
        pageSoftkey.setUrl("SoftKey:&lt;&lt;");
        pageSoftkey.setPosition(2);
        pageSoftkeys.add (pageSoftkey);

        //------------- Cancel

        pageSoftkey = new CiscoIPPhoneSoftKey();

        pageSoftkey.setName(messages.getMessage("softkey.cancel"));
        pageSoftkey.setUrl("/msgsettings/DeviceMenu.do?submitType=SELECTDEVICE");
        pageSoftkey.setPosition(3);
        pageSoftkeys.add (pageSoftkey);

        page.setSoftkeys(pageSoftkeys);

        return page;
		
	}

    /**
     * Builds a text screen only from the form's feedback title, text and OK URL, so no device or
     * index is read. Whoever sets page type 9 must also set these three values; populateForm does
     * this when notifications are disabled or loading devices fails.
     */
    public CiscoIPPhoneObject drawPageFeedback (NotifForm notifForm, HttpServletRequest request,
                                                HttpServletResponse response) {

        // Create beans
        CiscoIPPhoneText                pageText = new CiscoIPPhoneText();
        CiscoIPPhoneSoftKey         	pageSoftkey;
        ArrayList                   	pageSoftkeys = new ArrayList();

        //------------- Title

        pageText.setTitle(notifForm.getFeedbackTitle());

        //------------- Prompt
        pageText.setPrompt("");

        pageText.setText(notifForm.getFeedbackText());

        //------------- Soft key items

        //------------- Use the OK URL passed in from the calling action

        pageSoftkey = new CiscoIPPhoneSoftKey();

        pageSoftkey.setName(messages.getMessage("softkey.ok"));
        // The only softkey follows whatever URL the caller stored. populateForm stores
        // MsgSettings.do, which leads back to the message settings menu.
        pageSoftkey.setUrl(notifForm.getFeedbackOkURL());
        pageSoftkey.setPosition(1);
        pageSoftkeys.add (pageSoftkey);

        pageText.setSoftkeys(pageSoftkeys);

        return pageText;
    }

}
