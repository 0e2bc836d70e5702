<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="fax.config.title"/></h2>
<html:form action="/fax/Config">
<input type="hidden" name="submitType" value="SAVE">
<table>
<tr><td><bean:message key="fax.inbound"/></td><td><html:text property="inbound" size="40"/></td></tr>
<tr><td><bean:message key="fax.outbound"/></td><td><html:text property="outbound" size="40"/></td></tr>
<tr><td><bean:message key="fax.printnumber"/></td><td><html:text property="printNumber" size="40"/></td></tr>
<tr><td><bean:message key="fax.defaultfrom"/></td><td><html:text property="defaultFrom" size="40"/></td></tr>
<tr><td><bean:message key="fax.restrictiontable"/></td><td><html:select property="restrictionTable">
<bean:define id="vals" name="FaxForm" property="restrictionTablesValues" type="java.lang.String[]"/>
<bean:define id="names" name="FaxForm" property="restrictionTablesDisplay" type="java.lang.String[]"/>
<% for (int i = 0; i < vals.length; i++) { %><html:option value="<%= vals[i] %>"><%= names[i] %></html:option><% } %>
</html:select></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
