<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="find.results"/></h2>
<html:form action="/SA/FindUserGroup">
<html:hidden property="submitType" value=""/>
[<a href="javascript:submitAs('BACKTOFIND')"><bean:message key="find.back"/></a>]
<logic:equal name="FindUserGroupForm" property="showAddButton" value="true">[<a href="javascript:OnAddSelected()"><bean:message key="LBL_TLBBTNADD"/></a>]</logic:equal>
<script>
function OnAddSelected() {
    var c = document.forms[0].rowsCheck, v = [];
    if (c && c.length == undefined) c = [c];
    for (var i = 0; c && i < c.length; i++) if (c[i].checked) v.push(c[i].value);
    if (window.opener && opener.document.forms[0].hdnAddMembers) opener.document.forms[0].hdnAddMembers.value = v.join('#');
    window.close();
}
</script>
<gui:pagingTable id="found" name="FindUserGroupForm" property="selectedRows" titleKey="find.results"
    selectionTypeFromProperty="selectionType" selectionTypeProperty="rowsCheck" selectionTypeValues="uniqueId">
  <gui:tableColumn property="uniqueId" headerKey="find.userid" sort="true"/>
  <gui:tableColumn property="description" headerKey="group.description"/>
</gui:pagingTable>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
