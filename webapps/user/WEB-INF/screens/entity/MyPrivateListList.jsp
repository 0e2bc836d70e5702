<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="umplist.navigation"/></h2>
<p><a href="<%= request.getContextPath() %>/SA/AddPrivateList.do?submitType=RECONFIGURE"><bean:message key="LBL_TLBBTNADD"/></a></p>
<html:form action="/SA/MyPrivateListList">
<html:hidden property="submitType" value=""/>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="dlist.id"/></th><th><bean:message key="dlist.number"/></th><th><bean:message key="dlist.description"/></th></tr>
<logic:notEmpty name="DListListForm" property="selectedRows"><logic:iterate id="row" name="DListListForm" property="selectedRows">
<tr><td><html:multibox property="rowsCheck"><bean:write name="row" property="id"/></html:multibox></td><td><a href="<%= request.getContextPath() %>/SA/PriListProfile.do?submitType=RECONFIGURE&id=<bean:write name="row" property="id"/>"><bean:write name="row" property="id"/></a></td><td><bean:write name="row" property="primaryExtension"/></td><td><bean:write name="row" property="description"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<logic:present name="displaydeletebutton"><input type="button" value="<bean:message key="LBL_TLBBTNDELETE"/>" onclick="submitAs('DELETE')"></logic:present>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
