<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_GENFNDTITLE"/></h2>
<html:form action="/SA/FindUserGroup">
<input type="hidden" name="submitType" value="SEARCH">
<html:hidden property="entityType"/>
<table>
<tr><td><bean:message key="find.userid"/></td><td><html:text property="userId"/></td></tr>
<tr><td><bean:message key="find.name"/></td><td><html:text property="name"/></td></tr>
<tr><td><bean:message key="find.extension"/></td><td><html:text property="extension"/></td></tr>
</table>
<html:submit><bean:message key="find.search"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
