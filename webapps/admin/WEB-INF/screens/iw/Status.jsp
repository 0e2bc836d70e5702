<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="initwizard"/></h2>
<table border="1" cellspacing="0" cellpadding="3">
<logic:iterate id="s" name="InitWizardForm" property="commitStatus"><tr><td><bean:write name="s" property="title"/></td><td><bean:write name="s" property="status"/></td></tr></logic:iterate>
</table>
<logic:present name="InitWizardUserStatus" scope="session"><table border="1" cellspacing="0" cellpadding="3">
<logic:iterate id="u" name="InitWizardUserStatus" scope="session"><tr><td><bean:write name="u" property="username"/></td><td><logic:present name="InitWizardUserStatusShowPassword" scope="session"><bean:write name="u" property="password" ignore="true"/></logic:present></td><td><logic:present name="InitWizardUserStatusShowPin" scope="session"><bean:write name="u" property="PIN" ignore="true"/></logic:present></td></tr></logic:iterate>
</table></logic:present>
<html:form action="/iw/InitWizard"><input type="hidden" name="wizAction" value="REBOOT"><html:submit><bean:message key="platform.reload"/></html:submit></html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
