<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="SRST_USERSTATUS"/></h2>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th><bean:message key="user.id"/></th><th><bean:message key="user.extension"/></th></tr>
<logic:notEmpty name="ImportUserForm" property="selectedUsers"><logic:iterate id="u" name="ImportUserForm" property="selectedUsers">
<tr><td><bean:write name="u" property="username"/></td><td><bean:write name="u" property="allExtensions" filter="false"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<table><gui:printSummaryItems name="InitWizardStatus" scope="session"/></table>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
