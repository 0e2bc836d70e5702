<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<%@ page import="com.cisco.aesop.gui.platform.NTPCountry" %>
<h2><bean:message key="administration.ntp.title"/></h2>
<html:form action="/SA/NTPConfig">
<input type="hidden" name="submitType" value="SAVE">
<bean:define id="countries" name="NTPForm" property="countryList" type="java.util.ArrayList"/>
<bean:define id="zones" name="NTPForm" property="zoneList" type="java.util.ArrayList"/>
<table>
<tr><td><bean:message key="ntp.country"/></td><td><html:select property="country" onchange="frames['jsrs'].location = gui_contextPath + '/SA/NTPConfig.do?P0=[' + this.value + ']&C=zone'">
<% for (int i = 0; i < countries.size(); i++) { NTPCountry c = (NTPCountry) countries.get(i); %><html:option value="<%= c.getCode() %>"><%= c.getName() %></html:option><% } %>
</html:select></td></tr>
<tr><td><bean:message key="ntp.zone"/></td><td><html:select property="zone">
<% for (int i = 0; i < zones.size(); i++) { %><html:option value="<%= (String) zones.get(i) %>"><%= zones.get(i) %></html:option><% } %>
</html:select></td></tr>
</table>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="ntp.server"/></th></tr>
<logic:iterate id="r" name="NTPForm" property="selectedRows">
<tr><td><html:multibox property="rowsCheck"><bean:write name="r" property="name"/></html:multibox></td><td><bean:write name="r" property="displayName"/></td></tr>
</logic:iterate>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
<input type="button" value="<bean:message key="LBL_TLBBTNDELETE"/>" onclick="submitAs('DELETE')">
<input type="button" value="<bean:message key="ntp.prefer"/>" onclick="submitAs('PREFER')">
<logic:present name="displayaddbutton" scope="request"><a href="<%= request.getContextPath() %>/SA/AddNTP.do"><bean:message key="LBL_TLBBTNADD"/></a></logic:present>
</html:form>
<iframe name="jsrs" style="display:none"></iframe>
<script>
function jsrsLoaded(c) {
  var z = document.forms[0].zone, p = frames['jsrs'].document.forms['jsrs_Form'].jsrs_Payload.value.split(':');
  z.options.length = 0;
  for (var i = 0; i < p.length; i++) if (p[i]) z.options[z.options.length] = new Option(p[i].split('\t')[0], p[i].split('\t')[1]);
}
</script>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
