<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="administration.dns.title"/></h2>
<html:form action="/SA/BranchDetails">
<input type="hidden" name="submitType" value="SAVE">
<table>
<tr><td><bean:message key="ca.conf.hostname"/></td><td><html:text property="branchName"/></td></tr>
<tr><td><bean:message key="branchid.ipdomain"/></td><td><html:text property="branchDomain"/></td></tr>
</table>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="dns.server"/></th></tr>
<logic:iterate id="r" name="DNSForm" property="selectedRows">
<tr><td><html:multibox property="rowsCheck"><bean:write name="r" property="name"/></html:multibox></td><td><bean:write name="r" property="name"/></td></tr>
</logic:iterate>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
<input type="button" value="<bean:message key="LBL_TLBBTNDELETE"/>" onclick="submitAs('DELETE')">
<logic:present name="displayaddbutton" scope="request"><a href="<%= request.getContextPath() %>/SA/AddDNS.do"><bean:message key="LBL_TLBBTNADD"/></a></logic:present>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
