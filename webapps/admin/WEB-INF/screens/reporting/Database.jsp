<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="reporting.db.title"/></h2>
<html:form action="/reporting/Database">
<input type="hidden" name="submitType" value="SAVE">
<logic:equal name="ReportingForm" property="warningForHREnable" value="true"><p><bean:message key="reporting.db.warning"/> <bean:write name="ReportingForm" property="maxMessageSpace"/></p></logic:equal>
<p><html:checkbox property="hrEnable"/> <bean:message key="reporting.db.enable"/></p>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
