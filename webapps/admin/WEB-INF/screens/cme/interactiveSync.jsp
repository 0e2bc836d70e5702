<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="cme.select.title.SYNCWIZARD"/>: <bean:write name="SyncFB" property="siteName" ignore="true"/></h2>
<logic:present name="showSyncStatus"><jsp:include page="/WEB-INF/screens/cme/interactiveSyncStatus.jsp"/></logic:present>
<logic:notEmpty name="SyncFB" property="feedback"><p><bean:write name="SyncFB" property="feedback"/></p></logic:notEmpty>
<html:form action="/cme/InteractiveSync">
<input type="hidden" name="jumpTo" value="sync">
<h3><bean:message key="sync.inter.newusers"/></h3>
<input type="hidden" name="nusers" value="1">
<table border="1" cellspacing="0" cellpadding="3">
<tr><th><bean:message key="user.id"/></th><th><bean:message key="ccm.mailbox"/></th><th><bean:message key="sync.inter.cfna"/></th><th><bean:message key="ccm.admin"/></th><th><bean:message key="user.extension"/></th></tr>
<logic:notEmpty name="SyncFB" property="newITSUsers"><logic:iterate id="u" name="SyncFB" property="newITSUsers">
<tr><td><html:multibox property="usersCheck"><bean:write name="u" property="username"/></html:multibox> <bean:write name="u" property="username"/></td>
<td><html:multibox property="mailboxesCheck"><bean:write name="u" property="username"/></html:multibox></td>
<td><html:multibox property="cfCheck"><bean:write name="u" property="username"/></html:multibox></td>
<td><html:multibox property="adminCheck"><bean:write name="u" property="username"/></html:multibox></td>
<td><input type="text" name="pe<bean:write name="u" property="username"/>" value="none" size="8"></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<h3><bean:message key="sync.inter.vmpilot"/></h3>
<p><input type="hidden" name="vpilot" value="1"><html:text property="pilotNumber"/></p>
<h3><bean:message key="sync.inter.mwion"/> / <bean:message key="sync.inter.mwioff"/></h3>
<p><label><input type="checkbox" name="onmwi" value="1"> <bean:message key="sync.inter.mwion"/></label> <html:text property="mwiOn"/>
<label><input type="checkbox" name="offmwi" value="1"> <bean:message key="sync.inter.mwioff"/></label> <html:text property="mwiOff"/></p>
<logic:equal name="SyncFB" property="showSyncButton" value="true"><html:submit><bean:message key="sync.inter.sync"/></html:submit></logic:equal>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
