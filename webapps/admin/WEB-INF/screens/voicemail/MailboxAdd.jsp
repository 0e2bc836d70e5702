<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_ADDMBXPOPTITLE"/></h2>
<html:form action="/SA/MailboxAdd">
<html:hidden property="submitType" value="ADD"/>
<table>
<tr><td><bean:message key="voicemail.mailbox.owner"/></td><td><html:text property="mailboxId"/></td></tr>
<%@ include file="/WEB-INF/screens/voicemail/mailboxFields.jspf" %>
</table>
<html:submit><bean:message key="LBL_TLBBTNADD"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
