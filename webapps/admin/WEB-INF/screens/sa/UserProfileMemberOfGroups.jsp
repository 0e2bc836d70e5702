<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_PROUSRPOPTITLE"/>: <bean:write name="UserProfileForm" property="userId"/></h2>
<gui:tabList name="UserProfileForm" property="tabList" activeTab="LBL_MBRPROGRP">
<html:form action="/SA/UserProfileGroups">
<html:hidden property="submitType" value=""/>
<p><bean:message key="group.add.members"/> <input type="text" name="hdnAddMembers"> [<a href="javascript:window.open(gui_contextPath + '/SA/FindUserGroup.do?submitType=SEARCHALL&entityType=GROUP', 'find', 'width=600,height=500,scrollbars=yes')"><bean:message key="LBL_TLBBTNFIND"/></a>]
 [<a href="javascript:submitAs('ADDMEMBER')"><bean:message key="group.member"/></a>]
 [<a href="javascript:submitAs('ADDOWNER')"><bean:message key="group.owner"/></a>]
 [<a href="javascript:submitAs('REMOVEMEMBER')"><bean:message key="removemember"/></a>]</p>
<logic:present name="UserProfileForm" property="groups">
<gui:pagingTable id="usergroups" name="UserProfileForm" property="groups" titleKey="user.groups" disableSort="true"
    selectionType="multiple" selectionTypeProperty="rowsCheck" selectionTypeValues="uniqueSelector">
  <gui:tableColumn property="uniqueId" headerKey="group.id"/>
  <gui:tableColumn property="description" headerKey="group.description"/>
  <gui:tableColumn property="relationship" headerKey="group.relation"/>
</gui:pagingTable>
</logic:present>
</html:form>
</gui:tabList>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
