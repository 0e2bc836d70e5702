<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="SRST_SEARCHRESULTS"/></h2>
<logic:notEmpty name="SearchCCMUserFB" property="runError"><p><bean:write name="SearchCCMUserFB" property="runError" filter="false"/></p></logic:notEmpty>
<html:form action="/SRST/SearchCCMUser">
<input type="hidden" name="wizAction" value="backtomain">
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="user.id"/></th><th><bean:message key="user.firstname"/></th><th><bean:message key="user.lastname"/></th><th><bean:message key="user.extension"/></th></tr>
<logic:notEmpty name="SearchCCMUserFB" property="users"><logic:iterate id="u" name="SearchCCMUserFB" property="users">
<tr><td><html:multibox property="ccmUsers"><bean:write name="u" property="username"/></html:multibox></td><td><bean:write name="u" property="username"/></td><td><bean:write name="u" property="firstName"/></td><td><bean:write name="u" property="lastName"/></td><td><bean:write name="u" property="allExtensions" filter="false"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<html:submit><bean:message key="LBL_TLBBTNSELECT"/></html:submit>
</html:form>
<logic:present name="closeMain"><p><a href="<%= request.getContextPath() %><logic:equal name="SearchCCMUserFB" property="name" value="InitWizardForm">/iw/InitWizard</logic:equal><logic:notEqual name="SearchCCMUserFB" property="name" value="InitWizardForm">/SRST/ImportUser</logic:notEqual>.do?wizAction=addtoaesop"><bean:message key="SRST_IMPORTUSERS"/></a></p></logic:present>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
