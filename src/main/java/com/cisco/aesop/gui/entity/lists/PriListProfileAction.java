package com.cisco.aesop.gui.entity.lists;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopList;
import com.cisco.aesop.CollectionManager.AesopPrivateList;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.gui.entity.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.TabButton;
import com.cisco.aesop.gui.utilities.GUIAccounting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class PriListProfileAction  extends Action {

    /**
     * Prefix for every audit entry written by this action; the list id or saved fields are
     * appended after it.
     */
    private static String PAGE = "Voice Mail > Distribution Lists > Private > Edit";

    /**
     * Sets up information for display in a private distribution list profile 
     * ({@link DListProfileForm}). From 'PriListProfile' to edit own list.
     * From 'OthersPriListProfile' to edit someone else's list.
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws IOException
     * @throws ServletException
     * @return ActionForward
     */
     public ActionForward perform(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
    throws IOException, ServletException
    {
        // Used without a null check, so the session object must already be stored under this
        // class-name key before this action runs.
        SessionProperties prop = (SessionProperties)
                request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        DListProfileForm  lpForm = (DListProfileForm) form;
        // The submit type is captured before it is cleared below, so the SAVE or RECONFIGURE is
        // acted on once and not repeated if the same form bean is submitted again without a new
        // value.
        String submitType = lpForm.getSubmitType() ;
        
        //-- Always reset the submit type.
        lpForm.setSubmitType("");
        
        // Is it editing own list or somebody else's?
        if (request.getRequestURI().indexOf("/PriListProfile") != -1)
            lpForm.setOwner( prop.getUsername() );
        
        // Get the current list header information
        if (submitType.equals("SAVE")) {
            // Save information
            performSaveDList(lpForm, prop, request);
            
        } else if (submitType.equals("RECONFIGURE")) {
            // Only RECONFIGURE reloads the list from the store. SAVE uses the entity already held
            // on the form, and any other value just redisplays the form as it stands.
            try {
                doFormInitialization(lpForm, prop, request);
            } catch (AesopCollectionException aNe) {
                // Unsupported-operation errors and an empty lookup both arrive here as
                // AesopCollectionException. The missingObject page gets the id that was not found
                // and flags to refresh the main window.
                Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, "AesopCollectionException: "+aNe.getMessage());
                request.setAttribute("refreshmainwindow", "true");
                request.setAttribute("missingdlist", "true");
                request.setAttribute("uniqueid",lpForm.getId() );
                return mapping.findForward("missingObject");
            }
        }
        
        // SAVE, a successful RECONFIGURE and an empty or unknown submit type all show the edit
        // page.
        return mapping.findForward("editlist");
    }
    
    /**
     * Fill in DListProfileForm with a private distribution list's header information.
     * 
     * @param lpForm
     * @param prop
     * @param request
     * @throws AesopCollectionException
     */
    private void doFormInitialization(DListProfileForm lpForm, SessionProperties prop, HttpServletRequest request) throws AesopCollectionException {
        // Loads the list by id and owner, copies its header into the form, and keeps the entity
        // for a later save. Also sets the tabs and the edit rights. Unsupported-operation errors
        // are rethrown so perform handles them as a missing list.
        try {
            GUIAccounting.auditExec(prop.getCueAAAInterface(),
                                    PAGE+": Edit: "+lpForm.getId());
            
            Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, "Initializing form for Private List "+lpForm.getId());
            // The lookup is scoped to the form's owner. perform sets the owner to the current user
            // only on a /PriListProfile URI; otherwise the owner already on the form is used.
            ArrayList dlists = AesopCollectionHelper.getCollectionById(lpForm.getId(),
                                                                   32,
                                                                   lpForm.getOwner(),
                                                                   null,
                                                                   4);
            // An empty result is turned into an exception with code 0, so the caller treats it as
            // a missing list.
            if(dlists.size() == 0) {
                throw new AesopCollectionException(0, "Private List " + lpForm.getId() + " does not exist");
            }

            // Only the first match is used. The cast assumes the collection is a private list and
            // throws ClassCastException otherwise.
            AesopPrivateList dl = (AesopPrivateList) dlists.get(0);
            Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, "DB read successful");
      
            // Store the initial values
            lpForm.setName(dl.getId());
            // The list id is shown as the editable name. performSaveDList writes it back under the
            // "id" key.
            lpForm.setNumber(dl.getPrimaryExtension());
            lpForm.setDescription(dl.getDescription());

            // Store our aesoplist entity for later changes.
            lpForm.setAesopEntity(dl);

            // Is this private list reached through the PriList pages?
            lpForm.setEditTabList( getPrivateListProfileTabList(lpForm.getId(),
                    request.getRequestURI().indexOf("/PriList") != -1) );

            // Check the auth
            if (dl.isOwner(prop.getUsername())) {
                // Edit and save rights follow ownership of the stored list only, not which URI was
                // used to reach it.
                lpForm.setAllowEditName(true);
                lpForm.setAllowEditNumber(true);
                lpForm.setAllowEditDescription(true);
                lpForm.setAllowSave(true);
            } else {
                // Then we are looking at someone else's private list but do not have privileges to edit.
                lpForm.setAllowEditName(false);
                lpForm.setAllowEditNumber(false);
                lpForm.setAllowEditDescription(false);
                lpForm.setAllowSave(false);
            }

                
        } catch(AesopUnsupportedOpException ex) {
            // Keeps the original error code and message so perform's single catch covers both
            // failure kinds.
            throw new AesopCollectionException(ex.getErrorCode(), ex.getMessage());
        }
    }
    
    /**
     * Returns the correct ArrayList of TabButtons depending on whether or not the caller is the 
     * list's owner or not.
     * 
     * @param listId
     * @param ownedbyCaller
     * @return the profile and members tab buttons
     */
    static ArrayList<TabButton> getPrivateListProfileTabList(String listId, boolean ownedbyCaller) {
        // Profile and Members tabs for a private list. The caller passes whether its URI contains
        // "/PriList". "/SA/PriListProfile.do" gives true. "/SA/OthersPriListProfile.do" gives
        // false because "Others" sits between the slash and "PriList". The Members links carry
        // submitType=RECONFIGURE, so opening that tab reloads the members.
        ArrayList<TabButton> ret = new ArrayList<TabButton>();
        if (ownedbyCaller) {
            // Caller is looking at his/her own list
            ret.add( new TabButton("user.profile", "/SA/PriListProfile.do") );
            ret.add( new TabButton("dlist.members", "/SA/PriListMembers.do?submitType=RECONFIGURE") );
        } else {
            // Caller is looking at someone else's list
            ret.add( new TabButton("user.profile", "/SA/OthersPriListProfile.do") );
            ret.add( new TabButton("dlist.members", "/SA/OthersPriListMembers.do?submitType=RECONFIGURE") );
        }
        return ret;
    }

    /**
     * Writes the name, number and description to the list entity kept by doFormInitialization,
     * then sets the feedback text for the page.
     */
    private void performSaveDList(DListProfileForm lpForm,
                SessionProperties prop,
                HttpServletRequest request)
    {
        MessageResources resources = getResources();
        String feedback = "";
        
        // Null if this form was never initialized; instanceof is then false and nothing is
        // written.
        AesopList aesopList = (AesopList)lpForm.getAesopEntity();
        // The keys are entity attribute names; the form's name is written as the list's "id"
        // attribute.
        HashMap<String, Object> tmpMap = new HashMap<String, Object>(5);

        // Get what is changeable
        tmpMap.put("id", lpForm.getName());
        tmpMap.put("primaryExtension", lpForm.getNumber());
        tmpMap.put("description", lpForm.getDescription());
  
        // Change it in the database
        Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "Going to DB");
        try {
            // All three must hold before anything is written. The ownership test is repeated
            // against the stored entity as well as the form flag.
            if ( lpForm.getAllowSave()
                    && aesopList instanceof AesopPrivateList
                    && ((AesopPrivateList) aesopList).isOwner(prop.getUsername()) ) {
                aesopList.setAttributes(tmpMap);
                // Audited only after setAttributes returns; a failed write is audited by
                // auditConfigFail below.
                GUIAccounting.auditConfig(prop.getCueAAAInterface(),
                      PAGE+": Save: "+": Name: "+lpForm.getName()
                                   +": Number: "+lpForm.getNumber()
                                   +": Description:"+lpForm.getDescription());
            }
           
            // If we got here, there is no exception
            Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "Save successful");
            
            // feedback starts empty and gets exactly one message per call, success or error.
            feedback += resources.getMessage("operation.save.success");

            // Update the header
            request.setAttribute("refreshmainwindow", "true");

        } catch (AesopEntityException e) {

            int errCode = e.getErrorCode();
            GUIAccounting.auditConfigFail(prop.getCueAAAInterface(),
                    PAGE+": Save: "+": Name: "+lpForm.getName(),
                    e.getMessage());
            Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "AesopEntityException: "+errCode+" "+e.getMessage());   
                              
            // General error handling
            if( errCode ==  23 ) {       //-- DUPLICATE_NAME
                // Known error codes map to localized messages. Any other code shows the raw
                // exception message with a fixed prefix.
                feedback += resources.getMessage("dlist.id.duplicate");
            } else if (errCode == 22) {  //-- DUPLICATE_EXTENSION
                feedback += resources.getMessage("dlist.pri.extn.dup");
            } else if (errCode == 154) { //-- INVALID_PER_USER_LIST_EXTNS
                feedback += resources.getMessage("dlist.err.prilist.range");
            } else {
                feedback += "AesopCollectionException: "+e.getMessage();
            }
                      
        }
        
        // Finish
        request.setAttribute("feedback", feedback);
        
    }
}
