<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="privileges.add.title"/></h2>
<logic:present name="gotolist" scope="request"><p><a href="<%= request.getContextPath() %>/sa/PrivilegeList.do?submitType=RECONFIGURE"><bean:message key="privileges.title"/></a></p></logic:present>
<html:form action="/sa/PrivilegeAdd">
<input type="hidden" name="submitType" value="ADD">
<table>
<tr><td><bean:message key="privileges.name"/></td><td><html:text property="profile.name"/></td></tr>
<%@ include file="privilegeFields.jspf" %>
</table>
<html:submit><bean:message key="LBL_TLBBTNADD"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
