<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_TTLAPP1"/></h2>
<logic:equal name="MAICAGCMEForm" property="showAddButton" value="true"><p><a href="<%= request.getContextPath() %>/SA/BranchAdd.do?submitType=RECONFIGURE"><bean:message key="LBL_TLBBTNADD"/></a></p></logic:equal>
<html:form action="/SA/MAICAGCME">
<html:hidden property="submitType" value=""/>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="cme.site.name"/></th><th><bean:message key="ca.hostname"/></th><th><bean:message key="cme.site.description"/></th></tr>
<logic:notEmpty name="MAICAGCMEForm" property="selectedRows"><logic:iterate id="s" name="MAICAGCMEForm" property="selectedRows">
<tr><td><html:multibox property="rowsCheck"><bean:write name="s" property="name"/></html:multibox></td>
<td><a href="<%= request.getContextPath() %>/SA/BranchEdit.do?submitType=RECONFIGURE&siteName=<bean:write name="s" property="name"/>"><bean:write name="s" property="name"/></a></td>
<td><bean:write name="s" property="hostname"/></td><td><bean:write name="s" property="description"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<input type="button" value="<bean:message key="LBL_TLBBTNDELETE"/>" onclick="submitAs('DELETE')">
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
