<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="reports.ntp.title"/></h2>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th>#</th><th><bean:message key="ntp.server"/></th><th><bean:message key="ntp.status"/></th><th><bean:message key="ntp.delta"/></th><th><bean:message key="ntp.jitter"/></th></tr>
<logic:iterate id="r" name="NTPForm" property="serverList">
<tr><td><bean:write name="r" property="reference"/></td><td><bean:write name="r" property="name"/></td><td><bean:write name="r" property="status"/></td><td><bean:write name="r" property="diff"/></td><td><bean:write name="r" property="jitter"/></td></tr>
</logic:iterate>
</table>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
