<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="ccg.title"/></h2>
<logic:present name="readerror"><p><bean:message key="ui.unknown.error"/></p></logic:present>
<html:form action="/SA2/CallControlGroup">
<html:hidden property="submitType" value=""/>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="ccg.cti.ports"/></th><th><bean:message key="ccg.phone"/></th></tr>
<logic:notEmpty name="ImportCTIPortForm" property="selectedRows"><logic:iterate id="p" name="ImportCTIPortForm" property="selectedRows">
<tr><td><html:multibox property="rowsCheck"><bean:write name="p" property="number"/></html:multibox></td><td><bean:write name="p" property="number"/></td><td><bean:write name="p" property="phoneName"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<input type="button" value="<bean:message key="LBL_TLBBTNAPPLY"/>" onclick="submitAs('SAVE')">
<logic:present name="displaycollapsebutton"><input type="button" value="<bean:message key="ccg.collapse"/>" onclick="submitAs('COLLAPSE')"></logic:present>
<a href="<%= request.getContextPath() %>/SA2/ImportCTIPort.do?submitType=REFRESH"><bean:message key="cti.import.title"/></a>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
