<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="notifSub.title"/></h2>
<html:form action="/NotificationManagementUserList">
<input type="hidden" name="submitType" value="DOFIND">
<p><bean:message key="user.id"/> <html:text property="filterString1"/>
<html:submit><bean:message key="LBL_TLBBTNFIND"/></html:submit></p>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
