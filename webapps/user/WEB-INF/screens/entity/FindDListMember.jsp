<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_SAPOPFINDPAGE"/></h2>
<html:form action="/SA/FindDListMember">
<input type="hidden" name="submitType" value="FIND">
<p><html:select property="findType"><html:option value="ID"><bean:message key="dlist.id"/></html:option><html:option value="NAME"><bean:message key="dlist.name"/></html:option><html:option value="NUMBER"><bean:message key="dlist.number"/></html:option><html:option value="DESCRIPTION"><bean:message key="dlist.description"/></html:option></html:select>
<html:text property="searchText"/>
<html:submit><bean:message key="LBL_TLBBTNFIND"/></html:submit></p>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
