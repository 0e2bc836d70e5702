package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;
import com.cisco.aesop.gui.voicemail.AVMMailbox;
import com.cisco.aesop.gui.voicemail.Trace;
import com.cisco.aesop.gui.voicemail.VoiceMailUtilities;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.Constants;
import com.cisco.aesop.vmgui.core.AEUserManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AVMGroup;
import com.cisco.aesop.vmgui.core.AesopSystemObject;
import com.cisco.aesop.vmgui.framework.sa.DListMember;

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
 *
 * <p>Description: Action class for Mailbox Profile Management </p>
 *
 */


public class MailboxProfileAction extends Action {

    private static String PAGE = "Voice Mail > Mailboxes > Edit";


    public ActionForward perform(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response) throws IOException, ServletException {

        HttpSession theSession = request.getSession();
        MailboxProfileForm mbxForm = (MailboxProfileForm) form;

        SessionProperties sesProp =
            (SessionProperties) theSession.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");

        //consume the submit type so it is not acted on again
        String savedAndReconfig = mbxForm.getSubmitType();
        mbxForm.setSubmitType("");

        //reload the form from the stored mailbox
        if("RECONFIGURE".equals(savedAndReconfig))
        {
            try
            {
                GUIAccounting.auditExec(sesProp.getCueAAAInterface(), PAGE);

                doFormInitialization(mbxForm, request);
            }
            catch(AVMException ave)
            {
                //if the mailbox does not exist...forward to the missing object page
                Trace.log_str(Trace.vmbx_ref, 1, 2, ave.getMessage());
                //must refresh the main window
                request.setAttribute("refreshmainwindow", "true");
                request.setAttribute("missingmailbox", "true");
                request.setAttribute("uniqueid", mbxForm.getUserId());
                return(mapping.findForward("missingObject"));
            }
        }

        //set all privileges properly and
        //determine on what pages have access to elements appear
        try
        {
            setPagePermissions(mbxForm, sesProp, request);
        }
        catch(AVMException ave)
        {
            //send a 401, not authorized and return from the action
            //since we were not authorized.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return(null);
        }

        //if we are actually saving then the save needs to be completed,
        //provided the user may edit the settings of this mailbox
        if("SAVE".equals(savedAndReconfig)
            && "true".equals(request.getAttribute("editprefs")))
        {
            performSaveHelper((MailboxProfileForm)form, sesProp, request, getResources());
        }

        return mapping.findForward("mailboxprofilejsp");
    }

    protected static void populateFormHelper(
        MailboxProfileForm mbxForm,
        MessageResources conf)
    {
        String[] playTutorialDisplay = new String[2];
        Integer[] playTutorialValues = new Integer[2];

        playTutorialDisplay[0] = conf.getMessage("LBL_NO");
        playTutorialDisplay[1] = conf.getMessage("LBL_YES");
        playTutorialValues[0] = new Integer(0);
        playTutorialValues[1] = new Integer(1);

        mbxForm.setPlayTutorialDisplay(playTutorialDisplay);
        mbxForm.setPlayTutorialValues(playTutorialValues);
        
        /*
         * Set the tabs for editing the mailbox so that we have the proper
         * path for the buttons
         */
        mbxForm.setEditTabList(VoiceMailUtilities.getMailboxProfileTabList(mbxForm.getUserId()));
    }

    protected static AVMMailbox readMailboxHelper(
        MailboxProfileForm mbxForm,
        AEMailboxManipulator mbxManipulator,
        String uniqueId,
        MessageResources conf) throws AVMException
    {
        AVMMailbox mailbox =
            (AVMMailbox) mbxManipulator.Read(uniqueId);

        /* Initialize some of the variables of the mailbox profile form. */
        mbxForm.setMailboxId(mailbox.getUniqueId());
        mbxForm.setMailboxType(mailbox.getType());
        mbxForm.setMailboxDescription(mailbox.getDescription());
        mbxForm.setMailboxSize(mailbox.getMailboxSize());
        mbxForm.setMailboxMaxMsgSize(mailbox.getMaximumMessageSize());
        mbxForm.setMailboxExpiryTime(mailbox.getExpiryTime());
        mbxForm.setPlayTutorial(new Integer(mailbox.getPlayTutorial()));
        mbxForm.setMailboxNumMsgs(mailbox.getTotalMessages());
        mbxForm.setMailboxNumNewMsgs(mailbox.getNumNewMsgs());
        mbxForm.setMailboxNumSavedMsgs(mailbox.getNumSavedMsgs());
        mbxForm.setMailboxNumDeletedMsgs(mailbox.getNumDeletedMsgs());
        mbxForm.setMailboxNumBroadcastMsgs(mailbox.getNumBroadcastMsgs());
        mbxForm.setMailboxLastAccessedTime(mailbox.getLastAccessedTime());
        mbxForm.setMailboxNumFutureMsgs(mailbox.getNumFutureMsgs());
        mbxForm.setMailboxNumFaxMsgs(mailbox.getNumFaxMsgs());
        mbxForm.setMailboxTimeUsed(mailbox.getTotalTime());
        mbxForm.setMailboxEnabled(mailbox.getEnabled() == 1);
        mbxForm.setMailboxFaxEnabled(mailbox.getFaxEnabled() == 1);
        mbxForm.setMailboxUsage(((mailbox.getTotalTime() * 100) / mailbox.getMailboxSize()) + "%");
        mbxForm.setMailboxBusy(
            (mailbox.getBusy()) ?
                conf.getMessage("LBL_YES") :
                conf.getMessage("LBL_NO")
        );
        //set pinless login
        mbxForm.setPinlessLogin(mailbox.getPinlessLogin());
        mbxForm.setShowPinlessLogin(mbxForm.getMailboxType() == 0);
        mbxForm.setAnnouncementOnly(mailbox.getAnnouncementOnly());
        switch(mbxForm.getPinlessLogin())
        {
            case 1://From Primary Phone
                mbxForm.setPinlessLoginString(conf.getMessage("mailbox.pinless.phone.pri"));
                break;
            case 2://From Any Phone
                mbxForm.setPinlessLoginString(conf.getMessage("mailbox.pinless.phone.any"));
                break;
            default://No
                mbxForm.setPinlessLoginString(conf.getMessage("LBL_NO"));
                break;
        }
        /* Initialize the old version of the mailbox description, mailbox size,
           the mailbox max message size, the mailbox expiry time, the mailbox
           enabled variable, and the play tutorial flag. These values are key
           in the save operations. */
        mbxForm.setOldMailboxDescription(mbxForm.getMailboxDescription());
        mbxForm.setOldMailboxSize(mbxForm.getMailboxSize());
        mbxForm.setOldMessageSize(mbxForm.getMailboxMaxMsgSize());
        mbxForm.setOldExpiryTime(mbxForm.getMailboxExpiryTime());
        mbxForm.setOldPlayTutorial(mailbox.getPlayTutorial());
        mbxForm.setOldMailboxEnabled(mbxForm.getMailboxEnabled());

        return(mailbox);
    }

    /**
     * Response to the Reconfigure Button on the Form Page
     *
     * @param mbxForm MailboxProfileForm
     * @param request HttpServletRequest
     */
    private void doFormInitialization(
        MailboxProfileForm mbxForm,
        HttpServletRequest request)  throws AVMException
    {

        HttpSession theSession = request.getSession();
        AVMDirectory theDir = (AVMDirectory) theSession.getAttribute("DBConn");
        AEUserManipulator userMan = (AEUserManipulator) theDir.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_USER);
        ArrayList usersAndOrGroups;

        AEMailboxManipulator mbxMan =
            new AEMailboxManipulator(theDir.getSysConnection());
        MessageResources conf = getResources();

        //set playTutorial values
        populateFormHelper(mbxForm, conf);

        AVMMailbox mailbox = readMailboxHelper(mbxForm, mbxMan, mbxForm.getUserId(), conf);

        // Get a list of users who are authorized to use this mailbox
        usersAndOrGroups = mailbox.GetAuthUsers();

        // Read additional information about members of this distribution list
        try {
            usersAndOrGroups =
                userMan.ReadListById (usersAndOrGroups);

            for (int i = 0; i < usersAndOrGroups.size(); i++) {
                AesopSystemObject obj = (AesopSystemObject) usersAndOrGroups.get(i);
                String state = "user";
                if (obj instanceof AVMGroup)
                {
                    state = "group";
                }
                usersAndOrGroups.set (i,new DListMember(obj, state));
            }
        }
        catch (AVMException ave) {
            usersAndOrGroups = new ArrayList();
            Trace.log_str (Trace.vmbx_ref,  2, 1,
                "Error while reading the Member of Mailbox for owner " +
                mbxForm.getUserId () + ". " + ave.getMessage ());
        }

        //set this as the group members
        mbxForm.setMailboxMembers(usersAndOrGroups);
    }

    /**
     * In order to determine what pages are included, whether the edit
     * will be on, etc lets do it all right here so that the form set page
     * access stuff will be easier on the user
     *
     * @param mbxForm MailboxProfileForm
     * @param sesProp SessionProperties
     * @param request HttpServletRequest
     * @throws AVMException
     */
    private void setPagePermissions(
        MailboxProfileForm mbxForm,
        SessionProperties sesProp,
        HttpServletRequest request) throws AVMException
    {

        HttpSession theSession = request.getSession();
        AVMDirectory theDir = (AVMDirectory) theSession.getAttribute("DBConn");

        if(true == sesProp.getCueAAAInterface().isAuthorized("user.mailbox"))
        {
            //can edit every type of setting
            //need to pass this info to the jsp page
            request.setAttribute("editdescription", "true");
            request.setAttribute("editsizes", "true");
            request.setAttribute("editenabled", "true");
            request.setAttribute("editprefs", "true");
            request.setAttribute("editmembers", "true");
        }
        else
        {
            //if you are the owner then you can edit it
            boolean owner = false;
            //if you are a member, you cannot edit anything
            boolean mbxmember = false;

            //if this is a distribution list typed mailbox
            if(mbxForm.getMailboxType() == 1)
            {
                //1. determine if i am own owner of the distro list
                ArrayList groups = new ArrayList(theDir.getMemberOfGroups());
                if(groups.contains(mbxForm.getUserId()))
                {
                    owner = true;
                }
                //2. determine if I am a member of this list
                ArrayList myMembers = mbxForm.getMailboxMembers();
                for(int i = 0; i < myMembers.size(); i++)
                {
                    DListMember dlm = (DListMember) myMembers.get(i);

                    if(dlm.getUniqueId().equals(theDir.getSysConnection().getUsername()))
                    {
                        mbxmember = true;
                    }
                }
            }
            else
            {
                //if i am the owner of the mailbox
                if(theDir.getSysConnection().getUsername().equals(mbxForm.getUserId()))
                {
                    owner = true;
                }
            }

            if (owner)
            {
                //can edit the user and adv routing page
                request.setAttribute("editmembers", "true");
                request.setAttribute("editprefs", "true");
            }
            else if (mbxmember)
            {
                //cannot edit any pages so do nothing
                //anything not set will be disabled
            }
            else //if neither of the above then the user is not authorized
            {
                //not authorized to do anything here
                throw (new AVMException(Constants.E_AVM_NORIGHTS,
                                         "Unauthorized"));
            }
        }
    }

    /**
     * Saves the changed mailbox fields from the form
     *
     * @param mbxForm MailboxProfileForm
     * @param sesProp SessionProperties
     * @param request HttpServletRequest
     * @param conf MessageResources
     */
    static void performSaveHelper(
        MailboxProfileForm mbxForm,
        SessionProperties sesProp,
        HttpServletRequest request,
        MessageResources conf)
    {
        HttpSession theSession = request.getSession();
        AVMDirectory theDir = (AVMDirectory)theSession.getAttribute("DBConn");
        AEMailboxManipulator man = 
            new AEMailboxManipulator(theDir.getSysConnection());

        boolean authed = (true == (sesProp.getCueAAAInterface().isAuthorized("user.mailbox")));

        String errormsg = "";

        //create a mailbox with its write-ables set
        AVMMailbox newmbx = new AVMMailbox();
        newmbx.setUniqueId(mbxForm.getMailboxId());
        newmbx.setDescription(mbxForm.getMailboxDescription());
        newmbx.setMailboxSize(mbxForm.getMailboxSize());
        newmbx.setMaximumMessageSize(mbxForm.getMailboxMaxMsgSize());
        newmbx.setPinlessLogin(mbxForm.getPinlessLogin());
        newmbx.setExpiryTime(mbxForm.getMailboxExpiryTime());
        newmbx.setEnabled((mbxForm.getMailboxEnabled()) ? 1 : 0);
        newmbx.setFaxEnabled((mbxForm.getMailboxFaxEnabled()) ? 1 : 0);
        newmbx.setPlayTutorial(mbxForm.getPlayTutorial().intValue());
        newmbx.setAnnouncementOnly(mbxForm.getAnnouncementOnly());


        if(authed)
        {
            GUIAccounting.auditConfig(
                            sesProp.getCueAAAInterface(),
                            PAGE + ": " + "Owner: " + newmbx.getOwner() +
                            ": Description: " + newmbx.getDescription() +
                            ": Size: " + newmbx.getMailboxSize() + 
                            ": Message Size: " + newmbx.getMaximumMessageSize() +
                            ": Expiry: " + newmbx.getExpiryTime() +
                            ": Pinless: " + newmbx.getPinlessLogin() +
                            ": Enabled: " + newmbx.getEnabled() +
                            ": Fax-Enabled: " + newmbx.getFaxEnabled()
            );
        }
        GUIAccounting.auditConfig(
                    sesProp.getCueAAAInterface(),
                    PAGE + ": " + "Owner: " + newmbx.getOwner() +
                    ": Tutorial: " + newmbx.getPlayTutorial()
        );

        //reset some stuff based on what fields were not changed
        //or what the user just isn't allowed to change
        if(false == authed || 
            (mbxForm.getOldMailboxDescription().equals(mbxForm.getMailboxDescription()))
        )
        {
            newmbx.setDescription(null);
        }
        if(false == authed || mbxForm.getOldMailboxSize() == mbxForm.getMailboxSize())
        {
            newmbx.setMailboxSize(-1);
        }
        if(false == authed || mbxForm.getOldMessageSize() == mbxForm.getMailboxMaxMsgSize())
        {
            newmbx.setMaximumMessageSize(-1);
        }
        if(false == authed || mbxForm.getOldExpiryTime() == mbxForm.getMailboxExpiryTime())
        {
            newmbx.setExpiryTime(-1);
        }
        if(false == authed || mbxForm.getOldMailboxEnabled() == mbxForm.getMailboxEnabled())
        {
            newmbx.setEnabled(-1);
        }
        //the tutorial flag may be changed by any user, so only check if it is unchanged
        if(mbxForm.getOldPlayTutorial() == mbxForm.getPlayTutorial().intValue())
        {
            newmbx.setPlayTutorial(-1);
        }

        try
        {
            if(false == authed)
            {
                newmbx.setUniqueId(((AVMMailbox) man.Read(mbxForm.getUserId())).getUniqueId());
            }
            man.Save(newmbx);

            errormsg += conf.getMessage("operation.save.success");

            //if we are successfull and the description is not null then we need
            //to refresh the whole window
            if(newmbx.getDescription() != null)
                request.setAttribute("refreshmainwindow", "true");
        }
        catch(AVMException ave)
        {
            //Handle Only Specific Errors at the Stack
            AVMException currentExp = null;
            while(ave.hasNext())
            {
                currentExp = (AVMException)ave.next();
                if(currentExp.errCode() == Constants.E_VM_NOMBXSPACE)
                {
                    errormsg += conf.getMessage("mailbox.err.sizetoobig") + "\\n";
                }
            }

            GUIAccounting.auditConfigFail(
                            sesProp.getCueAAAInterface(),
                            PAGE + ": Save: " + mbxForm.getMailboxId(),
                            ave.getMessage()
            );
            if(errormsg.length() == 0)
                errormsg += currentExp.getMessage();
        }

        request.setAttribute("feedback", errormsg);
    }

}
