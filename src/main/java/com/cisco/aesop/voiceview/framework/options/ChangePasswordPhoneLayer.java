/*
 * Renders the change-password screens as Cisco IP phone objects. The caller sets decisionFlag, and
 * for the status screen also okUrlPath and text, before calling drawPage, which picks either the
 * two-field input screen or a one-key text screen. The input screen submits to changePassword.do
 * with submitType=SAVE, and its password and confirm parameters match the ChangePasswordForm
 * properties that Struts fills by name. The form's outFlow chooses the Cancel target. The
 * constructor is private, so instances come from createPhoneLayer.
 */
package com.cisco.aesop.voiceview.framework.options;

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

public class ChangePasswordPhoneLayer extends VVPhoneLayerBase {

   /*
    * The decisionFlag selects the page drawn:
    * 
    * 1)displays prompt for pwd change when decisionFlag value:ChangePasswordPhoneLayer.NORMAL_INPUT
    * 2)displays the message set via setText with an OK softkey when decisionFlag value:
    *                                       ChangePasswordPhoneLayer.SAVE_STATUS
    */    
    public static final int NORMAL_INPUT = 0;
    public static final int SAVE_STATUS  = 1;

    /**
     * Defaults to 0, i.e. NORMAL_INPUT, so a fresh layer draws the input screen.
     */
    private int decisionFlag;
    /**
     * Used only by the status screen as its OK target; if it was never set, the softkey URL is
     * null.
     */
    private String okUrlPath;
    /**
     * Status screen body; null if setText was never called.
     */
    private String text; 
    public static ChangePasswordPhoneLayer createPhoneLayer(int phoneType, VVMessageResources messages) {
        return new ChangePasswordPhoneLayer(phoneType, messages) ;
    }

    private ChangePasswordPhoneLayer(int phoneType, VVMessageResources messages) {
        super(phoneType, messages);
    }
    
    public void setDecisionFlag(int flag){
        this.decisionFlag = flag;
    }
    public void setOkUrlPath(String p){
        this.okUrlPath = p;
    }
    public void setText(String str){
        this.text = str;
    }
    
    public CiscoIPPhoneObject drawPage(ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        CiscoIPPhoneObject page = null;
        // Any value other than the two constants falls to default, and drawPage then returns null.
        switch (decisionFlag){
             case NORMAL_INPUT:
                 // Only this branch casts the form, so it must be a ChangePasswordForm here; the
                 // status branch ignores the form.
                 page = drawPagePasswordInput((ChangePasswordForm) form, request);
                 break;
             case SAVE_STATUS:
                 page = drawPageSaveStatus(request);
                 break;
             default: break;
        }
        return page;
    }

    public CiscoIPPhoneObject drawPagePasswordInput(ChangePasswordForm form, HttpServletRequest request) {
        CiscoIPPhoneInput page = new CiscoIPPhoneInput();
        
         ArrayList inputItems = new ArrayList();
        ArrayList softkeys = new ArrayList();

        CiscoIPPhoneSoftKey softkey;
        CiscoIPPhoneInputItem  ipinputItem;
        
        page.setTitle(messages.getMessage("options.chpassword"));
        page.setPrompt(messages.getMessage("login.prompt"));
        // The page URL is fixed; on submit the phone appends each input item's query parameter,
        // giving for example changePassword.do?submitType=SAVE&password=...&confirm=...
        page.setUrl("/options/changePassword.do?submitType=SAVE");
       
        // Password
        ipinputItem = new CiscoIPPhoneInputItem();
        ipinputItem.setDisplayName( messages.getMessage("options.newpassword"));
        // This name must stay in step with the form's setPassword property, or the entered value
        // never reaches the bean.
        ipinputItem.setQueryStringParam("password");
        ipinputItem.setDefaultValue("");
        ipinputItem.setInputFlags("NP");
        inputItems.add(ipinputItem);
            
        // Confirm
        ipinputItem = new CiscoIPPhoneInputItem();
        ipinputItem.setDisplayName( messages.getMessage("options.confirm") );
        // Likewise bound to the form's confirm property.
        ipinputItem.setQueryStringParam("confirm");
        ipinputItem.setDefaultValue("");
        ipinputItem.setInputFlags("NP");
        inputItems.add(ipinputItem);
        
        page.setInputItems(inputItems);

        // SAVE
        softkey = new CiscoIPPhoneSoftKey();
        softkey.setName(messages.getMessage("softkey.submit"));
        // A built-in phone action that sends the entered values to the page URL set above, rather
        // than requesting a server path.
        softkey.setUrl("SoftKey:Submit");
        softkey.setPosition(1);
        softkeys.add(softkey);
        
        // Backspace
        softkey = new CiscoIPPhoneSoftKey();
        softkey.setName(messages.getMessage("softkey.backspace"));
        softkey.setUrl("SoftKey:&lt;&lt;");
        softkey.setPosition(2);
        softkeys.add(softkey);

        // CANCEL
        softkey = new CiscoIPPhoneSoftKey();
        softkey.setName(messages.getMessage("softkey.cancel"));
        // Cancel target by outFlow: 1 (password expired) logs out, 2 returns to the tutorial, and
        // 0 or any other value goes back to settings.
        if ( form.getOutFlow() == ChangePasswordForm.OUT_PASSWORDEXPIRED )
            softkey.setUrl("/common/logout.do");
        else if ( form.getOutFlow() == ChangePasswordForm.OUT_TUTORIAL )
            softkey.setUrl("/voicemail/tutorial.do");
        else
            softkey.setUrl("/options/settings.do");
        softkey.setPosition(3);
        softkeys.add(softkey);
        
        page.setSoftkeys(softkeys);
        
        return page;
    }
    /**
     * Reached only through drawPage in SAVE_STATUS mode, and depends on text and okUrlPath having
     * been set first.
     */
    private CiscoIPPhoneObject drawPageSaveStatus(HttpServletRequest request) {
        CiscoIPPhoneText page = new CiscoIPPhoneText();
        CiscoIPPhoneSoftKey softkey;
        ArrayList softkeys = new ArrayList();
        
        page.setTitle(messages.getMessage("options.chpassword"));
        page.setPrompt("");

        page.setText(text);

        // OK
        softkey = new CiscoIPPhoneSoftKey();
        softkey.setName(messages.getMessage("softkey.ok"));
        softkey.setUrl(okUrlPath);
        softkey.setPosition(1);
        softkeys.add(softkey);
        
        page.setSoftkeys(softkeys);
        return page;
    }
}
