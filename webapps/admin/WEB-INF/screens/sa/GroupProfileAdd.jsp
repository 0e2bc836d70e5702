<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_ADDGRPPOPTITLE"/></h2>
<logic:present name="refreshmainwindow" scope="request"><p><a href="<%= request.getContextPath() %>/base/GroupList.do?submitType=RECONFIGURE"><bean:message key="LBL_PROGRPTITLE"/></a></p></logic:present>
<html:form action="/SA/GroupProfileAdd">
<input type="hidden" name="submitType" value="ADD">
<table>
<tr><td><bean:message key="group.id"/></td><td><html:text property="groupId"/></td></tr>
<tr><td><bean:message key="group.fullname"/></td><td><html:text property="object.fullName"/></td></tr>
<tr><td><bean:message key="group.description"/></td><td><html:text property="object.description"/></td></tr>
<tr><td><bean:message key="user.extension"/></td><td><html:text property="object.primaryExtension"/></td></tr>
<tr><td><bean:message key="user.e164"/></td><td><html:text property="object.primaryE164Number"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNADD"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
