<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="edbs.edit.title"/></h2>
<html:form action="/ivr/EditEDBS">
<input type="hidden" name="submitType" value="SAVE">
<table>
<tr><td><bean:message key="edbs.name"/></td><td><bean:write name="EDBSForm" property="profile.id"/></td></tr>
<tr><td><bean:message key="edbs.description"/></td><td><html:text property="profile.description"/></td></tr>
<tr><td><bean:message key="edbs.dbtype"/></td><td><bean:define id="tv" name="EDBSForm" property="dbTypeValue" type="java.util.ArrayList"/><bean:define id="td" name="EDBSForm" property="dbTypeDisplay" type="java.util.ArrayList"/><html:select property="profile.dbType"><% for (int i = 0; i < tv.size(); i++) { %><html:option value="<%= (String) tv.get(i) %>"><%= td.get(i) %></html:option><% } %></html:select></td></tr>
<tr><td><bean:message key="edbs.dbname"/></td><td><html:text property="profile.dbName"/></td></tr>
<tr><td><bean:message key="edbs.hostname"/></td><td><html:text property="profile.hostname"/></td></tr>
<tr><td><bean:message key="edbs.port"/></td><td><html:text property="port" size="6"/></td></tr>
<tr><td><bean:message key="edbs.username"/></td><td><html:text property="profile.username"/></td></tr>
<tr><td><bean:message key="edbs.password"/></td><td><html:password property="profile.password" redisplay="true"/></td></tr>
<tr><td><bean:message key="edbs.maxconnections"/></td><td><html:text property="profile.maxConnections" size="4"/></td></tr>
<tr><td><bean:message key="edbs.enabled"/></td><td><html:checkbox property="enabled"/></td></tr>
<tr><td><bean:message key="edbs.parameters"/></td><td><html:text property="parameters" size="60"/></td></tr>
</table>
<logic:iterate id="p" name="EDBSForm" property="profile.parameters"><p><bean:write name="p" property="name"/> = <bean:write name="p" property="value"/></p></logic:iterate>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
