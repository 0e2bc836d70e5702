<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="backup.trig.re.title"/></h2>
<logic:present name="errMessage" scope="request"><p><bean:write name="errMessage" scope="request"/></p></logic:present>
<html:form action="/SA/TriggerRestore">
<input type="hidden" name="submitType" value="startrestore">
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th>ID</th><th><bean:message key="backup.trig.bu.desc"/></th><th><bean:message key="backup.hist.time"/></th><th><bean:message key="backup.hist.version"/></th></tr>
<logic:iterate id="r" name="BUSProfileForm" property="selectedRows">
<tr><td><input type="radio" name="rowsCheck" value="<bean:write name="r" property="backupID"/>"></td><td><bean:write name="r" property="backupID"/></td><td><bean:write name="r" property="description"/></td><td><bean:write name="r" property="timestamp"/></td><td><bean:write name="r" property="version"/></td></tr>
</logic:iterate>
</table>
<table>
<logic:iterate id="cat" name="BUSProfileForm" property="categoriesDisplay" type="java.lang.String[]">
<tr><td><html:multibox property="categories"><%= cat[0] %></html:multibox></td><td><%= cat[1] %></td></tr>
</logic:iterate>
</table>
<html:submit><bean:message key="backup.trig.re.start"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
