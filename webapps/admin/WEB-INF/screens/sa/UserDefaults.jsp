<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="defaults.user.title"/></h2>
<html:form action="/SA/UserDefaults">
<input type="hidden" name="submitType" value="SAVE">
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="defaults.password"/></th><th><bean:message key="defaults.pin"/></th></tr>
<tr><td><bean:message key="defaults.policy"/></td><td><html:select property="radioPassword"><html:option value="1"><bean:message key="user.add.spe.pass.random"/></html:option><html:option value="0"><bean:message key="user.add.spe.pass.blank"/></html:option></html:select></td>
  <td><html:select property="radioPIN"><html:option value="1"><bean:message key="user.add.spe.pin.random"/></html:option><html:option value="0"><bean:message key="user.add.spe.pin.blank"/></html:option></html:select></td></tr>
<tr><td><bean:message key="defaults.enableexpiry"/></td><td><html:checkbox property="passwordEnableExpiry"/></td><td><html:checkbox property="pinEnableExpiry"/></td></tr>
<tr><td><bean:message key="defaults.expiry"/></td><td><html:text property="passwordExpiry" size="5"/></td><td><html:text property="pinExpiry" size="5"/></td></tr>
<tr><td><bean:message key="defaults.minlength"/></td><td><html:text property="minPasswordLength" size="5"/></td><td><html:text property="minPinLength" size="5"/></td></tr>
<tr><td><bean:message key="defaults.history"/></td><td><html:text property="passwordHistory" size="5"/></td><td><html:text property="pinHistory" size="5"/></td></tr>
<tr><td><bean:message key="defaults.lockmethod"/></td><td><html:text property="passwordLockMethod" size="5"/></td><td><html:text property="pinLockMethod" size="5"/></td></tr>
<tr><td><bean:message key="defaults.lockoutat"/></td><td><html:text property="passwordLockoutAt" size="5"/></td><td><html:text property="pinLockoutAt" size="5"/></td></tr>
<tr><td><bean:message key="defaults.lockoutduration"/></td><td><html:text property="passwordLockoutDuration" size="5"/></td><td><html:text property="pinLockoutDuration" size="5"/></td></tr>
<tr><td><bean:message key="defaults.maxattempts"/></td><td><html:text property="passwordMaxAttempts" size="5"/></td><td><html:text property="pinMaxAttempts" size="5"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
