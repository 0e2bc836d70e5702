<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:write name="SupervisorForm" property="editHeading"/></h2>
<p><logic:iterate id="tab" name="SupervisorForm" property="editTabList"><a href="<%= request.getContextPath() %><bean:write name="tab" property="link"/>"><bean:message name="tab" property="key"/></a> </logic:iterate></p>
<html:form action="/supervisor/Edit">
<input type="hidden" name="submitType" value="ADDPR">
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="supervisor.userid"/></th><th><bean:message key="supervisor.name"/></th></tr>
<logic:iterate id="r" name="SupervisorForm" property="editSelectedRowsPR">
<tr><td><html:multibox property="rowsCheck"><bean:write name="r" property="id"/></html:multibox></td><td><bean:write name="r" property="id"/></td><td><bean:write name="r" property="displayName"/></td></tr>
</logic:iterate>
</table>
<p><bean:message key="supervisor.add.employees"/> <html:text property="editAddEmployees"/> <html:submit><bean:message key="LBL_TLBBTNADD"/></html:submit>
<input type="button" value="<bean:message key="LBL_TLBBTNDELETE"/>" onclick="submitAs('REMOVEPR')"></p>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
