<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="platform.lang.title"/></h2>
<html:form action="/platform/Language">
<input type="hidden" name="submitType" value="SAVE">
<bean:define id="vals" name="SystemReportsForm" property="languagesValues" type="java.util.ArrayList"/>
<bean:define id="names" name="SystemReportsForm" property="languagesDisplay" type="java.util.ArrayList"/>
<p><bean:message key="platform.lang.system"/> <html:select property="language">
<% for (int i = 0; i < vals.size(); i++) { %><html:option value="<%= (String) vals.get(i) %>"><%= names.get(i) %></html:option><% } %>
</html:select></p>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
