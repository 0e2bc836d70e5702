/*
 * Holds the Integrated Messaging page state shared by the configuration and sessions actions. This
 * covers the editable settings, an old copy of each that the configuration action fills at load
 * time and compares against on save, the display list of security modes, the sessions limit, and
 * the rows of active sessions.
 */
package com.cisco.aesop.gui.integratedmessaging;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class IntegratedMessagingForm extends ActionForm
{
	/**
	 * Compared with SAVE by the configuration action; it starts empty, so a form with no submitted
	 * type does not save.
	 */
	private String m_submitType = "";

	// fields for the form.
	private String m_sessionIdleTimeout;
	/**
	 * The old fields hold the values loaded when the page was last prepared; a setting is written
	 * on save only when it differs from its old copy.
	 */
	private String m_oldSessionIdleTimeout;
	private String m_maxSessionsAllowed;
	private String m_oldMaxSessionsAllowed;

	private boolean m_checkBoxEnable = false;
	private boolean m_oldCheckBoxEnable = false;

	private String m_securityMode = "";
	private String m_oldSecurityMode = "";
	/**
	 * Labels for the security mode choices, filled in the order none, ssl, mixed.
	 */
	private ArrayList m_securityModeDisplay;
        /**
         * Upper bound on sessions read from platform capabilities, or 1 when that read fails.
         */
        private int numSessionsLimit;

	/**
	 * Session rows built by the sessions action; null until it succeeds.
	 */
	private ArrayList m_selectedRows = null;

    /**
     * Only the checkbox is cleared, because a browser leaves an unchecked checkbox out of the
     * submission. Without this reset, an unchecked box would keep its previous true value.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
      m_checkBoxEnable = false;
    }

		public String getSubmitType()
		{
			return m_submitType;
		}
		
		public void setSubmitType(String submitType)
		{
			m_submitType = submitType;
		}


	   public String getSessionIdleTimeout()
	   {
		   return m_sessionIdleTimeout;
	   }

	   public void setSessionIdleTimeout(String sessionIdleTimeout)
	   {
	   	   this.m_sessionIdleTimeout = sessionIdleTimeout;
	   }

	   public String getOldSessionIdleTimeout()
	   {
	   	   return m_oldSessionIdleTimeout;
	   }

	   public void setOldSessionIdleTimeout(String oldSessionIdleTimeout)
	   {
	   	   this.m_oldSessionIdleTimeout = oldSessionIdleTimeout;
	   }

	   public String getMaxSessionsAllowed()
	   {
		   return m_maxSessionsAllowed;
	   }

	   public void setMaxSessionsAllowed(String maxSessionsAllowed)
	   {
	   	   this.m_maxSessionsAllowed = maxSessionsAllowed;
	   }

	   public String getOldMaxSessionsAllowed()
	   {
	   	   return m_oldMaxSessionsAllowed;
	   }

	   public void setOldMaxSessionsAllowed(String oldMaxSessionsAllowed)
	   {
	   	   this.m_oldMaxSessionsAllowed = oldMaxSessionsAllowed;
	   }


	   public boolean getCheckBoxEnable()
	   {
	   	   return m_checkBoxEnable;
	   }

	   public void setCheckBoxEnable(boolean enable)
	   {
	   	   m_checkBoxEnable = enable;
	   }

	   public boolean getOldCheckBoxEnable()
	   {
	   	   return m_oldCheckBoxEnable;
	   }

	   public void setOldCheckBoxEnable(boolean oldCheckBoxEnable)
	   {
	   	   m_oldCheckBoxEnable = oldCheckBoxEnable;
	   }


	   public String getSecurityMode()
	   {
		   return m_securityMode;
	   }

	   public void setSecurityMode(String mode)
	   {
	   	   this.m_securityMode = mode;
	   }

	   public String getOldSecurityMode()
	   {
	   	   return m_oldSecurityMode;
	   }

	   public void setOldSecurityMode(String oldMode)
	   {
	   	   this.m_oldSecurityMode = oldMode;
	   }

	   public ArrayList getSecurityModeDisplay()
	   {
		   return m_securityModeDisplay;
	   }

	   public void setSecurityModeDisplay(ArrayList display)
	   {
	   	   this.m_securityModeDisplay = display;
	   }


	   public int getNumSessionsLimit()
	   {
		   return numSessionsLimit;
	   }

	   public void setNumSessionsLimit(int limit)
	   {
           numSessionsLimit = limit;
	   }

	public ArrayList getSelectedRows()
	{
		return m_selectedRows;
	}

	public void setSelectedRows(ArrayList List)
	{
		m_selectedRows = List;
	}
}
