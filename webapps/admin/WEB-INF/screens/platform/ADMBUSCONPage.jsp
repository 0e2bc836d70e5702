<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="backup.conf.title"/></h2>
<html:form action="/SA/BUSProfile">
<input type="hidden" name="submitType" value="save">
<table>
<tr><td><bean:message key="backup.conf.url"/></td><td><html:text property="serverurl" size="50"/></td></tr>
<tr><td><bean:message key="backup.conf.userid"/></td><td><html:text property="userid"/></td></tr>
<tr><td><bean:message key="backup.conf.password"/></td><td><html:password property="password" redisplay="true"/></td></tr>
<tr><td><bean:message key="backup.conf.confpass"/></td><td><html:password property="confpass" redisplay="true"/></td></tr>
<tr><td><bean:message key="backup.conf.revisions"/></td><td><html:text property="revisions" size="5"/></td></tr>
<tr><td><bean:message key="backup.conf.nextid"/></td><td><bean:write name="BUSProfileForm" property="nextID"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
