<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="defaults.voicemail.title"/></h2>
<html:form action="/SA/VoiceMailDefaults">
<html:hidden property="submitType" value="SAVE"/>
<table>
<tr><td><bean:message key="defaults.language"/></td><td><html:select property="language"><html:option value=""><bean:message key="cra.tri.systemdefault"/></html:option><html:options property="languageValues" labelProperty="languageDisplay"/></html:select></td></tr>
<tr><td><bean:message key="defaults.totalstorage"/></td><td><bean:write name="MailboxDefaultsForm" property="totalStorage"/></td></tr>
<tr><td><bean:message key="defaults.recordingsize"/></td><td><html:text property="subscriberRecordingSize" size="8"/></td></tr>
<tr><td><bean:message key="defaults.broadcastexpiry"/></td><td><html:text property="broadcastExpiryTime" size="8"/></td></tr>
<tr><td><bean:message key="defaults.broadcastmwi"/></td><td><html:select property="allowBroadcastMwi"><html:option value="1"><bean:message key="LBL_YES"/></html:option><html:option value="0"><bean:message key="LBL_NO"/></html:option></html:select></td></tr>
<tr><td><bean:message key="defaults.playcallerid"/></td><td><html:select property="playCallerId"><html:option value="1"><bean:message key="LBL_YES"/></html:option><html:option value="0"><bean:message key="LBL_NO"/></html:option></html:select></td></tr>
<tr><td><bean:message key="defaults.lrucache"/></td><td><html:select property="enableLRUCache"><html:option value="1"><bean:message key="LBL_YES"/></html:option><html:option value="0"><bean:message key="LBL_NO"/></html:option></html:select></td></tr>
<tr><td><bean:message key="defaults.mandatoryexpiry"/></td><td><html:text property="mandatoryExpiry" size="8"/></td></tr>
<tr><td><bean:message key="defaults.broadcasttime"/></td><td><html:text property="broadcastMessageTime" size="8"/></td></tr>
<tr><td><bean:message key="defaults.outgoingemail"/></td><td><html:text property="outgoingEmail"/></td></tr>
<tr><td><bean:message key="defaults.greetingschedule"/></td><td><html:select property="greetingSchedule"><html:options property="greetingScheduleValues"/></html:select></td></tr>
<tr><td><bean:message key="defaults.livereply"/></td><td><html:checkbox property="liveReplyEnable"/></td></tr>
<tr><td><bean:message key="defaults.liverecordpilot"/></td><td><html:text property="liveRecordPilot"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
