<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="dlist.pub.edit.title"/>: <bean:write name="DListProfileForm" property="id"/></h2>
<gui:tabList name="DListProfileForm" property="editTabList" activeTab="dlist.members">
<html:form action="/SA/DListMembers">
<html:hidden property="submitType" value=""/>
<html:hidden property="hiddenAddEntities" value=""/>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="dlist.id"/></th><th><bean:message key="dlist.number"/></th><th><bean:message key="dlist.description"/></th></tr>
<logic:notEmpty name="DListProfileForm" property="members"><logic:iterate id="m" name="DListProfileForm" property="members">
<tr><td><html:multibox property="rowsCheck"><bean:write name="m" property="key"/></html:multibox></td><td><bean:write name="m" property="id"/></td><td><bean:write name="m" property="primaryExtension"/></td><td><bean:write name="m" property="description"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<p><a href="<%= request.getContextPath() %>/SA/FindDListMember.do?submitType=RECONFIGURE-PUBLIC_LIST_MEMBERS" target="find"><bean:message key="LBL_TLBBTNFIND"/></a>
<input type="button" value="<bean:message key="LBL_TLBBTNADD"/>" onclick="submitAs('ADDMEMBERS')">
<input type="button" value="<bean:message key="LBL_TLBBTNDELETE"/>" onclick="submitAs('REMOVEMEMBER')"></p>
</html:form>
</gui:tabList>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
