<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="cti.import.title"/></h2>
<p><bean:message key="cti.import.progress"/> <a href="<%= request.getContextPath() %>/SA2/ImportCTIPort.do"><bean:message key="cti.import.refresh"/></a></p>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
