<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="notifAdmin.title"/></h2>
<html:form action="/NotificationAdministration">
<input type="hidden" name="submitType" value="SAVE">
<table>
<tr><td><bean:message key="notifAdmin.enable"/></td><td><html:checkbox property="checkBoxEnable"/></td></tr>
<tr><td><bean:message key="notifAdmin.msgType"/></td><td><html:select property="enableMsgType">
<html:option value="All Messages"><bean:message key="notifAdmin.notifConfig.checkBoxEnable.all"/></html:option>
<html:option value="Urgent Messages"><bean:message key="notifAdmin.notifConfig.checkBoxEnable.urgent"/></html:option>
</html:select></td></tr>
<tr><td><bean:message key="notifAdmin.retrieve"/></td><td><html:checkbox property="checkBoxEnableRetrieve"/></td></tr>
<tr><td><bean:message key="notifAdmin.attachVM"/></td><td><html:checkbox property="checkBoxEnableAttachVM"/></td></tr>
<tr><td><bean:message key="notification.cascading.settings"/></td><td><html:checkbox property="cascadingEnable"/></td></tr>
<tr><td><bean:message key="notifAdmin.liveRecord"/></td><td><html:checkbox property="liveRecordNotifEnabled"/></td></tr>
<tr><td><bean:message key="notifAdmin.hangUp"/></td><td><html:text property="hangUp" size="5"/></td></tr>
<tr><td><bean:message key="notifAdmin.restrictionTable"/></td><td><html:text property="restrictionTableName"/></td></tr>
<tr><td><bean:message key="notifAdmin.preText"/></td><td><html:text property="preTextMessage" size="40"/></td></tr>
<tr><td><bean:message key="notifAdmin.postText"/></td><td><html:text property="postTextMessage" size="40"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
