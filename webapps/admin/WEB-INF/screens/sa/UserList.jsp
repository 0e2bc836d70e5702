<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<script>
function OnAddUser() { go('/SA/UserProfileAdd.do?submitType=RECONFIGURE'); }
function OnDelete() { submitAs('DELETE'); }
function OnFind() { submitAs('FILTER'); }
</script>
<h2><bean:message key="LBL_PROUSRTITLE"/></h2>
<html:form action="/SA/UserList">
<html:hidden property="submitType" value=""/>
<logic:present name="UserListForm" property="toolbarButtonList"><gui:buttonList name="UserListForm" property="toolbarButtonList"/></logic:present>
<p><bean:message key="user.filter"/>
<bean:message key="user.id"/> <html:text property="filterString1" size="10"/>
<bean:message key="find.name"/> <html:text property="filterString2" size="10"/>
<bean:message key="user.extension"/> <html:text property="filterString3" size="10"/></p>
<gui:pagingTable id="users" name="UserListForm" property="selectedRows" titleKey="ITS_USER"
    selectionTypeFromProperty="selectionType" selectionTypeProperty="rowsCheck" selectionTypeValues="username">
  <gui:tableColumn property="username" headerKey="user.id" sort="true"><a href="<%= request.getContextPath() %>/SA/UserProfile.do?submitType=RECONFIGURE&id=<bean:write name="tabledata" property="username"/>"><bean:write name="tabledata" property="username"/></a></gui:tableColumn>
  <gui:tableColumn property="firstName" headerKey="user.firstname" sort="true"/>
  <gui:tableColumn property="lastName" headerKey="user.lastname" sort="true"/>
  <gui:tableColumn property="extensionsString" headerKey="user.extension"/>
</gui:pagingTable>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
