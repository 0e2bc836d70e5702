/*
 * Serves raw audio bytes over HTTP GET, using the MailboxManager and LdapAgent fetched once in
 * init and held in static fields. A SpokenName parameter is resolved from an entity, a location or
 * an LDAP DN. Otherwise a numeric Message parameter streams a large object from the voicemail
 * database. Every failure after the output stream opens is answered with status 500.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.user.UserHelper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that streams recorded spoken names and voice messages.
 */
public class PlayAudio extends HttpServlet {
	
	/**
	 * Shared by all requests and set only in init; a VMException there is rethrown as
	 * ServletException.
	 */
	private static MailboxManager mailboxManager = null;
	private static LdapAgent ldapAgent = null;

	/**
	 * Called when the servlet is initialized
	 *
	 * @param config ServletConfig
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
			mailboxManager = MailboxManager.getInstance(true);
			ldapAgent = MailboxManager.getLdapAgent();
		} catch(VMException e) {
			throw new ServletException(e.getMessage());
		}
	}
	
	/** 
	 * Handles the doGet message.
	 * Parameters are:
	 * 	SpokenName = <spoken name reference>
	 * 	Message = <message id>
	 *
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 */
	public void doGet( HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		DataOutputStream o = null;
		
		try  {
			o = new DataOutputStream( response.getOutputStream() );
		} catch (Exception io) {
			Debug.reportErr(this, "doGet", 2, "Stream error --- " + io.getMessage());
			return;
		}
		
		VMDatabase db = null;
		
		/*
		 * Has the SpokenName param been specified ?
		 */
		String spokenName;
		// SpokenName takes precedence, so when both parameters are present Message is ignored;
		// with neither, an empty response is closed.
		if ( (spokenName = request.getParameter("SpokenName")) != null ) {
			
			Debug.log(this, 3, "SpokenName: "+spokenName);
			try {
				byte[] spokenNameOut = null;
				StringTokenizer tokens = new StringTokenizer(spokenName, ":");
				if (spokenName.startsWith("entity:")) {
					AesopEntity entity = null;
					// The value has the form entity:<type>:... and the tokens are split on ':'.
					tokens.nextToken(); // just discard this token
					int entityType = AesopEntity.getTypeInt(tokens.nextToken());
					
					String collId = null;
					switch (entityType) {
					case 2:
					case 4:
						entity = UserHelper.getUser(tokens.nextToken());
						break;
					// For type 32 the next token is the collection id, and the code falls through
					// into case 16 to read the entity id from the following token; for type 16 the
					// collection id stays null.
					case 32:
						collId = tokens.nextToken();
					case 16:
						ArrayList  aList = AesopCollectionHelper.getCollectionById(tokens.nextToken(),
										entityType, collId, null, 4 );
						if(aList.size()>0){
							entity = (AesopEntity)aList.get(0);
						}
						break;
					default:
						break;
					}
					// When no entity is found, spokenNameOut stays null, so the write below throws
					// and the request gets status 500.
					if (entity != null) {
						spokenNameOut = entity.getSpokenName();
					}
				} else if (spokenName.startsWith("location:")) {
					tokens.nextToken(); // just discard this token
					spokenNameOut = (AesopLocationHelper.getLocationSpokenName(tokens.nextToken()));
				} else {
					// Any value without a recognised prefix is used whole as an LDAP DN.
					spokenNameOut = ldapAgent.getSpokenNameByDN(spokenName);
				}
				
				response.setContentType("application/octet-stream");
				Debug.log(this, 3, "Getting spoken Name");
				o.write(spokenNameOut);
				o.flush();
			}
			catch (Exception e) {
				Debug.reportErr(this, "doGet", 2, "Get Spoken Name error: "+e);
				response.setStatus ( 500 );
			}
			
		} else {
			
			String message;
			if ( (message = request.getParameter("Message")) != null ) {
				
				Debug.log(this, 3, "Message: "+message);
				
				try  {
					
					// A non-numeric id throws NumberFormatException, which leads to status 500.
					int messageID = Integer.parseInt(message);
					db = VMDatabase.getObject();
					response.setContentType("application/octet-stream");
					Debug.log(this, 3, "Getting large object "+messageID);
					db.getLargeObject(messageID, o);
					o.flush();
					
				}
				catch (Exception e) {
					response.setStatus ( 500 );
				}
				finally {
					if ( db != null )
						VMDatabase.freeObject ( db );
				}
				
			}
		}
		// Runs on every path that opened the stream, including after errors.
		o.close();	
		
	}
}
