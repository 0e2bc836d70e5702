<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<table border="1" cellspacing="0" cellpadding="3">
<logic:iterate id="l" name="InitWizardForm" property="commitPageProperties" type="java.lang.String[]"><tr><td><%= l[0] %></td><td><%= l[1] %></td></tr></logic:iterate>
</table>
