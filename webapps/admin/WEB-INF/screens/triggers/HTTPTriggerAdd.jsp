<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="http.add.title"/></h2>
<html:form action="/workflow/HTTPTriggerAdd">
<html:hidden property="submitType" value="ADD"/>
<table>
<tr><td><bean:message key="cra.tri.name"/></td><td><html:text property="triggerName"/></td></tr>
<%@ include file="/WEB-INF/screens/triggers/triggerFields.jspf" %>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
