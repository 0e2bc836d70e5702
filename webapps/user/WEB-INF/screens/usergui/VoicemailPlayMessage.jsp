<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_WEBVMMESSAGE"/>: <bean:write name="VoicemailPlayMessageForm" property="msgUid"/></h2>
<gui:tabList name="VoicemailPlayMessageForm" property="editTabList" activeTab="Voicemail.Tab.Play">
<p><bean:write name="VoicemailPlayMessageForm" property="msgContent" ignore="true"/></p>
<logic:equal name="VoicemailPlayMessageForm" property="hasAudio" value="true">
<p><a href="<%= request.getContextPath() %>/DownloadMessage.do?opCode=getAudio&userid=<bean:write name="VoicemailPlayMessageForm" property="id"/>&messageuid=<bean:write name="VoicemailPlayMessageForm" property="msgUid"/>"><bean:message key="LBL_WEBVMPLAY"/></a></p>
<applet code="com.cisco.aesop.mediamaster.MMApplet" width="560" height="90"><param name="guiType" value="player"><param name="cookiesString" value="JSESSIONID=<%= session.getId() %>"><param name="srcUrl" value="<%= request.getContextPath() %>/DownloadMessage.do?userid=<bean:write name="VoicemailPlayMessageForm" property="id"/>&messageuid=<bean:write name="VoicemailPlayMessageForm" property="msgUid"/>"><param name="srcMSID" value="<bean:write name="VoicemailPlayMessageForm" property="msgUid"/>"></applet>
</logic:equal>
<logic:equal name="VoicemailPlayMessageForm" property="hasFax" value="true">
<p><bean:message key="LBL_WEBVMFAXPAGES"/>: <bean:write name="VoicemailPlayMessageForm" property="faxPages"/>
<a href="<%= request.getContextPath() %>/ConvertFax.do?id=<bean:write name="VoicemailPlayMessageForm" property="id"/>&uid=<bean:write name="VoicemailPlayMessageForm" property="faxUid"/>"><bean:message key="LBL_WEBVMVIEWFAX"/></a>
<a href="<%= request.getContextPath() %>/DownloadFax.do?id=<bean:write name="VoicemailPlayMessageForm" property="id"/>&uid=<bean:write name="VoicemailPlayMessageForm" property="faxUid"/>"><bean:message key="LBL_WEBVMDOWNLOADFAX"/></a></p>
</logic:equal>
</gui:tabList>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
