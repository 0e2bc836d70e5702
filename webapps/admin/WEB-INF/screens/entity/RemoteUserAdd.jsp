<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="profile.remote.users.add"/></h2>
<html:form action="/SA/RemoteUserAdd">
<input type="hidden" name="submitType" value="ADD">
<input type="hidden" name="locationType" value="0">
<table>
<tr><td><bean:message key="user.id"/></td><td><html:text property="userId"/></td></tr>
<tr><td><bean:message key="user.firstname"/></td><td><html:text property="firstName"/></td></tr>
<tr><td><bean:message key="user.lastname"/></td><td><html:text property="lastName"/></td></tr>
<tr><td><bean:message key="user.displayname"/></td><td><html:text property="displayName"/></td></tr>
<tr><td><bean:message key="location.id"/></td><td><html:text property="locationID"/></td></tr>
<tr><td><bean:message key="user.extension"/></td><td><html:text property="customPE"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<p><a href="<%= request.getContextPath() %>/SA/RemoteUserList.do?submitType=RECONFIGURE"><bean:message key="profile.remote.users.title"/></a></p>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
