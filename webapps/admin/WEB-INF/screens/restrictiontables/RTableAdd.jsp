<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="rtables.add.title"/></h2>
<logic:present name="gotolist" scope="request"><p><a href="<%= request.getContextPath() %>/restrictiontables/Config.do?submitType=RECONFIGURE"><bean:message key="rtables.config.title"/></a></p></logic:present>
<html:form action="/restrictiontables/RTableAdd">
<input type="hidden" name="submitType" value="ADD">
<p><bean:message key="rtables.name"/> <html:text property="addName"/></p>
<html:submit><bean:message key="LBL_TLBBTNADD"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
