/*
 * Handles the recipient picker, branching on the form's submit type. "SEARCH" queries the
 * directory for each comma-separated term and removes duplicates by id. It keeps type-1 entities
 * only when their mailbox can be read, stores WebvmRecipient rows on the form and forwards to
 * "RESULTSMAILBOX". "PARSE" turns "id(type)" entries into "typeNumber_id" entries and writes them
 * as JSON straight to the response, with no forward. Any other submit type forwards to the form's
 * current page type.
 */
package com.cisco.aesop.gui.userwebvm.framework;

import com.cisco.aesop.CollectionManager.GlobalSearch;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopQuery;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.userwebvm.WebvmRecipient;
import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;
import com.cisco.aesop.gui.voicemail.AVMMailbox;
import com.cisco.aesop.gui.voicemail.Trace;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AVMDirectory;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * User Action responsible for handling the initial request for the list of users.
 *
 */
public class RecipientFindAction extends Action {

    /**
     * Searches for recipients or parses a recipient list, depending on the
     * submit type of the form.
     */
    public ActionForward perform(
                                 ActionMapping       mapping,
                                 ActionForm          form,
                                 HttpServletRequest  request,
                                 HttpServletResponse response)
        throws IOException, ServletException {

        HttpSession session = request.getSession();
        SessionProperties sessionProperties = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        AVMDirectory dbConnection = (AVMDirectory) session.getAttribute("DBConn");

        RecipientFindForm recipientForm = (RecipientFindForm) form;
        System.out.println("In Recipient Find Action with submit type :" + recipientForm.getSubmitType());
        if ("SEARCH".equals(recipientForm.getSubmitType())) {
            performSearch(dbConnection, recipientForm);
            // The search text is cleared once results are built.
            recipientForm.setUserId("");
        }
        else if ("PARSE".equals(recipientForm.getSubmitType()))
        {
        	parseRecipients(recipientForm, response);
        	
        	return null;
        }

        // After a search this is always "RESULTSMAILBOX", since performSearch sets it in finally.
        return mapping.findForward(recipientForm.getPageType());
 
    }

    /**
     * Resets the given RecipientFindForm to an empty name with
     * pagetype MAILBOX.
     */
    
    private void populateForm(RecipientFindForm uForm) {
        uForm.setName("");
        uForm.setSearchType(uForm.getSubmitType());
        uForm.setPageType("MAILBOX");
    }

    private void performSearch(AVMDirectory dbConnection, RecipientFindForm uForm){
        AEMailboxManipulator mailboxManipulator = new AEMailboxManipulator(dbConnection.getSysConnection());
        AVMMailbox mbox = null;
        int queryType = 113;
        int exactExtType = 65;
        HashMap map = new HashMap();
        ArrayList entitySearchList = new ArrayList();
        try {
           
            // The form points at the list being filled, so if a query throws, it keeps the entries
            // added before the failure and its row count is not updated.
            uForm.setSelectedRows(entitySearchList);
            if(uForm.getUserId() != null && !uForm.getUserId().equals("")){
                // Each term is trimmed; for "1234, bob" both terms are searched by id and
                // commonName, and only "1234", being all digits, also by primaryExtension. A term
                // that is empty after trimming still runs the id and commonName queries with "".
                StringTokenizer st = new StringTokenizer(uForm.getUserId(), ",");
                while(st.hasMoreTokens()){
                    String str = st.nextToken().trim();
                    if(str.length() > 0 && str.matches("[0-9]+"))
                    {
                        entitySearchList.addAll(GlobalSearch.getMatchingEntities(new AesopQuery(exactExtType, "primaryExtension", str, uForm.getId(), 3), null));
                    }
                    entitySearchList.addAll(GlobalSearch.getMatchingEntities(new AesopQuery(queryType, "id", str, uForm.getId(), 3), null));
                    entitySearchList.addAll(GlobalSearch.getMatchingEntities(new AesopQuery(queryType, "commonName", str, uForm.getId(), 3), null));
                }
            }
            else
                entitySearchList.addAll(GlobalSearch.getMatchingEntities(new AesopQuery(queryType, "id", "", uForm.getId(), 3), null));
            for(int i=0;i<entitySearchList.size();i++)
            {
                AesopEntity tempEntity = (AesopEntity)entitySearchList.get(i);
                // Keying by id drops entities found by more than one query, the later replacing
                // the earlier; the result order is then unspecified.
                map.put(tempEntity.getId(), tempEntity);
            }
            Iterator it = map.keySet().iterator();
            entitySearchList = new ArrayList();
            while(it.hasNext())
            {
                AesopEntity tempEntity = (AesopEntity)map.get(it.next());
                if(tempEntity.getType() == 1){
                    try {
                        // Type-1 entities are listed only if their mailbox reads back non-null,
                        // and an AVMException just skips the entity; other types are added without
                        // a mailbox check.
                        mbox = ((AVMMailbox)mailboxManipulator.Read(false, tempEntity.getId()));
                        if(mbox != null )
                            entitySearchList.add(new WebvmRecipient(tempEntity.getId(), tempEntity.getType()));
                    } catch (AVMException e) {
                        // skip entities whose mailbox cannot be read
                    }
                }
                else
                entitySearchList.add(new WebvmRecipient(tempEntity.getId(), tempEntity.getType()));
            }
            uForm.setSelectedRows(entitySearchList);
            uForm.setSelectedRowsCount(uForm.getSelectedRows().size());
           
        } catch (Exception e) {
            // Any other failure is printed and swallowed, and the page still switches to the
            // results view.
            e.printStackTrace();
        }
        finally {
            uForm.setPageType("RESULTSMAILBOX");
        }
    }
    
    /**
     * For example, "alice,sales(G)" becomes "1_alice,N_sales", where N is
     * AesopEntity.getTypeInt("G"); an entry with no "(" after its first character is taken as type
     * 1. Tokens are not trimmed, and the trailing comma is dropped before {"recipList": ...} is
     * written, with "" for an empty or null list.
     */
    private void parseRecipients(RecipientFindForm form, HttpServletResponse response)
    {
    	String unparsedList = form.getRecipList();
    	String parsedList = "";
    	StringTokenizer st = new StringTokenizer(unparsedList == null ? "" : unparsedList, ",");
    	while(st.hasMoreTokens())
    	{
    		String recip = st.nextToken();
    		if(recip.indexOf("(") > 0)
    		{
    			String typeStr = recip.substring(recip.indexOf("(")+1, recip.indexOf(")"));
    			String rawRecip = recip.substring(0, recip.indexOf("("));
    			parsedList += AesopEntity.getTypeInt(typeStr) +  "_" + rawRecip + ",";
    		}
    		else
    		{
    			parsedList += 1 + "_" + recip + ",";
    		}
    	}
    	try
        {
    		// The writer is flushed but not closed, so the buffered JSON reaches the client while
    		// the servlet stream stays open.
    		PrintWriter out = new PrintWriter(response.getOutputStream());
    		JSONObject j1 = new JSONObject();
    		j1.accumulate("recipList", parsedList.length() > 0 ? parsedList.substring(0, parsedList.length()-1) : "");
    		j1.write(out);
            out.flush();
        }   
        catch (JSONException jme)
        {
            // Failures are only logged, so the client may get an empty or partial body.
            Trace.log("JSONException: " + jme.getMessage());
        }
        catch (IOException ie)
        {
            Trace.log("IOException: " + ie.getMessage());
        }
    }
}
