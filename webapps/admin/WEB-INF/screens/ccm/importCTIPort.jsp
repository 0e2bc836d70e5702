<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="cti.import.title"/></h2>
<html:form action="/SA2/ImportCTIPort">
<html:hidden property="submitType" value=""/>
<table border="1" cellspacing="0" cellpadding="3">
<logic:notEmpty name="ImportCTIPortForm" property="ccmports"><logic:iterate id="p" name="ImportCTIPortForm" property="ccmports">
<tr><td><bean:write name="p" property="number"/></td><td><bean:write name="p" property="phoneName"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<input type="button" value="<bean:message key="cti.import.refresh"/>" onclick="submitAs('REFRESH')">
<input type="button" value="<bean:message key="cti.import.finish"/>" onclick="submitAs('FINISH')">
<input type="button" value="<bean:message key="LBL_TLBBTNCANCEL"/>" onclick="submitAs('CANCEL')">
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
