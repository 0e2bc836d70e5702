<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:write name="NotificationDeviceListForm" property="title" ignore="true"/> <bean:write name="NotificationDeviceListForm" property="userId"/></h2>
<html:form action="/NotificationDeviceList">
<input type="hidden" name="submitType" value="SAVE">
<html:hidden property="type"/>
<input type="hidden" name="Id" value="<bean:write name="NotificationDeviceListForm" property="userId"/>">
<table border="1" cellspacing="0" cellpadding="3">
<tr><th><bean:message key="notifSub.enabled"/></th><th><bean:message key="notifSub.device"/></th><th><bean:message key="notifSub.destination"/></th></tr>
<logic:notEmpty name="NotificationDeviceListForm" property="selectedRows"><logic:iterate id="d" name="NotificationDeviceListForm" property="selectedRows">
<tr><td><input type="checkbox" name="rowsCheck" value="<bean:write name="d" property="deviceType"/>" <logic:equal name="d" property="enabled" value="true">checked</logic:equal>></td>
<td><a href="<%= request.getContextPath() %>/NotificationDevice.do?type=<bean:write name="NotificationDeviceListForm" property="type"/>&Id=<bean:write name="NotificationDeviceListForm" property="userId"/>&deviceType=<bean:write name="d" property="deviceType"/>"><bean:write name="d" property="deviceTypeDisplay"/></a></td>
<td><bean:write name="d" property="destination"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
