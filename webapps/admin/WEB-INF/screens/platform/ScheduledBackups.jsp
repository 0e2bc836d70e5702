<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="backup.schedule.title"/></h2>
<html:form action="/platform/ScheduledBackups">
<input type="hidden" name="submitType" value="DELETE">
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="backup.schedule.name"/></th><th><bean:message key="backup.trig.bu.desc"/></th><th><bean:message key="backup.schedule.json"/></th><th><bean:message key="backup.schedule.next"/></th></tr>
<logic:iterate id="r" name="BUSProfileForm" property="selectedRows">
<tr><td><html:multibox property="rowsCheck"><bean:write name="r" property="jobName"/></html:multibox></td><td><bean:write name="r" property="jobName"/></td><td><bean:write name="r" property="description"/></td><td><bean:write name="r" property="scheduleDisplay"/></td><td><bean:write name="r" property="nextRunDisplay"/></td></tr>
</logic:iterate>
</table>
<a href="<%= request.getContextPath() %>/SA/TriggerBackup.do?submitType=ADD"><bean:message key="LBL_TLBBTNADD"/></a>
<a href="<%= request.getContextPath() %>/platform/ScheduledBackups.do?submitType=STARTDISABLE"><bean:message key="LBL_TLBBTNDISABLE"/></a>
<html:submit><bean:message key="LBL_TLBBTNDELETE"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
