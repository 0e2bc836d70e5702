<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="aaa.accounting.title"/></h2>
<script>function Validated() { return mismatch('acctSecret1', 'acctConfirmSecret1') || mismatch('acctSecret2', 'acctConfirmSecret2'); }</script>
<html:form action="/aaa/Accounting" onsubmit="return !Validated()">
<input type="hidden" name="submitType" value="SAVE">
<table>
<tr><td><bean:message key="aaa.acct.enable"/></td><td><html:checkbox property="acctEnable"/></td></tr>
<tr><td><bean:message key="aaa.retries"/></td><td><html:text property="acctRetries" size="5"/></td></tr>
<tr><td><bean:message key="aaa.timeout"/></td><td><html:text property="acctTimeout" size="5"/></td></tr>
<tr><th colspan="2"><bean:message key="aaa.server1"/></th></tr>
<tr><td><bean:message key="aaa.hostname"/></td><td><html:text property="acctHostname1"/></td></tr>
<tr><td><bean:message key="aaa.port"/></td><td><html:text property="acctPort1" size="5"/></td></tr>
<tr><td><bean:message key="aaa.secret"/></td><td><html:password property="acctSecret1" redisplay="true"/></td></tr>
<tr><td><bean:message key="aaa.secret.confirm"/></td><td><html:password property="acctConfirmSecret1" redisplay="true"/></td></tr>
<tr><th colspan="2"><bean:message key="aaa.server2"/></th></tr>
<tr><td><bean:message key="aaa.hostname"/></td><td><html:text property="acctHostname2"/></td></tr>
<tr><td><bean:message key="aaa.port"/></td><td><html:text property="acctPort2" size="5"/></td></tr>
<tr><td><bean:message key="aaa.secret"/></td><td><html:password property="acctSecret2" redisplay="true"/></td></tr>
<tr><td><bean:message key="aaa.secret.confirm"/></td><td><html:password property="acctConfirmSecret2" redisplay="true"/></td></tr>
</table>
<h3><bean:message key="aaa.acct.events"/></h3>
<table border="1" cellspacing="0" cellpadding="3">
<logic:notEmpty name="AAAForm" property="acctEvents"><logic:iterate id="ev" name="AAAForm" property="acctEvents">
<tr><td><html:multibox property="rowsCheck"><bean:write name="ev" property="name"/></html:multibox></td><td><bean:write name="ev" property="name"/></td><td><bean:write name="ev" property="description"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
