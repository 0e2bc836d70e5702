<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_TTLAPP1"/>: <bean:write name="MAICAGCMEForm" property="siteName"/></h2>
<logic:equal name="MAICAGCMEForm" property="showAddButton" value="true"><p><a href="<%= request.getContextPath() %>/SA/BranchAdd.do?submitType=RECONFIGURE"><bean:message key="LBL_TLBBTNADD"/></a></p></logic:equal>
<html:form action="/SA/MAICAGCME">
<html:hidden property="submitType" value="SAVE"/>
<html:hidden property="siteName"/>
<table>
<tr><td><bean:message key="ca.hostname"/></td><td><html:text property="hostname"/></td></tr>
<tr><td><bean:message key="cme.web.user"/></td><td><html:text property="userid"/></td></tr>
<tr><td><bean:message key="cme.web.password"/></td><td><html:password property="password" redisplay="true"/></td></tr>
<tr><td><bean:message key="cme.xml.user"/></td><td><html:text property="xmlUsername"/></td></tr>
<tr><td><bean:message key="cme.xml.password"/></td><td><html:password property="xmlPassword" redisplay="true"/></td></tr>
<tr><td><bean:message key="cme.site.description"/></td><td><html:text property="siteDescription"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<p><a href="<%= request.getContextPath() %>/cme/LayoutAction.do?submitType=INIT&page=SYNCWIZARD"><bean:message key="LBL_MBRADMSYNC"/></a></p>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
