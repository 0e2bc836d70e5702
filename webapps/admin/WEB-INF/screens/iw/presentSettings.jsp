<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="presets.title"/></h2>
<table border="1" cellspacing="0" cellpadding="3">
<logic:iterate id="l" name="InitWizardForm" property="commitPageProperties" type="java.lang.String[]"><tr><td><%= l[0] %></td><td><%= l[1] %></td></tr></logic:iterate>
</table>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
