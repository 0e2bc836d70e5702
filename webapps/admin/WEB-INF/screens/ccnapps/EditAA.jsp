<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="ccnapps.aa.edit.title"/></h2>
<logic:present name="gotolist"><p><a href="<%= request.getContextPath() %>/ccnapps/AAList.do?submitType=RECONFIGURE"><bean:message key="ccnapps.aa.list.title"/></a></p></logic:present>
<html:form action="/ccnapps/EditAA">
<input type="hidden" name="submitType" value="SAVE">
<html:hidden property="parameters"/>
<table>
<tr><td><bean:message key="ccnapps.name"/></td><td><bean:write name="CCNAppsForm" property="application.appName"/><html:hidden property="applicationName"/></td></tr>
<tr><td><bean:message key="ccnapps.description"/></td><td><html:text property="application.appDescription"/></td></tr>
<tr><td><bean:message key="ccnapps.script"/></td><td><html:select property="application.scriptName"><logic:notEmpty name="CCNAppsForm" property="listScripts"><html:options name="CCNAppsForm" property="listScripts"/></logic:notEmpty></html:select></td></tr>
<tr><td><bean:message key="ccnapps.sessions"/></td><td><html:text property="application.maxSessions" size="4"/> (<bean:write name="CCNAppsForm" property="licensedSessions"/>)</td></tr>
<tr><td><bean:message key="ccnapps.enabled"/></td><td><html:checkbox property="enabled"/></td></tr>
<tr><td><bean:message key="ccnapps.trigger"/></td><td><html:select property="triggerType"><html:option value="sip_jtapi">SIP/JTAPI</html:option><html:option value="http">HTTP</html:option></html:select> <html:text property="application.triggerDisplayName"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
