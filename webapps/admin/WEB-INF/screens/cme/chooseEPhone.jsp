<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<script>
function pick(field) {
    var r = document.getElementsByName(field);
    for (var i = 0; i < r.length; i++) if (r[i].checked) opener.document.forms[0][field].value = r[i].value;
    window.close();
}
</script>
<h2><bean:message key="ITS_SELEPHWINTITLE"/></h2>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="cme.ephone.mac"/></th><th><bean:message key="user.extension"/></th></tr>
<logic:notEmpty name="UserProfileForm" property="allDevices"><logic:iterate id="p" name="UserProfileForm" property="allDevices">
<tr><td><input type="radio" name="phoneSequenceNumber" value="<bean:write name="p" property="tag"/>"></td><td><bean:write name="p" property="mac"/></td><td><bean:write name="p" property="numbers"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<input type="button" value="<bean:message key="LBL_TLBBTNSELECT"/>" onclick="pick('phoneSequenceNumber')">
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
