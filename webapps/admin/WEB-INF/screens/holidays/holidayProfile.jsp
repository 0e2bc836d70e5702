<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="holiday.title.profile"/></h2>
<html:form action="/SA3/HolidaySettings">
<html:hidden property="submitType" value="SAVE"/>
<table>
<tr><td><bean:message key="holiday.date"/></td><td><bean:write name="HolidaySettingsForm" property="holiday.displayDate" ignore="true"/></td></tr>
<tr><td><bean:message key="holiday.description"/></td><td><html:text property="holiday.description"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
