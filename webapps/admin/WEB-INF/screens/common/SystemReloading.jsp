<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<p><bean:message key="system.reloading"/></p>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
