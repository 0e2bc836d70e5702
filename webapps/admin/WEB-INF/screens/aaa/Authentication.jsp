<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="aaa.authentication.title"/></h2>
<script>function Validated() { return mismatch('authSecret1', 'authConfirmSecret1') || mismatch('authSecret2', 'authConfirmSecret2'); }</script>
<html:form action="/aaa/Authentication" onsubmit="return !Validated()">
<input type="hidden" name="submitType" value="SAVE">
<table>
<tr><td><bean:message key="aaa.order"/></td><td><html:text property="authOrder"/></td></tr>
<tr><td><bean:message key="aaa.retries"/></td><td><html:text property="authRetries" size="5"/></td></tr>
<tr><td><bean:message key="aaa.timeout"/></td><td><html:text property="authTimeout" size="5"/></td></tr>
<tr><th colspan="2"><bean:message key="aaa.server1"/></th></tr>
<tr><td><bean:message key="aaa.hostname"/></td><td><html:text property="authHostname1"/></td></tr>
<tr><td><bean:message key="aaa.port"/></td><td><html:text property="authPort1" size="5"/></td></tr>
<tr><td><bean:message key="aaa.secret"/></td><td><html:password property="authSecret1" redisplay="true"/></td></tr>
<tr><td><bean:message key="aaa.secret.confirm"/></td><td><html:password property="authConfirmSecret1" redisplay="true"/></td></tr>
<tr><th colspan="2"><bean:message key="aaa.server2"/></th></tr>
<tr><td><bean:message key="aaa.hostname"/></td><td><html:text property="authHostname2"/></td></tr>
<tr><td><bean:message key="aaa.port"/></td><td><html:text property="authPort2" size="5"/></td></tr>
<tr><td><bean:message key="aaa.secret"/></td><td><html:password property="authSecret2" redisplay="true"/></td></tr>
<tr><td><bean:message key="aaa.secret.confirm"/></td><td><html:password property="authConfirmSecret2" redisplay="true"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
