<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_SAPOPFINDPAGE"/></h2>
<html:form action="/SA/FindDListOwner">
<input type="hidden" name="submitType" value="FIND">
<table>
<tr><td><html:radio property="findType" value="ID"/> <bean:message key="dlist.id"/></td><td><html:text property="findID"/></td></tr>
<tr><td><html:radio property="findType" value="NAME"/> <bean:message key="dlist.name"/></td><td><html:text property="findName"/></td></tr>
<tr><td><html:radio property="findType" value="NUMBER"/> <bean:message key="dlist.number"/></td><td><html:text property="findNumber"/></td></tr>
<tr><td><html:radio property="findType" value="DESCRIPTION"/> <bean:message key="dlist.description"/></td><td><html:text property="findDescription"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNFIND"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
