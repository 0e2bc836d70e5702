<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="editRestrictionTable.title"/></h2>
<html:form action="/restrictiontables/Config">
<input type="hidden" name="submitType" value="SAVE">
<input type="hidden" name="patternsChanged" value="true">
<html:hidden property="restrictionTableName"/>
<p><bean:message key="rtables.pattern"/> <html:text property="callPattern"/> <bean:message key="rtables.allowed"/> <html:text property="allowed" size="2"/></p>
<p><bean:message key="rtables.patterns.edit"/><br>
<html:text property="finalCallPatterns" size="60"/><br>
<html:text property="finalAllowed" size="60"/></p>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
