<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="cti.import.title"/></h2>
<p><bean:message key="cti.import.progress"/> <iframe src="<%= request.getContextPath() %>/SA2/ImportCTIPort.do?P0=[percent]&C=pb" width="60" height="30"></iframe></p>
<html:form action="/SA2/ImportCTIPort">
<html:hidden property="submitType" value=""/>
<input type="button" value="<bean:message key="cti.import.finish"/>" onclick="submitAs('FINISH')">
<input type="button" value="<bean:message key="LBL_TLBBTNCANCEL"/>" onclick="submitAs('CANCEL')">
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
