<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="user.extensions"/></h2>
<html:form action="/SA/ChooseExtension">
<html:hidden property="submitType" value=""/>
<table border="1" cellspacing="0" cellpadding="3">
<logic:notEmpty name="ChooseExtensionForm" property="allExtensions"><logic:iterate id="e" name="ChooseExtensionForm" property="allExtensions">
<tr><td><html:multibox property="rowsCheck"><bean:write name="e" property="number"/></html:multibox></td><td><bean:write name="e" property="number"/></td><td><bean:write name="e" property="name"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
