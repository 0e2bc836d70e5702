<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="backup.schedule.title"/></h2>
<html:form action="/SA/TriggerBackup">
<input type="hidden" name="submitType" value="startbackup">
<table>
<tr><td><bean:message key="backup.schedule.name"/></td><td><html:text property="jobName"/></td></tr>
<tr><td><bean:message key="backup.trig.bu.desc"/></td><td><html:text property="description" size="40"/></td></tr>
<tr><td><bean:message key="backup.schedule.json"/></td><td><html:text property="scheduleJson" size="80"/></td></tr>
</table>
<table>
<logic:iterate id="cat" name="BUSProfileForm" property="categoriesDisplay" type="java.lang.String[]">
<tr><td><html:multibox property="categories"><%= cat[0] %></html:multibox></td><td><%= cat[1] %></td></tr>
</logic:iterate>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
