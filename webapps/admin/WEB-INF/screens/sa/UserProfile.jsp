<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_PROUSRPOPTITLE"/>: <bean:write name="UserProfileForm" property="userId"/></h2>
<gui:tabList name="UserProfileForm" property="tabList" activeTab="user.profile">
<script>function Validated() { return mismatch('password', 'confpass') || mismatch('pin', 'confpin'); }</script>
<html:form action="/SA/UserProfile" onsubmit="return !Validated()">
<input type="hidden" name="submitType" value="SAVE">
<table>
<tr><td><bean:message key="user.id"/></td><td><bean:write name="UserProfileForm" property="userId"/></td></tr>
<tr><td><bean:message key="user.firstname"/></td><td><html:text property="firstName"/></td></tr>
<tr><td><bean:message key="user.lastname"/></td><td><html:text property="lastName"/></td></tr>
<tr><td><bean:message key="user.nickname"/></td><td><html:text property="nickName"/></td></tr>
<tr><td><bean:message key="user.displayname"/></td><td><html:text property="displayName"/></td></tr>
<tr><td><bean:message key="user.extension"/></td><td><html:hidden property="radioPE" value="2"/><html:text property="customPE"/> (<bean:write name="UserProfileForm" property="primaryExtension" ignore="true"/>)</td></tr>
<logic:equal name="donoteditphone" value="false"><tr><td><bean:message key="ITS_PHONE1"/></td><td><html:text property="phoneSequenceNumber" size="4"/> <a href="<%= request.getContextPath() %>/SA/ChooseEPhone.do?submitType=INIT" target="picker"><bean:message key="ITS_SELEPHWINTITLE"/></a> <a href="<%= request.getContextPath() %>/SA/ChooseExtension.do?submitType=INIT" target="picker"><bean:message key="user.extensions"/></a></td></tr></logic:equal>
<tr><td><bean:message key="user.e164"/></td><td><html:text property="primaryE164Number"/></td></tr>
<tr><td><bean:message key="user.language"/></td><td><html:select property="language"><html:options property="languages" labelProperty="displayLanguages"/></html:select></td></tr>
<tr><td><bean:message key="user.password"/></td><td><html:password property="password" redisplay="true"/> <bean:message key="user.confpass"/> <html:password property="confpass" redisplay="true"/> <bean:write name="UserProfileForm" property="passwordLoginStatus" ignore="true"/></td></tr>
<tr><td><bean:message key="user.pin"/></td><td><html:password property="pin" redisplay="true"/> <bean:message key="user.confpin"/> <html:password property="confpin" redisplay="true"/> <bean:write name="UserProfileForm" property="pinLoginStatus" ignore="true"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
</gui:tabList>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
