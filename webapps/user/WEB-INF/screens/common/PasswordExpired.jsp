<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="login.pe.title"/></h2>
<html:form action="/Common/Login">
<input type="hidden" name="submitType" value="CHANGEEXPIREDPASSWORD">
<table>
<tr><td><bean:message key="login.pe.current"/></td><td><html:password property="currentPassword" redisplay="false"/></td></tr>
<tr><td><bean:message key="login.pe.new"/></td><td><html:password property="password" redisplay="false"/></td></tr>
<tr><td><bean:message key="login.pe.confirm"/></td><td><html:password property="confpass" redisplay="false"/></td></tr>
</table>
<html:submit><bean:message key="login.submit"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
