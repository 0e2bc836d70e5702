<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="integratedMessaging.title"/></h2>
<html:form action="/IntegratedMessaging">
<input type="hidden" name="submitType" value="SAVE">
<table>
<tr><td><bean:message key="integratedMessaging.enable"/></td><td><html:checkbox property="checkBoxEnable"/></td></tr>
<tr><td><bean:message key="integratedMessaging.idleTimeout"/></td><td><html:text property="sessionIdleTimeout" size="5"/></td></tr>
<tr><td><bean:message key="integratedMessaging.maxSessions"/></td><td><html:text property="maxSessionsAllowed" size="5"/> (<bean:write name="IntegratedMessagingForm" property="numSessionsLimit"/>)</td></tr>
<tr><td><bean:message key="integratedMessaging.securityMode"/></td><td><html:select property="securityMode">
<html:option value="none"><bean:message key="integratedMessaging.securityMode.none"/></html:option>
<html:option value="ssl"><bean:message key="integratedMessaging.securityMode.ssl"/></html:option>
<html:option value="mixed"><bean:message key="integratedMessaging.securityMode.mixed"/></html:option>
</html:select></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
