<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_GENFNDTITLE"/>: <bean:write name="RecipientFindForm" property="selectedRowsCount"/></h2>
<html:form action="/RecipientFind">
<html:hidden property="submitType" value="SEARCH"/>
<html:hidden property="id"/>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th><bean:message key="LBL_WEBVMRECIPIENTS"/></th><th><bean:message key="LBL_WEBVMTYPE"/></th><th></th></tr>
<logic:notEmpty name="RecipientFindForm" property="selectedRows"><logic:iterate id="row" name="RecipientFindForm" property="selectedRows">
<tr><td><bean:write name="row" property="id"/></td><td><bean:write name="row" property="typeString"/></td><td><bean:write name="row" property="comboId"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<bean:message key="LBL_WEBVMRECIPIENTS"/> <html:text property="userId"/>
<html:submit><bean:message key="LBL_TLBBTNFIND"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
