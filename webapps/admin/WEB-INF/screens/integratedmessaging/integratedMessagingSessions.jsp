<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="integratedMessaging.sessions"/></h2>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th>#</th><th><bean:message key="user.id"/></th><th><bean:message key="integratedMessaging.ipAddr"/></th><th><bean:message key="integratedMessaging.time"/></th></tr>
<logic:notEmpty name="IntegratedMessagingForm" property="selectedRows"><logic:iterate id="s" name="IntegratedMessagingForm" property="selectedRows">
<tr><td><bean:write name="s" property="sessionNum"/></td><td><bean:write name="s" property="userId"/></td><td><bean:write name="s" property="ipAddr"/></td><td><bean:write name="s" property="time"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
