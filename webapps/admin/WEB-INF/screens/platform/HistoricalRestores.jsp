<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="restore.hist.title"/></h2>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th>ID</th><th><bean:message key="backup.hist.time"/></th><th><bean:message key="backup.trig.bu.desc"/></th></tr>
<logic:iterate id="r" name="BUSProfileForm" property="historicalBackups">
<tr><td><bean:write name="r" property="backupID"/></td><td><bean:write name="r" property="timestamp"/></td><td><bean:write name="r" property="description" filter="false"/></td></tr>
</logic:iterate>
</table>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
