<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<p><bean:message key="missing.object"/> <bean:write name="uniqueid" scope="request" ignore="true"/></p>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
