<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="Voicemail.Tab.Forward"/></h2>
<gui:tabList name="VoicemailForwardMessageForm" property="editTabList" activeTab="Voicemail.Tab.Forward">
<html:form action="/VoicemailForwardMessage">
<html:hidden property="submitType" value=""/>
<html:hidden property="id"/>
<html:hidden property="msgUid"/>
<table>
<tr><td><bean:message key="LBL_WEBVMTO"/></td><td><html:text property="recipient" size="60"/> <a href="javascript:window.open(gui_contextPath + '/RecipientFind.do?submitType=&id=<bean:write name="VoicemailForwardMessageForm" property="id"/>', 'find', 'width=600,height=400')"><bean:message key="LBL_TLBBTNFIND"/></a></td></tr>
<tr><td><bean:message key="LBL_WEBVMURGENT"/></td><td><html:checkbox property="isUrgent"/></td></tr>
<tr><td><bean:message key="LBL_WEBVMPRIVATE"/></td><td><html:checkbox property="isPrivate"/></td></tr>
<tr><td><bean:message key="LBL_WEBVMFUTURE"/></td><td><html:checkbox property="futureSend"/> <html:text property="datemmddyyyy" size="10"/> <html:text property="time" size="5"/></td></tr>
<tr><td><bean:message key="LBL_WEBVMRECORDLENGTH"/></td><td><bean:write name="VoicemailForwardMessageForm" property="recordLength"/></td></tr>
</table>
<p><input type="button" value="<bean:message key="LBL_WEBVMVALIDATE"/>" onclick="submitAs('VALIDATE')"> <bean:write name="VoicemailForwardMessageForm" property="recipList" ignore="true"/></p>
<p><input type="button" value="<bean:message key="LBL_WEBVMSEND"/>" onclick="sendRecording('<bean:write name="VoicemailForwardMessageForm" property="recipList" ignore="true"/>', this.form.recipient.value, '&msgtoforward=<bean:write name="VoicemailForwardMessageForm" property="msgUid"/>')"></p>
<applet code="com.cisco.aesop.mediamaster.MMApplet" width="560" height="140"><param name="guiType" value="recordItem"><param name="cookiesString" value="JSESSIONID=<%= session.getId() %>"><param name="tgtUrl" value="<%= request.getContextPath() %>/UploadMessage.do?userid=<bean:write name="VoicemailForwardMessageForm" property="id"/>&recipients=<bean:write name="VoicemailForwardMessageForm" property="recipList" ignore="true"/>&msgtoforward=<bean:write name="VoicemailForwardMessageForm" property="msgUid"/>"><param name="tgtTime" value="<bean:write name="VoicemailForwardMessageForm" property="recordLength"/>"></applet>
</html:form>
</gui:tabList>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
