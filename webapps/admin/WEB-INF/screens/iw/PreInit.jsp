<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="initwizard"/></h2>
<p><bean:write name="feedback1" scope="request" ignore="true"/></p>
<html:form action="/iw/InitWizard">
<input type="hidden" name="wizAction" value="INIT">
<html:submit><bean:message key="initwizard.proceed"/></html:submit>
<input type="button" value="<bean:message key="initwizard.skip"/>" onclick="var f = document.forms[0]; f.wizAction.value = 'SKIPINITWIZARD'; f.submit();">
<input type="button" value="<bean:message key="initwizard.switch"/>" onclick="var f = document.forms[0]; f.wizAction.value = 'SWITCH'; f.submit();">
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
