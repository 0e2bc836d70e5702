<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_GENFNDTITLE"/></h2>
<html:form action="/RecipientFind">
<html:hidden property="submitType" value="SEARCH"/>
<html:hidden property="id"/>
<bean:message key="LBL_WEBVMRECIPIENTS"/> <html:text property="userId"/>
<html:submit><bean:message key="LBL_TLBBTNFIND"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
