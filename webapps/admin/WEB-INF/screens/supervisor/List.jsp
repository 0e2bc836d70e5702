<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="supervisor.list.title"/></h2>
<html:form action="/supervisor/List">
<input type="hidden" name="submitType" value="ADD">
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="supervisor.userid"/></th><th><bean:message key="supervisor.name"/></th></tr>
<logic:iterate id="r" name="SupervisorForm" property="selectedRows">
<tr><td><html:multibox property="rowsCheck"><bean:write name="r" property="id"/></html:multibox></td>
<td><a href="<%= request.getContextPath() %>/supervisor/Edit.do?submitType=RECONFIGURE&editUsername=<bean:write name="r" property="id"/>"><bean:write name="r" property="id"/></a></td><td><bean:write name="r" property="displayName"/></td></tr>
</logic:iterate>
</table>
<p><bean:message key="supervisor.userid"/> <html:text property="addUsername"/> <html:submit><bean:message key="LBL_TLBBTNADD"/></html:submit>
<input type="button" value="<bean:message key="LBL_TLBBTNDELETE"/>" onclick="submitAs('DELETE')"></p>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
