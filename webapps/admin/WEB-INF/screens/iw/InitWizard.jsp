<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="initwizard"/></h2>
<html:form action="/iw/InitWizard" name="InitWizardForm" type="com.cisco.aesop.vmgui.framework.sa.InitWizardForm">
<input type="hidden" name="wizAction" value="Next">
<gui:wizard property="wizardConfiguration"/>
<p><bean:message key="initwizard.nextstep"/> <select name="next_step">
<logic:iterate id="s" name="InitWizardForm" property="wizardConfiguration.steps"><option value="<bean:write name="s" property="jspName"/>"><bean:write name="s" property="name"/></option></logic:iterate>
</select>
<input type="button" value="<bean:message key="LBL_WIZBACK"/>" onclick="var f = document.forms[0]; f.wizAction.value = 'Back'; f.submit();">
<html:submit><bean:message key="LBL_WIZNEXT"/></html:submit>
<input type="button" value="<bean:message key="LBL_WIZFINISH"/>" onclick="var f = document.forms[0]; f.wizAction.value = 'Finish'; f.submit();"></p>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
