<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="cra.tri.edit.title"/></h2>
<html:form action="/SA2/TriggerProfileEdit">
<html:hidden property="submitType" value="SAVE"/>
<table>
<tr><td><bean:message key="cra.tri.name"/></td><td><bean:write name="TriggerProfileForm" property="triggerName"/><html:hidden property="triggerName"/></td></tr>
<%@ include file="/WEB-INF/screens/triggers/triggerFields.jspf" %>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
