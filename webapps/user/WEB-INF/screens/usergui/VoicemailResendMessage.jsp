<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="Voicemail.Tab.Resend"/></h2>
<gui:tabList name="VoicemailResendMessageForm" property="editTabList" activeTab="Voicemail.Tab.Resend">
<html:form action="/VoicemailResendMessage">
<html:hidden property="submitType" value="RESEND"/>
<html:hidden property="id"/>
<html:hidden property="msgUid"/>
<html:submit><bean:message key="Voicemail.Tab.Resend"/></html:submit>
</html:form>
</gui:tabList>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
