<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_GENFNDTITLE"/></h2>
<html:form action="/voicemail/MailboxFind">
<input type="hidden" name="submitType" value="SEARCH">
<table>
<tr><td><bean:message key="find.name"/></td><td><html:text property="name"/></td></tr>
</table>
<html:submit><bean:message key="find.search"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
