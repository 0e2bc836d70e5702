<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="nophone.title"/></h2>
<p><bean:message key="nophone.text"/></p>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
