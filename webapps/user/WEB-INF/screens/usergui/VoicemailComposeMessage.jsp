<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_WEBVMCOMPOSE"/></h2>
<html:form action="/VoicemailComposeMessage">
<html:hidden property="submitType" value=""/>
<html:hidden property="id"/>

<table>
<tr><td><bean:message key="LBL_WEBVMTO"/></td><td><html:text property="recipient" size="60"/> <a href="javascript:window.open(gui_contextPath + '/RecipientFind.do?submitType=&id=<bean:write name="VoicemailComposeMessageForm" property="id"/>', 'find', 'width=600,height=400')"><bean:message key="LBL_TLBBTNFIND"/></a></td></tr>
<tr><td><bean:message key="LBL_WEBVMURGENT"/></td><td><html:checkbox property="isUrgent"/></td></tr>
<tr><td><bean:message key="LBL_WEBVMPRIVATE"/></td><td><html:checkbox property="isPrivate"/></td></tr>
<tr><td><bean:message key="LBL_WEBVMFUTURE"/></td><td><html:checkbox property="futureSend"/> <input name="datemmddyyyy" size="10"> <input name="time" size="5"></td></tr>
<tr><td><bean:message key="LBL_WEBVMRECORDLENGTH"/></td><td><bean:write name="VoicemailComposeMessageForm" property="recordLength"/></td></tr>
</table>
<p><input type="button" value="<bean:message key="LBL_WEBVMSEND"/>" onclick="sendRecording('', this.form.recipient.value, '')"></p>
<html:submit><bean:message key="LBL_WEBVMVALIDATE"/></html:submit>
<applet code="com.cisco.aesop.mediamaster.MMApplet" width="560" height="140"><param name="guiType" value="recordItem"><param name="cookiesString" value="JSESSIONID=<%= session.getId() %>"><param name="tgtUrl" value="<%= request.getContextPath() %>/UploadMessage.do?userid=<bean:write name="VoicemailComposeMessageForm" property="id"/>&recipients=<bean:write name="VoicemailComposeMessageForm" property="recipient" ignore="true"/>"><param name="tgtTime" value="<bean:write name="VoicemailComposeMessageForm" property="recordLength"/>"></applet>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
