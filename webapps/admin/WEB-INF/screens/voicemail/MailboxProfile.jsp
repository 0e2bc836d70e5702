<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="voicemail.mailbox.edit.title"/>: <bean:write name="MailboxProfileForm" property="mailboxId"/></h2>
<gui:tabList name="MailboxProfileForm" property="editTabList" activeTab="voicemail.mailbox.tab.general">
<html:form action="/voicemail/MailboxProfile">
<html:hidden property="submitType" value="SAVE"/>
<table>
<tr><td><bean:message key="voicemail.mailbox.owner"/></td><td><bean:write name="MailboxProfileForm" property="userId"/></td></tr>
<%@ include file="/WEB-INF/screens/voicemail/mailboxFields.jspf" %>
<tr><td><bean:message key="voicemail.mailbox.messages"/></td><td><bean:write name="MailboxProfileForm" property="mailboxNumMsgs"/> (<bean:write name="MailboxProfileForm" property="mailboxNumNewMsgs"/> / <bean:write name="MailboxProfileForm" property="mailboxNumSavedMsgs"/>)</td></tr>
<tr><td><bean:message key="voicemail.mailbox.usage"/></td><td><bean:write name="MailboxProfileForm" property="mailboxUsage" ignore="true"/></td></tr>
<tr><td><bean:message key="voicemail.mailbox.busy"/></td><td><bean:write name="MailboxProfileForm" property="mailboxBusy"/></td></tr>
</table>
<logic:present name="editprefs"><html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit></logic:present>
</html:form>
</gui:tabList>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
