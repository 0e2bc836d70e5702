<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_APPVMLSTSTITLE"/></h2>
<table>
<tr><td><bean:message key="reports.vm.allocated"/></td><td><bean:write name="MailboxDefaultsForm" property="allocatedSpace"/></td></tr>
<tr><td><bean:message key="reports.vm.avgmessage"/></td><td><bean:write name="MailboxDefaultsForm" property="avgMessageLength"/></td></tr>
<tr><td><bean:message key="reports.vm.avggreeting"/></td><td><bean:write name="MailboxDefaultsForm" property="avgGreetingLength"/></td></tr>
</table>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
