/*
 * Plugs voicemail mailbox handling into user profile screens and into the user add and delete
 * flows, as callbacks of the user-operations framework. Mailbox work goes through an
 * AEMailboxManipulator built on the system connection of the AVMDirectory stored in the session
 * under DBConn. During an add, checkUserAdd and notifyUserAdd cooperate through the deleteOrphan
 * request parameter. The first sets an orphan request attribute and refuses the add when
 * isPersonalOrphan reports one. The second deletes that mailbox when the parameter is 1.
 */
package com.cisco.aesop.gui.voicemail;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.TabButton;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AVMUser;
import com.cisco.aesop.vmgui.framework.sa.UserOperationsObserver;
import com.cisco.aesop.vmgui.framework.sa.UserProfileForm;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.util.MessageResources;

public class VoiceMailUserObserver extends UserOperationsObserver
{

    ////////////////////// USER PROFILE TAB DISPLAY ////////////////////////////

    public void notifyUserProfilePopulateForm( SessionProperties props, UserProfileForm form, ServletContext ctx, HttpServletRequest req, MessageResources resources )
    {
    }

    public String getUserProfileFooterContentPages( SessionProperties props )
    {
        return null;
    }

    /**
     * Returns a one-tab list linking to the mailbox screen for the form's user. This happens when
     * the userId argument equals the form's user id or the session holds the user.mailbox
     * permission. Null means no voicemail tab.
     */
    public ArrayList getUserProfileTabs( SessionProperties props, UserProfileForm form, String userId )
    {
        if (userId.equals( form.getUserId()) || props.getCueAAAInterface().isAuthorized( "user.mailbox" ))    
        {
            ArrayList mbxList = new ArrayList();
            mbxList.add( new TabButton( "LBL_MBRAPPVMLMBX", "/SA/UserProfileMailboxes.do?submitType=RECONFIGURE&userId=" + form.getUserId()) );
            return mbxList;
        }
        else
            return null;
    }

    //////////////////// USER SAVE, ADD & DELETE ////////////////////////////

    public void notifyUserProfileSave( SessionProperties props, UserProfileForm form, ServletContext ctx, HttpServletRequest req, AVMUser user ) throws AVMException
    {
    }

    /**
     * Removes the user's mailbox, if isPresent reports one, as part of deleting the user. The
     * directory and manipulator come from the session attribute DBConn, as in the add callbacks.
     */
    public void notifyUserDelete( HttpSession session, SessionProperties props, ServletContext servletCtx, String id ) throws AVMException
    {
        AVMDirectory dbconn = (AVMDirectory) session.getAttribute( "DBConn" );
        AEMailboxManipulator mbxbean = new AEMailboxManipulator( dbconn.getSysConnection() );
        try
            {
                if (mbxbean.isPresent( id ))
                    {
                        mbxbean.DeleteId( id );
                    }
            }
        catch (AVMException e)
            {
                // Only error code 29 aborts the user delete, with the original message wrapped.
                // Any other code is only traced, so the user delete still goes ahead.
                if (e.errCode() == 29)
                    throw new AVMException( "Cannot delete user " + id + ", because mailbox delete failed - " + e.getMessage() );
                else
                    Trace.log_str( Trace.vmbx_ref, 4, 0, "Mailbox delete error. " + e.getMessage() );
            }
    }

    public String getUserAddScriptContentPage( SessionProperties props )
    {
        return "/WEB-INF/screens/voicemail/UserAddVoiceMail.jsp";
    }

    /**
     * Returns null when the session lacks user.mailbox, so the add form gets no mailbox insert
     * page.
     */
    public String getUserAddContentPage( SessionProperties props, UserProfileForm form )
    {
        if (props.getCueAAAInterface().isAuthorized( "user.mailbox" ))    
        {
            return "/WEB-INF/screens/voicemail/CreateMailboxInsert.jsp";
        }
        else
            return null;
    }

    /**
     * Returns false and sets the orphan attribute only when deleteOrphan arrives as an empty
     * string and isPersonalOrphan is true for the form's user id. Every other case allows the add.
     */
    public boolean checkUserAdd( HttpServletRequest req, UserProfileForm form )
    {
        AVMDirectory dbconn = (AVMDirectory) req.getSession().getAttribute( "DBConn" );
        AEMailboxManipulator mbxbean = new AEMailboxManipulator( dbconn.getSysConnection() );

        String deleteOrphan = "" + req.getParameter( "deleteOrphan" );
        if ( deleteOrphan.equals("") )
            if (mbxbean.isPersonalOrphan( form.getUserId() ))
                {
                    req.setAttribute( "orphan", "true" );
                    return false;
                }
        return true;
    }

    public void notifyUserAdd( SessionProperties props, UserProfileForm form, HttpServletRequest req ) throws AVMException
    {
        AVMDirectory dbconn = (AVMDirectory) req.getSession().getAttribute( "DBConn" );
        AEMailboxManipulator mbxbean = new AEMailboxManipulator( dbconn.getSysConnection() );

        // A missing parameter becomes the text "null" here, which matches neither 1 nor 0, so it
        // counts as no explicit choice.
        String explicitChoice = "" + req.getParameter( "deleteOrphan" );

        if (explicitChoice.equals("1")) // Delete Orphan
            {
                mbxbean.DeleteId( form.getUserId() );
            }
        // an explicit choice of "0" means no mailbox is created
        if (!explicitChoice.equals("0") && form.isCreatembx())
            {
                // When a mailbox is requested and the choice was not 0, the window is kept open
                // and the vmredirect request attribute is set. Choice 1 therefore deletes the
                // orphan above and still reaches this point.
                form.setCloseWindow( false );
                req.setAttribute( "vmredirect", "true" );
            }
    }

}
