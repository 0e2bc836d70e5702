<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="cme.site.add"/></h2>
<html:form action="/SA/BranchAdd">
<input type="hidden" name="submitType" value="ADD">
<table>
<tr><td><bean:message key="cme.site.name"/></td><td><html:text property="siteName"/></td></tr>
<tr><td><bean:message key="cme.site.description"/></td><td><html:text property="siteDescription"/></td></tr>
<tr><td><bean:message key="ca.hostname"/></td><td><html:text property="hostname"/></td></tr>
<tr><td><bean:message key="cme.web.user"/></td><td><html:text property="userid"/></td></tr>
<tr><td><bean:message key="cme.web.password"/></td><td><html:password property="password" redisplay="true"/></td></tr>
<tr><td><bean:message key="cme.xml.user"/></td><td><html:text property="xmlUsername"/></td></tr>
<tr><td><bean:message key="cme.xml.password"/></td><td><html:password property="xmlPassword" redisplay="true"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<p><a href="<%= request.getContextPath() %>/SA/MAICAGCME.do"><bean:message key="LBL_TTLAPP1"/></a></p>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
