<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_ADDUSRPOPTITLE"/></h2>
<logic:present name="refreshmainwindow" scope="request"><p><a href="<%= request.getContextPath() %>/SA/UserList.do?submitType=RECONFIGURE"><bean:message key="LBL_PROUSRTITLE"/></a></p></logic:present>
<script>function Validated() { return mismatch('password', 'confpass') || mismatch('pin', 'confpin'); }</script>
<html:form action="/SA/UserProfileAdd" onsubmit="return !Validated()">
<input type="hidden" name="submitType" value="ADD">
<input type="hidden" name="radioPE" value="2">
<input type="hidden" name="primaryExtension" value="none">
<table>
<tr><td><bean:message key="user.id"/></td><td><html:text property="userId"/></td></tr>
<tr><td><bean:message key="user.firstname"/></td><td><html:text property="firstName"/></td></tr>
<tr><td><bean:message key="user.lastname"/></td><td><html:text property="lastName"/></td></tr>
<tr><td><bean:message key="user.nickname"/></td><td><html:text property="nickName"/></td></tr>
<tr><td><bean:message key="user.displayname"/></td><td><html:text property="displayName"/></td></tr>
<tr><td><bean:message key="user.extension"/></td><td><html:text property="customPE"/></td></tr>
<tr><td><bean:message key="user.e164"/></td><td><html:text property="primaryE164Number"/></td></tr>
<tr><td><bean:message key="user.language"/></td><td><html:select property="language"><html:options property="languages" labelProperty="displayLanguages"/></html:select></td></tr>
<tr><td><bean:message key="user.password"/></td><td><html:select property="radioPassword"><html:options property="passOptions" labelProperty="displayPassOptions"/></html:select>
  <html:password property="password" redisplay="false"/> <bean:message key="user.confpass"/> <html:password property="confpass" redisplay="false"/></td></tr>
<tr><td><bean:message key="user.pin"/></td><td><html:select property="radioPin"><html:options property="pinOptions" labelProperty="displayPinOptions"/></html:select>
  <html:password property="pin" redisplay="false"/> <bean:message key="user.confpin"/> <html:password property="confpin" redisplay="false"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNADD"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
