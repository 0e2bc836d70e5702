<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="holiday.title.add"/></h2>
<html:form action="/SA3/HolidayAdd">
<html:hidden property="submitType" value="ADD"/>
<table>
<tr><td><bean:message key="holiday.year"/></td><td><html:select property="holiday.year"><html:options property="addYearsValues" labelProperty="addYearsDisplay"/></html:select></td></tr>
<tr><td><bean:message key="holiday.date"/></td><td><html:text property="addDate" size="6"/> (MM/DD)</td></tr>
<tr><td><bean:message key="holiday.description"/></td><td><html:text property="holiday.description"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNADD"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
