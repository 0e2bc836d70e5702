<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<logic:equal name="InitWizardForm" property="deployMode" value="0"><p><a href="<%= request.getContextPath() %>/SRST/SearchCCMUser.do?wizAction=add&name=InitWizardForm"><bean:message key="LBL_TLBBTNFIND"/></a></p></logic:equal>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th><bean:message key="iw.user.import"/></th><th><bean:message key="iw.user.mailbox"/></th><th><bean:message key="iw.user.admin"/></th><th><bean:message key="user.userid"/></th><th><bean:message key="iw.user.extension"/></th></tr>
<logic:iterate id="u" name="InitWizardForm" property="selectedUsers">
<tr><td><html:multibox property="usersCheck"><bean:write name="u" property="username"/></html:multibox></td><td><html:multibox property="mailboxesCheck"><bean:write name="u" property="username"/></html:multibox></td><td><html:multibox property="adminCheck"><bean:write name="u" property="username"/></html:multibox></td>
<td><bean:write name="u" property="username"/></td><td><input type="text" name="pe<bean:write name="u" property="username"/>" value="<bean:write name="u" property="primaryExtension" ignore="true"/>"></td></tr>
</logic:iterate>
</table>
