<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="reporting.purge.title"/></h2>
<html:form action="/reporting/Purge">
<input type="hidden" name="submitType" value="SAVE">
<table>
<tr><td colspan="2"><bean:write name="ReportingForm" property="dbUsage"/></td></tr>
<tr><td colspan="2"><bean:write name="ReportingForm" property="purgeLastRun"/></td></tr>
<tr><td><bean:message key="reporting.purge.time"/></td><td><html:text property="purgeScheduleTime" size="6"/></td></tr>
<tr><td><bean:message key="reporting.purge.keep"/></td><td><html:text property="purgeDaysToKeep" size="5"/></td></tr>
<tr><td><bean:message key="reporting.purge.capacity"/></td><td><html:text property="purgeCapacityPercent" size="5"/></td></tr>
<tr><td><bean:message key="reporting.purge.days"/></td><td><html:text property="purgeDays" size="5"/></td></tr>
<tr><td><bean:message key="reporting.purge.notification"/></td><td><html:text property="purgeNotification"/></td></tr>
<tr><td><bean:message key="reporting.purge.warn"/></td><td><html:text property="purgeWarnCapacityPercent" size="5"/></td></tr>
<tr><td><bean:message key="reporting.purge.now"/></td><td><html:text property="purgeNowDays" size="5"/> <input type="button" value="<bean:message key="reporting.purge.button"/>" onclick="submitAs('PURGE')"></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
