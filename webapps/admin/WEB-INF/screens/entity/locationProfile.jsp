<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="locationPopup.title"/></h2>
<html:form action="/SA3/NetworkLocations">
<logic:present name="modifyLocation"><input type="hidden" name="jumpTo" value="save"><input type="hidden" name="locationId" value="<bean:write name="NetworkLocationsForm" property="location.id"/>"></logic:present>
<logic:notPresent name="modifyLocation"><input type="hidden" name="jumpTo" value="add"></logic:notPresent>
<table>
<tr><td><bean:message key="location.id"/></td><td><html:text property="location.id"/></td></tr>
<tr><td><bean:message key="location.name"/></td><td><html:text property="location.name"/></td></tr>
<tr><td><bean:message key="location.abbreviation"/></td><td><html:text property="location.abbreviation"/></td></tr>
<tr><td><bean:message key="location.domain"/></td><td><html:text property="location.domainName"/></td></tr>
<tr><td><bean:message key="location.prefix"/></td><td><html:text property="location.phonePrefix"/></td></tr>
<tr><td><bean:message key="location.minext"/></td><td><html:text property="location.minExtLength" size="4"/></td></tr>
<tr><td><bean:message key="location.maxext"/></td><td><html:text property="location.maxExtLength" size="4"/></td></tr>
<tr><td><bean:message key="location.broadcastid"/></td><td><html:text property="location.broadcastVpimId"/></td></tr>
<tr><td><bean:message key="location.callingprefix"/></td><td><html:text property="location.callingPrefix"/></td></tr>
<tr><td><bean:message key="location.enabled"/></td><td><html:select property="location.enabled"><html:option value="1"><bean:message key="location.yes"/></html:option><html:option value="0"><bean:message key="location.no"/></html:option></html:select></td></tr>
<tr><td><bean:message key="location.spokenname"/></td><td><html:select property="location.sendSpokenName"><html:option value="1"><bean:message key="location.yes"/></html:option><html:option value="0"><bean:message key="location.no"/></html:option></html:select></td></tr>
<tr><td><bean:message key="location.vcard"/></td><td><html:select property="location.sendvCardInfo"><html:option value="1"><bean:message key="location.yes"/></html:option><html:option value="0"><bean:message key="location.no"/></html:option></html:select></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<p><a href="<%= request.getContextPath() %>/SA3/NetworkLocations.do"><bean:message key="networkLocations.title"/></a></p>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
