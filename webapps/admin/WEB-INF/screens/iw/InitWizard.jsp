<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="initwizard"/></h2>
<html:form action="/iw/InitWizard" name="InitWizardForm" type="com.cisco.aesop.vmgui.framework.sa.InitWizardForm">
<gui:wizard property="wizardConfiguration"/>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
