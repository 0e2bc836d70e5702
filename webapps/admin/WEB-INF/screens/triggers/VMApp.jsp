<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="vmapp.title"/></h2>
<logic:present name="multivmtriggers"><p><bean:message key="vmapp.multiple.vm"/></p></logic:present>
<logic:present name="multiagtriggers"><p><bean:message key="vmapp.multiple.ag"/></p></logic:present>
<html:form action="/SA/VMConfigure">
<html:hidden property="jumpTo" value="save"/>
<table>
<logic:equal name="AppBean" property="allowVoicemailConfiguration" value="true">
<tr><td><bean:message key="vmapp.operator"/></td><td><html:text property="operatorVM"/></td></tr>
</logic:equal>
<logic:equal name="AppBean" property="allowSystemNumbers" value="true">
<tr><td><bean:message key="vmapp.vm.number"/></td><td><html:text property="triggerNameVM"/></td></tr>
<tr><td><bean:message key="defaults.language"/></td><td><html:select property="languageVM"><html:options property="languageValues" labelProperty="languageDisplay"/></html:select></td></tr>
<tr><td><bean:message key="cra.tri.sessions"/></td><td><html:text property="maxSessions" size="4"/> (<bean:write name="AppBean" property="licensedSessions"/>)</td></tr>
<tr><td><bean:message key="vmapp.ag.number"/></td><td><html:text property="triggerNameAG"/></td></tr>
<tr><td><bean:message key="defaults.language"/></td><td><html:select property="languageAG"><html:options property="languageValues" labelProperty="languageDisplay"/></html:select></td></tr>
</logic:equal>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
