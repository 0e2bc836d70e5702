<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="webapp.list.title"/></h2>
<html:form action="/ivr/WebappList">
<input type="hidden" name="submitType" value="DELETE">
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="webapp.name"/></th><th><bean:message key="webapp.status"/></th><th><bean:message key="webapp.sessions"/></th></tr>
<logic:iterate id="r" name="WebappForm" property="selectedRows">
<tr><td><html:multibox property="rowsCheck"><bean:write name="r" property="name"/></html:multibox></td><td><bean:write name="r" property="name"/></td><td><bean:write name="r" property="statusDisplay"/></td><td><bean:write name="r" property="sessions"/></td></tr>
</logic:iterate>
</table>
<logic:equal name="WebappForm" property="showAddButton" value="true"><a href="<%= request.getContextPath() %>/ivr/UploadWebapp.do?submitType=RECONFIGURE"><bean:message key="prompt.upload"/></a></logic:equal>
<logic:equal name="WebappForm" property="showDeleteButton" value="true"><html:submit><bean:message key="LBL_TLBBTNDELETE"/></html:submit></logic:equal>
<logic:equal name="WebappForm" property="showControlButton" value="true">
<input type="button" value="<bean:message key="webapp.start"/>" onclick="submitAs('start')">
<input type="button" value="<bean:message key="webapp.stop"/>" onclick="submitAs('stop')">
<input type="button" value="<bean:message key="webapp.reload"/>" onclick="submitAs('reload')"></logic:equal>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
