<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="dlist.add.public.title"/></h2>
<html:form action="/SA/AddPublicList">
<input type="hidden" name="submitType" value="ADD">
<table>
<tr><td><bean:message key="dlist.name"/></td><td><html:text property="name"/></td></tr>
<tr><td><bean:message key="dlist.number"/></td><td><html:text property="number"/></td></tr>
<tr><td><bean:message key="dlist.description"/></td><td><html:text property="description"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNADD"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
