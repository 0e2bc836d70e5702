<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="businessHours.title"/></h2>
<html:form action="/SA3/BusinessHours">
<html:hidden property="submitType" value="SAVE"/>
<p><bean:message key="businessHours.schedule"/> <html:select property="selectedSchedule" onchange="submitAs('RECONFIGURE')"><html:options property="businessSchedules"/></html:select>
[<a href="javascript:window.open(gui_contextPath + '/SA3/BusinessHoursAdd.do?submitType=RECONFIGURE', 'bhadd', 'width=500,height=300')"><bean:message key="LBL_TLBBTNADD"/></a>]
[<a href="javascript:submitAs('DELETE')"><bean:message key="LBL_TLBBTNDEL"/></a>]
<bean:message key="businessHours.timezone"/>: <bean:write name="BusinessHoursForm" property="systemTimeZone" ignore="true"/></p>
<p><bean:message key="businessHours.slots"/></p>
<table>
<tr><td><bean:message key="businessHours.sun"/></td><td><html:text property="csSunHours" size="50"/></td></tr>
<tr><td><bean:message key="businessHours.mon"/></td><td><html:text property="csMonHours" size="50"/></td></tr>
<tr><td><bean:message key="businessHours.tue"/></td><td><html:text property="csTueHours" size="50"/></td></tr>
<tr><td><bean:message key="businessHours.wed"/></td><td><html:text property="csWedHours" size="50"/></td></tr>
<tr><td><bean:message key="businessHours.thu"/></td><td><html:text property="csThuHours" size="50"/></td></tr>
<tr><td><bean:message key="businessHours.fri"/></td><td><html:text property="csFriHours" size="50"/></td></tr>
<tr><td><bean:message key="businessHours.sat"/></td><td><html:text property="csSatHours" size="50"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
