/*
 * Builds the phone screen shown for a login attempt. A caller creates the layer through the
 * factory, stores an outcome code with setDecisionFlag, and then calls drawPage, which hands off
 * to one builder chosen by that code. The normal case returns an input form whose username and
 * password fields are submitted to the login action. Every other case returns a text screen with a
 * title, a message from the resource bundle and one or two softkeys. The disabled, account-locked
 * and offline screens reuse another builder's screen and replace only its message text.
 */
package com.cisco.aesop.voiceview.framework.common;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneInput;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneInputItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/**
 * Login Phone Layer
 *
 */
public class LoginPhoneLayer extends VVPhoneLayerBase 
{
    /**
     * Normal Login
     */
    public static final int NORMAL_LOGIN = 0;

    /**
     * Failed Login
     */
    public static final int FAILED_LOGIN = 1;

    /**
     * Mailbox Locked
     */
    public static final int MAILBOX_LOCKED = 2;
	
    /**
     * Password Expired
     */
    public static final int PASSWORD_EXPIRED = 3;
    
    /**
     * Maximum System Capacity Accessing
     */
    public static final int MAX_LOAD = 4;
    
    /**
     * Initial access not allowed
     */
    public static final int NO_INITIAL_ACCESS = 5;

    /**
     * Mailbox Disabled
     */
    public static final int MAILBOX_DISABLED = 6;
    
    /**
     * Account Locked
     */
    public static final int ACCOUNT_LOCKED = 7;

    /**
     * System Off Line
     */
    public static final int SYSTEM_OFFLINE = 8;
    
    /**
     * Decision flag used to choose what page to build
     */
    private int decisionFlag = NORMAL_LOGIN;

    /**
     * Create action's Session Layer
     */
    public static LoginPhoneLayer createPhoneLayer(
        int phoneModel, 
        VVMessageResources resources)
    {
        // The constructor is private, so this factory is the only way to get an instance.
        return new LoginPhoneLayer(phoneModel, resources);
    }
    
    /**
     * Private Constructor
     */
    private LoginPhoneLayer(int phoneModel, VVMessageResources resources)
    {
        super(phoneModel, resources);
    }
    
    /**
     * Sets decision flag
     */
    public void setDecisionFlag(int decisionFlag)
    {
        // No range check is made here. A value outside the nine constants above makes drawPage
        // return null, and a flag left unset keeps NORMAL_LOGIN.
        this.decisionFlag = decisionFlag;
    }
    /**
     * Draws the page chosen by the decision flag
     *
     * This function may return null.
     *
     */
    @Override
    public CiscoIPPhoneObject drawPage(
        ActionForm form, 
        HttpServletRequest request, 
        HttpServletResponse reply)
    {
        // The switch has no default branch, so this stays null when decisionFlag matches none of
        // the constants.
        CiscoIPPhoneObject phoneObject = null;
        
        switch (decisionFlag)
        {
            case NORMAL_LOGIN:
                // Only this branch uses the form. It must be a LoginForm or the cast throws
                // ClassCastException, and a null form gets past the cast but fails when
                // drawPageNormalLogin reads its username.
                phoneObject = drawPageNormalLogin((LoginForm)form, request);
                break;
                
            case FAILED_LOGIN:
                phoneObject = drawPageFailedLogin(request);
                break;
                
            case MAILBOX_LOCKED:
                phoneObject = drawPageMailboxLocked(request);
                break;
                
            case PASSWORD_EXPIRED:
                phoneObject = drawPagePasswordExpired(request);
                break;
                
            case MAX_LOAD:
                phoneObject = drawPageMaximumLoad(request);
                break;
                
            case NO_INITIAL_ACCESS:
                phoneObject = drawPageNoInitialAccess(request);
                break;

            case MAILBOX_DISABLED:
                phoneObject = drawPageMailboxDisabled(request);
                break;
                
            case ACCOUNT_LOCKED:
                phoneObject = drawPageAccountLocked(request);
                break;

            case SYSTEM_OFFLINE:
                phoneObject = drawPageSystemOffline(request);
                break;
        }

        // Callers must handle null for an unrecognised decision flag.
        return phoneObject;
    }
    
    /**
     * Login page
     */
    public CiscoIPPhoneObject drawPageNormalLogin(
        LoginForm loginForm,
        @SuppressWarnings("unused") HttpServletRequest request)
    {
        // messages is not declared in this class, so it comes from VVPhoneLayerBase and is
        // expected to be set up by the super constructor.
        CiscoIPPhoneInput phoneInput = new CiscoIPPhoneInput();
        // Each entry becomes one input field on the phone, in the order added: username first,
        // then password.
        ArrayList  inputItems = new ArrayList();
        CiscoIPPhoneInputItem item;
        
        // Create Title
        phoneInput.setTitle(messages.getMessage("product.name") + " " +
            messages.getMessage("softkey.login"));

        // Set Phone Input Prompt
        phoneInput.setPrompt(messages.getMessage("login.prompt"));
        
        // Set URL destination
        phoneInput.setUrl("/common/login.do?submitType=LOGIN");

        // Username item
        item = new CiscoIPPhoneInputItem();
        // Each item's value is sent under the query string name set on the next line when the form
        // is submitted to the URL above.
        item.setDisplayName(messages.getMessage("login.username"));
        item.setQueryStringParam("username");
        // The default is taken from the form, so a redisplayed login page keeps the username
        // already entered.
        item.setDefaultValue(loginForm.getUsername());
        item.setInputFlags("N");
        inputItems.add(item);
        
        // Password item
        item = new CiscoIPPhoneInputItem();
        item.setDisplayName(messages.getMessage("login.password"));
        item.setQueryStringParam("password");
        item.setDefaultValue(loginForm.getPassword());
        // The password item uses the same N flag as the username plus P, which is the only
        // difference between the two field definitions apart from their names and defaults.
        item.setInputFlags("NP");
        inputItems.add(item);
        
        phoneInput.setInputItems(inputItems);
        return phoneInput;
    }

    /**
     * Login failed
     */
    private CiscoIPPhoneObject drawPageFailedLogin(
        @SuppressWarnings("unused") HttpServletRequest request)
    {
        // Login failures get a plain text screen whose single softkey sends RELOGIN to the login
        // action instead of resubmitting credentials.
        CiscoIPPhoneText phoneText = new CiscoIPPhoneText();
        CiscoIPPhoneSoftKey softKeyItem = null;
        ArrayList softkeys = new ArrayList();
        
        // Create Title
        phoneText.setTitle(messages.getMessage("product.name") + " " +
            messages.getMessage("softkey.login"));
        
        // Load text message
        phoneText.setText(messages.getMessage("login.failed"));

        // Retry softkey
        softKeyItem = new CiscoIPPhoneSoftKey();
        softKeyItem.setName(messages.getMessage("softkey.login"));
        softKeyItem.setUrl("/common/login.do?submitType=RELOGIN");
        // Position 1 is the leftmost softkey slot; these screens put their main action there.
        softKeyItem.setPosition(1);
        softkeys.add(softKeyItem);
        phoneText.setSoftkeys(softkeys);
        
        return phoneText;
    }

    /**
     * Mailbox Locked
     */
    private CiscoIPPhoneObject drawPageMailboxLocked(
        HttpServletRequest request)
    {
        CiscoIPPhoneText phoneText = new CiscoIPPhoneText();
        CiscoIPPhoneSoftKey softKeyItem = null;
        ArrayList softkeys = new ArrayList();
        
        // Get return URL
        String returnURL = request.getParameter("returnURL");
        
        // Create Title
        phoneText.setTitle(messages.getMessage("login.lo"));
        
        // Load text message
        phoneText.setText(messages.getMessage("login.lo.text"));

        // Back softkey
        softKeyItem = new CiscoIPPhoneSoftKey();
        softKeyItem.setName(messages.getMessage("softkey.back"));
        // The Back target depends on the request. With no returnURL parameter it goes back to the
        // login action with RELOGIN; otherwise it is prefixed, so returnURL=/menu.do becomes
        // Absolute:/menu.do.
        softKeyItem.setUrl(returnURL == null ?
            "/common/login.do?submitType=RELOGIN" : "Absolute:" + returnURL);
        softKeyItem.setPosition(1);
        softkeys.add(softKeyItem);
        
        // Exit softkey
        softKeyItem = new CiscoIPPhoneSoftKey();
        softKeyItem.setName(messages.getMessage("softkey.exit"));
        softKeyItem.setUrl("SoftKey:Exit");
        // Exit goes in slot 3, leaving slot 2 empty, which matches the other two-key screens here.
        softKeyItem.setPosition(3);
        softkeys.add(softKeyItem);
        
        phoneText.setSoftkeys(softkeys);

        return phoneText;
    }

    /**
     * PIN Expired
     */
    private CiscoIPPhoneObject drawPagePasswordExpired(
        @SuppressWarnings("unused") HttpServletRequest request)
    {
        CiscoIPPhoneText phoneText = new CiscoIPPhoneText();
        CiscoIPPhoneSoftKey softKeyItem = null;
        ArrayList softkeys = new ArrayList();
        
        // Create Title
        phoneText.setTitle(messages.getMessage("login.pe"));
        
        // Load text message
        phoneText.setText(messages.getMessage("login.pe.text"));
        
        // Change PIN softkey
        softKeyItem = new CiscoIPPhoneSoftKey();
        softKeyItem.setName(messages.getMessage("softkey.ok"));
        // OK leads to the change-password action rather than back to login, with submitType
        // PASSWORDEXPIRED.
        softKeyItem.setUrl("/options/changePassword.do?submitType=PASSWORDEXPIRED");
        softKeyItem.setPosition(1);
        softkeys.add(softKeyItem);
        phoneText.setSoftkeys(softkeys);
        
        return phoneText;
    }

    /**
     * Maximum System capacity accessed 
     */
    private CiscoIPPhoneObject drawPageMaximumLoad(
        HttpServletRequest request)
    {
        CiscoIPPhoneText phoneText = new CiscoIPPhoneText();
        CiscoIPPhoneSoftKey softKeyItem = null;
        ArrayList softkeys = new ArrayList();

        // Get return URL
        String returnURL = request.getParameter("returnURL");
        
        // Create Title
        phoneText.setTitle(messages.getMessage("product.name") + " " +
            messages.getMessage("softkey.login"));
        
        // Load text message
        phoneText.setText(messages.getMessage("login.maxload"));
        
        // Exit softkey
        softKeyItem = new CiscoIPPhoneSoftKey();
        softKeyItem.setName(messages.getMessage("softkey.exit"));
        // Unlike the mailbox-locked screen, the fallback with no returnURL is the phone's own
        // exit, not a relogin. For example, a missing parameter gives SoftKey:Exit, while
        // returnURL=/home gives Absolute:/home.
        softKeyItem.setUrl(returnURL == null ? "SoftKey:Exit" : "Absolute:" + returnURL);
        softKeyItem.setPosition(3);
        softkeys.add(softKeyItem);
        phoneText.setSoftkeys(softkeys);
        
        return phoneText;
    }

    /**
     * Initial access not allowed
     */
    private CiscoIPPhoneObject drawPageNoInitialAccess(
        @SuppressWarnings("unused") HttpServletRequest request)
    {
        // This builder's screen is also the base for the mailbox-disabled and account-locked
        // screens, so any change to its title or softkeys changes those screens too.
        CiscoIPPhoneText phoneText = new CiscoIPPhoneText();
        CiscoIPPhoneSoftKey softKeyItem = null;
        ArrayList softkeys = new ArrayList();

        // Create Title
        phoneText.setTitle(messages.getMessage("product.name") + " " +
            messages.getMessage("softkey.login"));
        
        // Load text message
        phoneText.setText(messages.getMessage("login.no.init"));

        // Retry softkey
        softKeyItem = new CiscoIPPhoneSoftKey();
        softKeyItem.setName(messages.getMessage("softkey.login"));
        // Login in slot 1 restarts the login flow and Exit in slot 3 leaves it, giving the user
        // both choices.
        softKeyItem.setUrl("/common/login.do?submitType=RELOGIN");
        softKeyItem.setPosition(1);
        softkeys.add(softKeyItem);
        
        // Exit softkey
        softKeyItem = new CiscoIPPhoneSoftKey();
        softKeyItem.setName(messages.getMessage("softkey.exit"));
        softKeyItem.setUrl("SoftKey:Exit");
        softKeyItem.setPosition(3);
        softkeys.add(softKeyItem);
        
        phoneText.setSoftkeys(softkeys);
        return phoneText;
    }
    
    /**
     * Mailbox Disabled
     */
    private CiscoIPPhoneObject drawPageMailboxDisabled(
        HttpServletRequest request)
    {
        // The cast holds because drawPageNoInitialAccess always builds a CiscoIPPhoneText. Only
        // the message text is replaced, so the title and the Login and Exit softkeys are
        // inherited.
        CiscoIPPhoneText phoneText =
            (CiscoIPPhoneText)drawPageNoInitialAccess(request);
        
        // Load text message
        phoneText.setText(messages.getMessage("login.disabled"));
        
        return phoneText;
    }

    /**
     * Account Locked
     */
    private CiscoIPPhoneObject drawPageAccountLocked(
        HttpServletRequest request)
    {
        // Same reuse as the mailbox-disabled screen. Only the text differs, so both screens offer
        // Login in slot 1 and Exit in slot 3.
        CiscoIPPhoneText phoneText =
            (CiscoIPPhoneText)drawPageNoInitialAccess(request);
    
        // Load text message
        phoneText.setText(messages.getMessage("login.locked"));
        
        return phoneText;
    }
    
    /**
     * System Off Line
     */
    private CiscoIPPhoneObject drawPageSystemOffline(
        HttpServletRequest request)
    {
        // This reuses the maximum-load screen, so the offline page keeps its title and its single
        // Exit softkey, whose target still follows the returnURL rule: the request's returnURL
        // when present, otherwise the phone's exit.
        CiscoIPPhoneText phoneText =
            (CiscoIPPhoneText)drawPageMaximumLoad(request);
    
        // Load text message
        phoneText.setText(messages.getMessage("offline.text2"));
        
        return phoneText;
    }
} // END LoginPhoneLayer
