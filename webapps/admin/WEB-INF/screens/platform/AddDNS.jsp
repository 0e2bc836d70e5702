<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="dns.add.title"/></h2>
<html:form action="/SA/AddDNS">
<input type="hidden" name="submitType" value="ADD">
<p><bean:message key="dns.server"/> <html:text property="branchDNS1"/></p>
<html:submit><bean:message key="LBL_TLBBTNADD"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
