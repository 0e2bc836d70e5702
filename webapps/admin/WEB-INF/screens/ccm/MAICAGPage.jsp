<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_MBRMAICAG"/></h2>
<html:form action="/SA/MAICAG">
<html:hidden property="submitType" value=""/>
<table>
<tr><td><bean:message key="ca.hostname"/></td><td><logic:equal name="hostnameeditable" value="true"><html:text property="hostname"/></logic:equal><logic:notEqual name="hostnameeditable" value="true"><bean:write name="MAICAGForm" property="hostname"/></logic:notEqual></td></tr>
<tr><td><bean:message key="ca.secondary"/></td><td><html:text property="secondaryHost"/></td></tr>
<tr><td><bean:message key="ca.tertiary"/></td><td><html:text property="tertiaryHost"/></td></tr>
<tr><td><bean:message key="ca.axl.user"/></td><td><html:text property="userid"/></td></tr>
<tr><td><bean:message key="ca.axl.password"/></td><td><html:password property="password" redisplay="true"/></td></tr>
<tr><td><bean:message key="ca.jtapi.user"/></td><td><html:text property="jtapiuser"/></td></tr>
<tr><td><bean:message key="ca.jtapi.password"/></td><td><html:password property="jtapipass" redisplay="true"/></td></tr>
</table>
<input type="button" value="<bean:message key="LBL_TLBBTNAPPLY"/>" onclick="submitAs('SAVE')">
<input type="button" value="<bean:message key="ca.verify"/>" onclick="submitAs('VERIFY')">
<logic:equal name="MAICAGForm" property="showRebootLink" value="true"><input type="button" value="<bean:message key="ca.reload"/>" onclick="submitAs('RELOAD')"></logic:equal>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
