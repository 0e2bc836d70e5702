<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:write name="NotificationDeviceForm" property="title" ignore="true"/> <bean:write name="NotificationDeviceForm" property="userId"/>: <bean:write name="NotificationDeviceForm" property="deviceTypeDisplay"/></h2>
<html:form action="/NotificationDevice">
<input type="hidden" name="submitType" value="SAVE">
<html:hidden property="type"/><html:hidden property="deviceType"/>
<input type="hidden" name="Id" value="<bean:write name="NotificationDeviceForm" property="userId"/>">
<table>
<tr><td><bean:message key="notifSub.enabled"/></td><td><html:checkbox property="checkBoxEnable"/></td></tr>
<tr><td><bean:message key="notifSub.preference"/></td><td><html:select property="notifPref"><html:option value="All Messages"><bean:message key="notifAdmin.notifConfig.checkBoxEnable.all"/></html:option><html:option value="Urgent Messages"><bean:message key="notifAdmin.notifConfig.checkBoxEnable.urgent"/></html:option></html:select></td></tr>
<tr><td><bean:message key="notifSub.phoneNumber"/></td><td><html:text property="phoneNumber"/></td></tr>
<tr><td><bean:message key="notifSub.extraDigits"/></td><td><html:text property="extraDigits"/></td></tr>
<tr><td><bean:message key="notifSub.email"/></td><td><html:text property="emailAddress"/></td></tr>
<tr><td><bean:message key="notifSub.text"/></td><td><html:text property="textForEmail"/></td></tr>
<tr><td><bean:message key="notifSub.attachVM"/></td><td><html:checkbox property="checkBoxAttachVM"/></td></tr>
<tr><td><bean:message key="notifSub.schedule"/></td><td><html:text property="finalScheduleSlots" size="40"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
