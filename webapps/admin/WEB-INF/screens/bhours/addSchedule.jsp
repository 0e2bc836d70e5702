<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="addSchedule.title"/></h2>
<html:form action="/SA3/BusinessHoursAdd">
<html:hidden property="submitType" value="ADD"/>
<table>
<tr><td><bean:message key="businessHours.schedule"/></td><td><html:text property="addScheduleName"/></td></tr>
<tr><td><html:radio property="createType" value="0"/></td><td><bean:message key="addSchedule.default"/></td></tr>
<tr><td><html:radio property="createType" value="1"/></td><td><bean:message key="addSchedule.copy"/> <html:select property="selectedSchedule"><html:options property="businessSchedules"/></html:select></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNADD"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
