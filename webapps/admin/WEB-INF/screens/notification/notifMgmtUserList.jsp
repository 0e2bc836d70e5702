<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="notifSub.title"/></h2>
<html:form action="/NotificationManagementUserList">
<html:hidden property="submitType" value=""/>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="user.id"/></th><th><bean:message key="user.extension"/></th><th><bean:message key="notifSub.enabled"/></th></tr>
<logic:notEmpty name="NotificationManagementUserListForm" property="selectedRows"><logic:iterate id="u" name="NotificationManagementUserListForm" property="selectedRows">
<tr><td><html:multibox property="rowsCheck"><bean:write name="u" property="uniqueId"/></html:multibox></td>
<td><a href="<%= request.getContextPath() %>/NotificationDeviceList.do?type=<bean:write name="u" property="type"/>&Id=<bean:write name="u" property="uniqueId"/>"><bean:write name="u" property="uniqueId"/></a></td>
<td><bean:write name="u" property="primaryExtension"/></td><td><bean:write name="u" property="notifEnabled"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<input type="button" value="<bean:message key="LBL_TLBBTNENABLE"/>" onclick="submitAs('ENABLE')">
<input type="button" value="<bean:message key="LBL_TLBBTNDISABLE"/>" onclick="submitAs('DISABLE')">
<input type="button" value="<bean:message key="LBL_TLBBTNFIND"/>" onclick="submitAs('FIND')">
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
