<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="defaults.mailbox.title"/></h2>
<html:form action="/SA/MailboxDefaults">
<html:hidden property="submitType" value="SAVE"/>
<table>
<tr><td><bean:message key="voicemail.mailbox.size"/></td><td><html:text property="mailboxSize" size="8"/></td></tr>
<tr><td><bean:message key="voicemail.mailbox.msgsize"/></td><td><html:text property="messageSize" size="8"/></td></tr>
<tr><td><bean:message key="voicemail.mailbox.expiry"/></td><td><html:text property="expiryTime" size="8"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
