<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="email.config.title"/></h2>
<html:form action="/ivr/EmailConfig">
<input type="hidden" name="submitType" value="SAVE">
<p><bean:message key="email.defaultfrom"/> <html:text property="defaultFrom" size="40"/></p>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
