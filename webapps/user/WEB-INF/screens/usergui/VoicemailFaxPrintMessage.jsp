<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="Voicemail.Tab.FaxPrint"/></h2>
<gui:tabList name="VoicemailFaxPrintMessageForm" property="editTabList" activeTab="Voicemail.Tab.FaxPrint">
<html:form action="/VoicemailFaxPrintMessage">
<html:hidden property="submitType" value="PRINT"/>
<html:hidden property="id"/>
<html:hidden property="msgUid"/>
<bean:message key="LBL_WEBVMFAXNUMBER"/> <html:text property="faxNumber"/>
<html:submit><bean:message key="Voicemail.Tab.FaxPrint"/></html:submit>
</html:form>
</gui:tabList>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
