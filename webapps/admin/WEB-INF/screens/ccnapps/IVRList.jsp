<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="ccnapps.ivr.list.title"/></h2>
<p><a href="<%= request.getContextPath() %>/ccnapps/AddIVR.do?submitType=RECONFIGURE"><bean:message key="LBL_TLBBTNADD"/></a></p>
<html:form action="/ccnapps/IVRList">
<html:hidden property="submitType" value=""/>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="ccnapps.name"/></th><th><bean:message key="ccnapps.script"/></th><th><bean:message key="ccnapps.trigger"/></th><th><bean:message key="ccnapps.enabled"/></th><th><bean:message key="ccnapps.sessions"/></th></tr>
<logic:notEmpty name="CCNAppsForm" property="selectedRows"><logic:iterate id="a" name="CCNAppsForm" property="selectedRows">
<tr><td><html:multibox property="rowsCheck"><bean:write name="a" property="appName"/></html:multibox></td><td><a href="<%= request.getContextPath() %>/ccnapps/EditIVR.do?submitType=RECONFIGURE&applicationName=<bean:write name="a" property="appName"/>"><bean:write name="a" property="appName"/></a></td><td><bean:write name="a" property="scriptName"/></td><td><bean:write name="a" property="triggerDisplayName"/></td><td><bean:write name="a" property="enabledDisplay"/></td><td><bean:write name="a" property="maxSessions"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<input type="button" value="<bean:message key="LBL_TLBBTNDELETE"/>" onclick="submitAs('DELETE')">
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
