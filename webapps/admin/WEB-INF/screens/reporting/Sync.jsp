<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="reporting.sync.title"/></h2>
<html:form action="/reporting/Sync">
<input type="hidden" name="submitType" value="SAVE">
<table>
<tr><td colspan="2"><bean:write name="ReportingForm" property="syncLastRun"/></td></tr>
<tr><td><bean:message key="reporting.sync.enable"/></td><td><html:checkbox property="syncEnable"/></td></tr>
<tr><td><bean:message key="reporting.sync.time"/></td><td><html:text property="syncTime" size="6"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
<input type="button" value="<bean:message key="reporting.sync.button"/>" onclick="submitAs('SYNC')">
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
