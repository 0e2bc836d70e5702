<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="edbs.list.title"/></h2>
<html:form action="/ivr/EDBSList">
<input type="hidden" name="submitType" value="DELETE">
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="edbs.name"/></th><th><bean:message key="edbs.dbtype"/></th><th><bean:message key="edbs.dbname"/></th><th><bean:message key="edbs.hostname"/></th><th><bean:message key="edbs.enabled"/></th><th><bean:message key="edbs.status"/></th></tr>
<logic:iterate id="r" name="EDBSForm" property="selectedRows">
<tr><td><html:multibox property="rowsCheck"><bean:write name="r" property="id"/></html:multibox></td>
<td><a href="<%= request.getContextPath() %>/ivr/EditEDBS.do?submitType=RECONFIGURE&id=<bean:write name="r" property="id"/>"><bean:write name="r" property="id"/></a></td>
<td><bean:write name="r" property="dbTypeDisplay"/></td><td><bean:write name="r" property="dbName"/></td><td><bean:write name="r" property="hostname"/></td><td><bean:write name="r" property="enabledDisplay"/></td><td><bean:write name="r" property="status"/></td></tr>
</logic:iterate>
</table>
<a href="<%= request.getContextPath() %>/ivr/AddEDBS.do?submitType=RECONFIGURE"><bean:message key="LBL_TLBBTNADD"/></a>
<html:submit><bean:message key="LBL_TLBBTNDELETE"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
