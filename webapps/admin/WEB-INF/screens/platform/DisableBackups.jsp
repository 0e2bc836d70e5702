<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="backup.schedule.title"/></h2>
<html:form action="/platform/ScheduledBackups">
<input type="hidden" name="submitType" value="DISABLE">
<table>
<tr><td><bean:message key="backup.disable.type"/></td><td><html:text property="bulkDisableType" size="3"/></td></tr>
<tr><td><bean:message key="backup.disable.from"/></td><td><html:text property="bulkDisableFromDate"/></td></tr>
<tr><td><bean:message key="backup.disable.to"/></td><td><html:text property="bulkDisableToDate"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
