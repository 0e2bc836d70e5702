<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="smtpSettings.title"/></h2>
<html:form action="/SMTPSettings">
<input type="hidden" name="submitType" value="SAVE">
<table>
<tr><td><bean:message key="smtpSettings.server"/></td><td><html:text property="extServer"/></td></tr>
<tr><td><bean:message key="smtpSettings.port"/></td><td><html:text property="serverPort" size="6"/></td></tr>
<tr><td><bean:message key="smtpSettings.username"/></td><td><html:text property="username"/></td></tr>
<tr><td><bean:message key="smtpSettings.password"/></td><td><html:password property="password" redisplay="true"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
