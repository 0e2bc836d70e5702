<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="dlist.pri.edit.title"/>: <bean:write name="DListProfileForm" property="id"/></h2>
<gui:tabList name="DListProfileForm" property="editTabList" activeTab="dlist.profile">
<html:form action="/SA/PriListProfile">
<input type="hidden" name="submitType" value="SAVE">
<table>
<tr><td><bean:message key="dlist.name"/></td><td><html:text property="name"/></td></tr>
<tr><td><bean:message key="dlist.number"/></td><td><html:text property="number"/></td></tr>
<tr><td><bean:message key="dlist.description"/></td><td><html:text property="description"/></td></tr>
</table>
<logic:equal name="DListProfileForm" property="allowSave" value="true"><html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit></logic:equal>
</html:form>
</gui:tabList>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
