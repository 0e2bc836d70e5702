<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_PROGRPPOPTITLE"/>: <bean:write name="GroupProfileForm" property="groupId"/></h2>
<gui:tabList name="GroupProfileForm" property="tabList" activeTab="LBL_PROGRPPOPTABMEMBEROF">
<html:form action="/SA/GroupProfileGroups">
<html:hidden property="submitType" value=""/>
<p><bean:message key="group.add.members"/> <input type="text" name="hdnAddMembers"> [<a href="javascript:window.open(gui_contextPath + '/SA/FindUserGroup.do?submitType=SEARCHALL&entityType=USERGROUP', 'find', 'width=600,height=500,scrollbars=yes')"><bean:message key="LBL_TLBBTNFIND"/></a>]
 [<a href="javascript:submitAs('ADDMEMBER')"><bean:message key="group.member"/></a>]
 [<a href="javascript:submitAs('ADDOWNER')"><bean:message key="group.owner"/></a>]
 [<a href="javascript:submitAs('REMOVEMEMBER')"><bean:message key="removemember"/></a>]</p>
<gui:pagingTable id="memberof" name="GroupProfileForm" property="groups" titleKey="LBL_PROGRPPOPTABMEMBEROF" disableSort="true"
    selectionType="multiple" selectionTypeProperty="rowsCheck" selectionTypeValues="uniqueSelector">
  <gui:tableColumn property="uniqueId" headerKey="user.id"/>
  <gui:tableColumn property="description" headerKey="group.description"/>
  <gui:tableColumn property="relationship" headerKey="group.relation"/>
</gui:pagingTable>
</html:form>
</gui:tabList>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
