package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.vmgui.framework.sa.FindUserGroupForm;

/**
 * 
 * Form class for <cite>mailboxfind.jsp</cite>
 */
public class MailboxFindForm extends FindUserGroupForm {
}
