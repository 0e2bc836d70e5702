<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="initwizard"/></h2>
<p><bean:message key="iw.progress"/></p>
<p><a href="<%= request.getContextPath() %>/iw/InitWizard.do?wizAction=PROGRESS"><bean:message key="iw.progress.check"/></a>
 <a href="<%= request.getContextPath() %>/iw/InitWizard.do?wizAction=STATUS"><bean:message key="iw.progress.status"/></a></p>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
