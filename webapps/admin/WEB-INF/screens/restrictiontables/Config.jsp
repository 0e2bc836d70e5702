<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<%@ page import="com.cisco.aesop.gui.restrictiontables.CallPatternBean,java.util.ArrayList" %>
<h2><bean:message key="rtables.config.title"/></h2>
<html:form action="/restrictiontables/Config">
<input type="hidden" name="submitType" value="SAVE">
<input type="hidden" name="patternsChanged" value="true">
<bean:define id="names" name="RestrictionTablesForm" property="tableNames" type="java.lang.String[]"/>
<bean:define id="beans" name="RestrictionTablesForm" property="callPatternBeans" type="java.util.ArrayList"/>
<p><bean:message key="rtables.name"/> <html:select property="restrictionTableName" onchange="submitAs('RECONFIGURE')">
<% for (int i = 0; i < names.length; i++) { %><html:option value="<%= names[i] %>"><%= names[i] %></html:option><% } %>
</html:select>
<a href="<%= request.getContextPath() %>/restrictiontables/RTableAdd.do?submitType=RECONFIGURE"><bean:message key="LBL_TLBBTNADD"/></a>
<input type="button" value="<bean:message key="LBL_TLBBTNDELETE"/>" onclick="submitAs('DELETE')"></p>
<table>
<tr><td><bean:message key="rtables.mindigits"/></td><td><html:text property="minDigit" size="3"/></td></tr>
<tr><td><bean:message key="rtables.maxdigits"/></td><td><html:text property="maxDigit" size="3"/></td></tr>
</table>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th>#</th><th><bean:message key="rtables.pattern"/></th><th><bean:message key="rtables.allowed"/></th></tr>
<% StringBuffer pats = new StringBuffer(), alls = new StringBuffer();
   for (int i = 0; i < beans.size(); i++) { CallPatternBean b = (CallPatternBean) beans.get(i);
     pats.append(i > 0 ? ":" : "").append(b.getPattern()); alls.append(i > 0 ? ":" : "").append(b.getAllowed() ? "Yes" : "No"); %>
<tr><td><%= b.getPreference() %></td><td><%= b.getPattern() %></td><td><%= b.getAllowedDisplay() %></td></tr>
<% } %>
</table>
<p><bean:message key="rtables.patterns.edit"/><br>
<input type="text" name="finalCallPatterns" size="60" value="<%= pats %>"><br>
<input type="text" name="finalAllowed" size="60" value="<%= alls %>"></p>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
