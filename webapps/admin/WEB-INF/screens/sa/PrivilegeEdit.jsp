<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="privileges.edit.title"/>: <bean:write name="PrivilegeForm" property="key"/></h2>
<logic:present name="gotolist" scope="request"><p><a href="<%= request.getContextPath() %>/sa/PrivilegeList.do?submitType=RECONFIGURE"><bean:message key="privileges.title"/></a></p></logic:present>
<html:form action="/sa/PrivilegeEdit">
<input type="hidden" name="submitType" value="SAVE">
<html:hidden property="key"/>
<table>
<%@ include file="privilegeFields.jspf" %>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
