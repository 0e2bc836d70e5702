<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="login.title"/></h2>
<logic:present name="loginfail" scope="request"><p class="error"><bean:message key="login.fail"/></p></logic:present>
<logic:present name="offlineState" scope="request"><p class="error"><bean:message key="login.system.offline"/></p></logic:present>
<logic:equal name="LoginForm" property="logoutFlag" value="true"><p><bean:message key="login.loggedout"/></p></logic:equal>
<logic:present name="LoginForm"><p><bean:write name="LoginForm" property="loginStatusMessage" ignore="true"/></p>
<pre><bean:write name="LoginForm" property="banner" ignore="true"/></pre></logic:present>
<html:form action="/Common/Login" focus="username">
<input type="hidden" name="submitType" value="LOGIN">
<table>
<tr><td><bean:message key="login.username"/></td><td><html:text property="username"/></td></tr>
<tr><td><bean:message key="login.password"/></td><td><html:password property="password" redisplay="false"/></td></tr>
</table>
<html:submit><bean:message key="login.submit"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
