<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="backup.trig.bu.title"/></h2>
<html:form action="/SA/TriggerBackup">
<input type="hidden" name="submitType" value="startbackup">
<p><bean:message key="backup.trig.bu.desc"/> <html:text property="description" size="40"/></p>
<table>
<logic:iterate id="cat" name="BUSProfileForm" property="categoriesDisplay" type="java.lang.String[]">
<tr><td><html:multibox property="categories"><%= cat[0] %></html:multibox></td><td><%= cat[1] %></td></tr>
</logic:iterate>
</table>
<html:submit><bean:message key="backup.trig.bu.start"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
