<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<script>
function OnAddGroup() { go('/SA/GroupProfileAdd.do?submitType=RECONFIGURE'); }
function OnAdd() { OnAddGroup(); }
function OnDelete() { submitAs('DELETE'); }
function OnFind() { submitAs('FILTER'); }
</script>
<h2><bean:message key="LBL_PROGRPTITLE"/></h2>
<html:form action="/base/GroupList">
<html:hidden property="submitType" value=""/>
<logic:present name="GroupListForm" property="toolbarButtonList"><gui:buttonList name="GroupListForm" property="toolbarButtonList"/></logic:present>
<p><bean:message key="group.id"/> <html:text property="filterString1" size="10"/>
<bean:message key="group.fullname"/> <html:text property="filterString2" size="10"/>
<bean:message key="user.extension"/> <html:text property="filterString3" size="10"/></p>
<gui:pagingTable id="groups" name="GroupListForm" property="selectedRows" titleKey="LBL_MBRPROGRP"
    selectionType="multiple" selectionTypeProperty="rowsCheck" selectionTypeValues="uniqueId">
  <gui:tableColumn property="uniqueId" headerKey="group.id" sort="true"><a href="<%= request.getContextPath() %>/SA/GroupProfile.do?submitType=RECONFIGURE&groupId=<bean:write name="tabledata" property="uniqueId"/>"><bean:write name="tabledata" property="uniqueId"/></a></gui:tableColumn>
  <gui:tableColumn property="fullName" headerKey="group.fullname" sort="true"/>
  <gui:tableColumn property="description" headerKey="group.description"/>
</gui:pagingTable>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
