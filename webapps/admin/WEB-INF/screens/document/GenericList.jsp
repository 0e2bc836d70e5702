<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="document.generic.title"/></h2>
<html:form action="/ivr/GenericList">
<input type="hidden" name="submitType" value="DELETE">
<bean:define id="vals" name="DocumentForm" property="languageValues" type="java.util.ArrayList"/>
<bean:define id="names" name="DocumentForm" property="languageDisplay" type="java.util.ArrayList"/>
<p><bean:message key="document.language"/> <html:select property="language" onchange="submitAs('CHANGELANGUAGE')">
<% for (int i = 0; i < vals.size(); i++) { %><html:option value="<%= (String) vals.get(i) %>"><%= names.get(i) %></html:option><% } %>
</html:select></p>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="document.name"/></th><th><bean:message key="document.length"/></th><th><bean:message key="document.modified"/></th></tr>
<logic:iterate id="r" name="DocumentForm" property="selectedRows">
<tr><td><html:multibox property="rowsCheck"><bean:write name="r" property="name"/></html:multibox></td>
<td><a href="<%= request.getContextPath() %>/ivr/DocumentDownload.do?name=<bean:write name="r" property="name"/>"><bean:write name="r" property="name"/></a></td><td><bean:write name="r" property="length"/></td><td><bean:write name="r" property="lastModifiedDate"/></td></tr>
</logic:iterate>
</table>
<a href="<%= request.getContextPath() %>/ivr/UploadGeneric.do?submitType=RECONFIGURE"><bean:message key="prompt.upload"/></a>
<html:submit><bean:message key="LBL_TLBBTNDELETE"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
