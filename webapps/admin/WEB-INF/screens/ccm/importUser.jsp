<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="SRST_IMPORTUSERS"/></h2>
<html:form action="/SRST/ImportUser">
<html:hidden property="wizAction" value=""/>
<% if (!"users".equals(request.getParameter("step"))) { %>
<table>
<tr><td><bean:message key="ca.hostname"/></td><td><html:text property="ccmIP"/></td></tr>
<tr><td><bean:message key="ca.axl.user"/></td><td><html:text property="username"/></td></tr>
<tr><td><bean:message key="ca.axl.password"/></td><td><html:password property="password" redisplay="true"/></td></tr>
</table>
<input type="button" value="<bean:message key="LBL_WIZNEXT"/>" onclick="var f=document.forms[0]; f.wizAction.value='next'; f.submit();">
<% } else { %>
<p><a href="<%= request.getContextPath() %>/SRST/SearchCCMUser.do?wizAction=add&name=ImportUserForm"><bean:message key="LBL_TLBBTNFIND"/></a></p>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="user.id"/></th><th><bean:message key="user.extension"/></th><th><bean:message key="ccm.mailbox"/></th><th><bean:message key="ccm.admin"/></th><th><bean:message key="user.extension"/></th></tr>
<logic:notEmpty name="ImportUserForm" property="selectedUsers"><logic:iterate id="u" name="ImportUserForm" property="selectedUsers">
<tr><td><html:multibox property="usersCheck"><bean:write name="u" property="username"/></html:multibox></td><td><bean:write name="u" property="username"/></td><td><bean:write name="u" property="allExtensions" filter="false"/></td>
<td><html:multibox property="mailboxsCheck"><bean:write name="u" property="username"/></html:multibox></td><td><html:multibox property="adminCheck"><bean:write name="u" property="username"/></html:multibox></td><td><input type="text" name="pe<bean:write name="u" property="username"/>" value="none" size="8"></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<input type="button" value="<bean:message key="LBL_TLBBTNDELETE"/>" onclick="var f=document.forms[0]; f.wizAction.value='remove'; f.submit();">
<input type="button" value="<bean:message key="LBL_WIZFINISH"/>" onclick="var f=document.forms[0]; f.wizAction.value='finish'; f.submit();">
<% } %>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
