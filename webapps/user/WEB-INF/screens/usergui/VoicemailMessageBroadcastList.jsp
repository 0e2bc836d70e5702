<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_INBOX_BROADCAST"/>: <bean:write name="VoicemailMessageInboxListForm" property="id"/></h2>
<gui:tabList name="VoicemailMessageInboxListForm" property="editTabList">
<html:form action="/VoicemailMessageInboxList">
<html:hidden property="submitType" value=""/>
<html:hidden property="id"/>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th></th><th><bean:message key="LBL_WEBVMFROM"/></th><th><bean:message key="LBL_WEBVMTYPE"/></th><th><bean:message key="LBL_WEBVMRECEIVED"/></th><th><bean:message key="LBL_WEBVMSIZE"/></th><th><bean:message key="LBL_WEBVMURGENT"/></th><th><bean:message key="LBL_WEBVMPRIVATE"/></th><th><bean:message key="LBL_WEBVMSTATE"/></th></tr>
<logic:notEmpty name="VoicemailMessageInboxListForm" property="selectedRows"><logic:iterate id="row" name="VoicemailMessageInboxListForm" property="selectedRows">
<tr><td><html:multibox property="rowsCheck"><bean:write name="row" property="msgUid"/></html:multibox></td>
<td><bean:write name="row" property="from"/></td>
<td><bean:write name="row" property="type"/></td><td><bean:write name="row" property="whenReceived"/></td><td><bean:write name="row" property="size"/></td><td><bean:write name="row" property="isUrgent"/></td><td><bean:write name="row" property="isPrivate"/></td><td><bean:write name="row" property="state"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<input type="button" value="<bean:message key="LBL_WEBVMMARKSAVED"/>" onclick="submitAs('SAVEBCAST')"> <input type="button" value="<bean:message key="LBL_WEBVMDELETE"/>" onclick="submitAs('DELETEBCAST')"> 
</html:form>
</gui:tabList>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
