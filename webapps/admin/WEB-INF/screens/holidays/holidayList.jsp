<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="listHolidays.title"/></h2>
<html:form action="/SA3/HolidaysList">
<html:hidden property="submitType" value=""/>
<p><bean:message key="holiday.year"/> <html:select property="selectedHolidayYear" onchange="submitAs('changeHolidayYear')"><html:options property="holidayYearsValues" labelProperty="holidayYearsDisplay"/></html:select>
[<a href="javascript:window.open(gui_contextPath + '/SA3/HolidayAdd.do?submitType=ADDCURRENT', 'hadd', 'width=500,height=300')"><bean:message key="LBL_TLBBTNADD"/></a>]
[<a href="javascript:window.open(gui_contextPath + '/SA3/HolidayAdd.do?submitType=ADDFIXED', 'hadd', 'width=500,height=300')"><bean:message key="holiday.fixed"/></a>]
[<a href="javascript:submitAs('COPYcurrent')"><bean:message key="holiday.copy"/></a>]</p>
<logic:equal name="HolidaySettingsForm" property="showPreviousYearTable" value="true">
<h3><bean:write name="HolidaySettingsForm" property="previousYearDisplay"/> [<a href="javascript:submitAs('deleteCurrentMinus1')"><bean:message key="LBL_TLBBTNDEL"/></a>]</h3>
<table><logic:iterate id="h" name="HolidaySettingsForm" property="previousYearHolidays">
<tr><td><html:multibox property="checkboxSelectionCurrentMinus1"><bean:write name="h" property="value"/></html:multibox></td><td><bean:write name="h" property="displayDate"/></td><td><bean:write name="h" property="description"/></td></tr>
</logic:iterate></table>
</logic:equal>
<logic:equal name="HolidaySettingsForm" property="showCurrentYearTable" value="true">
<h3><bean:write name="HolidaySettingsForm" property="currentYearDisplay"/> [<a href="javascript:submitAs('deleteCurrent')"><bean:message key="LBL_TLBBTNDEL"/></a>]</h3>
<table><logic:iterate id="h" name="HolidaySettingsForm" property="currentYearHolidays">
<tr><td><html:multibox property="checkboxSelectionCurrent"><bean:write name="h" property="value"/></html:multibox></td><td><a href="javascript:window.open(gui_contextPath + '/SA3/HolidaySettings.do?submitType=RECONFIGURE&readvalue=<bean:write name="h" property="value"/>', 'hedit', 'width=500,height=300')"><bean:write name="h" property="displayDate"/></a></td><td><bean:write name="h" property="description"/></td></tr>
</logic:iterate></table>
</logic:equal>
<logic:equal name="HolidaySettingsForm" property="showNextYearTable" value="true">
<h3><bean:write name="HolidaySettingsForm" property="nextYearDisplay"/> [<a href="javascript:submitAs('deleteCurrentPlus1')"><bean:message key="LBL_TLBBTNDEL"/></a>]</h3>
<table><logic:iterate id="h" name="HolidaySettingsForm" property="nextYearHolidays">
<tr><td><html:multibox property="checkboxSelectionCurrentPlus1"><bean:write name="h" property="value"/></html:multibox></td><td><bean:write name="h" property="displayDate"/></td><td><bean:write name="h" property="description"/></td></tr>
</logic:iterate></table>
</logic:equal>
<logic:notEmpty name="HolidaySettingsForm" property="fixedHolidays">
<h3><bean:message key="holiday.fixed"/> [<a href="javascript:submitAs('deleteFixed')"><bean:message key="LBL_TLBBTNDEL"/></a>]</h3>
<table><logic:iterate id="h" name="HolidaySettingsForm" property="fixedHolidays">
<tr><td><html:multibox property="checkboxSelectionFixed"><bean:write name="h" property="value"/></html:multibox></td><td><bean:write name="h" property="displayFixedDate"/></td><td><bean:write name="h" property="description"/></td></tr>
</logic:iterate></table>
</logic:notEmpty>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
