<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="ccnapps.parameters"/></h2>
<table border="1" cellspacing="0" cellpadding="3">
<logic:notEmpty name="CCNAppsForm" property="scriptParameters"><logic:iterate id="p" name="CCNAppsForm" property="scriptParameters">
<tr><td><bean:write name="p" property="name"/></td><td><bean:write name="p" property="value"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
