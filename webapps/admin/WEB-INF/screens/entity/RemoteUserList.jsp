<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="profile.remote.users.title"/></h2>
<p><a href="<%= request.getContextPath() %>/SA/RemoteUserAdd.do?submitType=RECONFIGURE"><bean:message key="LBL_TLBBTNADD"/></a></p>
<html:form action="/SA/RemoteUserList">
<html:hidden property="submitType" value=""/>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="user.id"/></th><th><bean:message key="user.firstname"/></th><th><bean:message key="user.lastname"/></th><th><bean:message key="user.extension"/></th></tr>
<logic:notEmpty name="RemoteUserListForm" property="selectedRows"><logic:iterate id="u" name="RemoteUserListForm" property="selectedRows">
<tr><td><html:multibox property="rowsCheck"><bean:write name="u" property="id"/></html:multibox></td>
<td><a href="<%= request.getContextPath() %>/SA/RemoteUserProfile.do?submitType=RECONFIGURE&userId=<bean:write name="u" property="id"/>"><bean:write name="u" property="id"/></a></td>
<td><bean:write name="u" property="givenName"/></td><td><bean:write name="u" property="surName"/></td><td><bean:write name="u" property="primaryExtension"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<logic:present name="displaydeletebutton"><input type="button" value="<bean:message key="LBL_TLBBTNDELETE"/>" onclick="submitAs('DELETE')"></logic:present>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
