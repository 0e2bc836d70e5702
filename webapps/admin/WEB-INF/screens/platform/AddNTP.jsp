<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="ntp.add.title"/></h2>
<html:form action="/SA/AddNTP">
<input type="hidden" name="submitType" value="ADD">
<p><bean:message key="ntp.server"/> <html:text property="serv1"/></p>
<html:submit><bean:message key="LBL_TLBBTNADD"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
