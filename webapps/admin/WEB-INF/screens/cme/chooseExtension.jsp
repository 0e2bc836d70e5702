<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<script>
function pick(field) {
    var r = document.getElementsByName(field);
    for (var i = 0; i < r.length; i++) if (r[i].checked) opener.document.forms[0][field].value = r[i].value;
    window.close();
}
</script>
<h2><bean:message key="user.extensions"/></h2>
<html:form action="/SA/ChooseExtension">
<html:hidden property="submitType" value=""/>
<table border="1" cellspacing="0" cellpadding="3">
<logic:notEmpty name="ChooseExtensionForm" property="allExtensions"><logic:iterate id="e" name="ChooseExtensionForm" property="allExtensions">
<tr><td><input type="radio" name="customPE" value="<bean:write name="e" property="number"/>"></td><td><bean:write name="e" property="number"/></td><td><bean:write name="e" property="name"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<input type="button" value="<bean:message key="LBL_TLBBTNSELECT"/>" onclick="pick('customPE')">
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
