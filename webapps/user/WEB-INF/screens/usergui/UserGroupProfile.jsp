<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_PROGRPPOPTITLE"/>: <bean:write name="GroupProfileForm" property="groupId"/></h2>
<gui:tabList name="GroupProfileForm" property="tabList" activeTab="user.profile">
<html:form action="/SA/GroupProfile">
<input type="hidden" name="submitType" value="SAVE">
<table>
<tr><td><bean:message key="group.fullname"/></td><td><html:text property="object.fullName"/></td></tr>
<tr><td><bean:message key="group.description"/></td><td><html:text property="object.description"/></td></tr>
<tr><td><bean:message key="user.extension"/></td><td><html:text property="object.primaryExtension"/></td></tr>
<tr><td><bean:message key="user.e164"/></td><td><html:text property="object.primaryE164Number"/></td></tr>
</table>
<logic:equal name="GroupProfileForm" property="showPrivileges" value="true">
<p><bean:message key="LBL_PRIVILEGE"/>:
<logic:iterate id="priv" name="GroupProfileForm" property="privileges">
 <label><input type="checkbox" name="check<bean:write name="priv" property="name"/>" <logic:equal name="priv" property="customizable" value="true">checked</logic:equal>><bean:write name="priv" property="name"/></label>
</logic:iterate></p>
</logic:equal>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
</gui:tabList>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
