/*
 * Serves the script list page for users holding the "script.modify" right. The form's one-shot
 * jumpTo value can request a delete-warning check, a delete, or switching system scripts on or
 * off; after that the form is refilled with the current scripts unless a warning step or a
 * table-navigation request asked to keep it as it is. populateForm reloads scripts through
 * ScriptManipulator and sets row labels and messages from the action's message resources. The
 * delete helpers act on the checkbox selection held in the form and report errors through the
 * "feedback" request attribute.
 */
package com.cisco.aesop.gui.workflow.prompts;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.AVMScript;
import com.cisco.aesop.gui.workflow.ScriptManipulator;
import com.cisco.aesop.vmgui.common.AVMException;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * List all scripts.
 */
public class ScriptListAction extends Action {

   /**
    * Audit label that GUIAccounting records each time the list is reloaded.
    */
   private static String PAGE = "System > Scripts";

    public ActionForward perform(  ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException {

        SessionProperties sessVar = (SessionProperties) request.getSession().getAttribute( "com.cisco.aesop.gui.subsystem.SessionProperties" );
        // Joining with "" turns a missing parameter into the text "null", so the later comparison
        // needs no null check and only a value of "true" matches.
        String nexttable = "" + request.getParameter( "GUI_TABLE_PROPERTY" );
        ListForm listForm = (ListForm) form;
        // jumpTo is copied the same way before it is cleared below, so the command runs once and a
        // redisplayed form does not repeat it.
        String jumpto = "" + listForm.getJumpTo();
        boolean populate = true;

        if ( !sessVar.getCueAAAInterface().isAuthorized("script.modify") ) {
            response.sendError( response.SC_UNAUTHORIZED, "Not Authorized" );
            return null;
        }

        listForm.setJumpTo(null);
        if ( jumpto.equalsIgnoreCase("deletewarning") ) {
            performDeleteWarning( request, listForm );
            // The warning result is shown over the current rows, so the reload is skipped because
            // it would reset the warning flags and the selection.
            populate = false;
        }
        else if ( jumpto.equalsIgnoreCase("delete") ) {
            performDelete( listForm, sessVar, request );
        }
        else if ( "TOGGLESHOWSYSTEM".equals(jumpto) )
            listForm.setShowSystemScripts( !listForm.getShowSystemScripts() );

        // A table-navigation request keeps the current rows and drops any pending delete warning.
        if ( nexttable.equalsIgnoreCase("true") ) {
            listForm.setDeleteWarningShown( false );
            populate = false;
        }

        if ( populate ) {
            // Auditing happens only when the list is actually reloaded, not on warning or
            // navigation requests.
            GUIAccounting.auditExec( sessVar.getCueAAAInterface(), PAGE );
            populateForm( listForm );
        } 
        return mapping.findForward( "listScripts" );
    }

    private void populateForm( ListForm form ) {
        MessageResources msgres = getResources();
        try {
            // On success the table message, both warning flags and the checkbox selection are
            // reset, so a fresh list starts with nothing selected.
            form.setScripts( ScriptManipulator.readAll( form.getShowSystemScripts() ) );
            form.setTableMessage( null );
            form.setDeleteWarningShown( false );
            form.setDeleteWarningResult( false );
            form.setCheckboxSelection( new String[0] );
        }
        catch( AVMException aex ) {
            // A failed read leaves an empty table and shows the exception text in place of rows.
            form.setScripts( new ArrayList() );
            form.setTableMessage( aex.getMessage() );
        }

        if ( form.getShowSystemScripts() )
            form.setSystemScriptsLink( msgres.getMessage("scripts.hide.system") );
        else
            form.setSystemScriptsLink( msgres.getMessage("scripts.show.system") );

        int size = form.getScripts().size();
        for ( int i = 0; i < size; i++ ) {
            AVMScript script = (AVMScript) form.getScripts().get(i);

            // A privilege of 2 gets the "workflow.privilege.ivr" label and every other value gets
            // the "workflow.privilege.aa" label.
            if( script.getPrivilege() == 2 ) {
                script.setPrivilegeDisplay( msgres.getMessage("workflow.privilege.ivr") );
            } else {
                script.setPrivilegeDisplay( msgres.getMessage("workflow.privilege.aa") );
            }

            // A corrupt script replaces any table message with the corrupt-script text; it is set
            // once however many rows are corrupt.
            if ( script.getCorrupt() ) 
                form.setTableMessage( msgres.getMessage("script.corrupt.msg") );
        }
    }

    private void performDeleteWarning( HttpServletRequest request, ListForm form ) {
        String[] files = form.getCheckboxSelection();
        try {
            form.setDeleteWarningResult( ScriptManipulator.deletewarning( files ) );
            form.setDeleteWarningShown( true );
        }
        catch( AVMException aex ) {
            request.setAttribute( "feedback", aex.getMessage() );
        }
    }

    private void performDelete( ListForm form, SessionProperties sessVar, HttpServletRequest request ) {

        String[] files = form.getCheckboxSelection();

        try {
            // The AAA interface is passed along with the selected names; perform then reloads the
            // list, so the table shows what is left.
            ScriptManipulator.delete( sessVar.getCueAAAInterface(), files );
        }
        catch( AVMException aex ) {
            request.setAttribute( "feedback", aex.getMessage() );
        }
    }
}
