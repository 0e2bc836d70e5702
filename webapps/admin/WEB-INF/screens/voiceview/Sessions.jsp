<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="voiceview.sessions.title"/></h2>
<p><bean:write name="VoiceViewSettingsForm" property="statusMessage" ignore="true"/></p>
<html:form action="/voiceview/Sessions">
<html:hidden property="submitType" value=""/>
<logic:present name="displayterminate">[<a href="javascript:submitAs('TERMINATE')"><bean:message key="voiceview.terminate"/></a>]</logic:present>
<gui:pagingTable id="sessions" name="VoiceViewSettingsForm" property="selectedRows" titleKey="menubar.vve.sessions"
    selectionType="multiple" selectionTypeProperty="rowsCheck" selectionTypeValues="name">
  <gui:tableColumn property="reference" headerKey="voiceview.owner"/>
  <gui:tableColumn property="status" headerKey="voiceview.mac"/>
  <gui:tableColumn property="value1" headerKey="voiceview.rtp"/>
</gui:pagingTable>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
