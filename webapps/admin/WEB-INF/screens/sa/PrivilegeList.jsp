<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="privileges.title"/></h2>
<logic:equal name="PrivilegeForm" property="showAddButton" value="true">[<a href="<%= request.getContextPath() %>/sa/PrivilegeAdd.do?submitType=RECONFIGURE"><bean:message key="LBL_TLBBTNADD"/></a>]</logic:equal>
<html:form action="/sa/PrivilegeList">
<html:hidden property="submitType" value=""/>
[<a href="javascript:submitAs('DELETE')"><bean:message key="LBL_TLBBTNDELETE"/></a>]
<gui:pagingTable id="privileges" name="PrivilegeForm" property="selectedRows" titleKey="LBL_PRIVILEGE"
    selectionType="multiple" selectionTypeProperty="rowsCheck" selectionTypeValues="name">
  <gui:tableColumn property="name" headerKey="privileges.name" sort="true"><a href="<%= request.getContextPath() %>/sa/PrivilegeEdit.do?submitType=RECONFIGURE&key=<bean:write name="tabledata" property="name"/>"><bean:write name="tabledata" property="name"/></a></gui:tableColumn>
  <gui:tableColumn property="description" headerKey="privileges.description"/>
</gui:pagingTable>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
