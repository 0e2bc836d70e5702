<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="networkLocations.title"/></h2>
<p><a href="<%= request.getContextPath() %>/SA3/NetworkLocations.do?jumpTo=addPopup"><bean:message key="LBL_TLBBTNADD"/></a></p>
<html:form action="/SA3/NetworkLocations">
<html:hidden property="jumpTo" value=""/>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="location.id"/></th><th><bean:message key="location.name"/></th><th><bean:message key="location.abbreviation"/></th><th><bean:message key="location.prefix"/></th><th><bean:message key="location.domain"/></th></tr>
<logic:notEmpty name="NetworkLocationsForm" property="allLocations"><logic:iterate id="loc" name="NetworkLocationsForm" property="allLocations">
<tr><td><html:multibox property="locationsCheck"><bean:write name="loc" property="id"/></html:multibox></td>
<td><a href="<%= request.getContextPath() %>/SA3/NetworkLocations.do?jumpTo=modify&locationId=<bean:write name="loc" property="id"/>"><bean:write name="loc" property="id"/></a></td>
<td><bean:write name="loc" property="commonName"/></td><td><bean:write name="loc" property="abbreviation"/></td><td><bean:write name="loc" property="phonePrefix"/></td><td><bean:write name="loc" property="domain"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<input type="button" value="<bean:message key="LBL_TLBBTNDELETE"/>" onclick="var f=document.forms[0]; f.jumpTo.value='delete'; f.submit();">
<p><bean:message key="location.local"/> <html:text property="localLocationId" size="10"/>
<input type="button" value="<bean:message key="LBL_TLBBTNAPPLY"/>" onclick="var f=document.forms[0]; f.jumpTo.value='SAVE_LOCAL_LOCATION_ID'; f.submit();"></p>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
