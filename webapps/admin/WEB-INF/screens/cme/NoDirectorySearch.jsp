<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="nodirectorysearch.title"/></h2>
<p><bean:message key="nodirectorysearch.text"/></p>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
