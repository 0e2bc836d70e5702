<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="voicemail.mailbox.edit.title"/>: <bean:write name="GreetingListForm" property="id"/></h2>
<gui:tabList name="GreetingListForm" property="editTabList" activeTab="voicemail.mailbox.tab.greetings">
<html:form action="/voicemail/GreetingList">
<html:hidden property="submitType" value="SAVE"/>
<html:hidden property="id"/>
<gui:pagingTable id="greetings" name="GreetingListForm" property="selectedRows" titleKey="voicemail.mailbox.tab.greetings" disableSort="true">
  <gui:tableColumn property="name" headerKey="voicemail.greeting.name"/>
  <gui:tableColumn property="enabledTill" headerKey="voicemail.greeting.enabledtill"/>
  <gui:tableColumn property="recordingType" headerKey="voicemail.greeting.rectype"/>
  <gui:tableColumn property="hasRecording" headerKey="voicemail.greeting.recording"><logic:equal name="tabledata" property="hasRecording" value="true"><a href="<%= request.getContextPath() %>/voicemail/DownloadGreeting.do?opCode=getAudio&userid=<bean:write name="GreetingListForm" property="id"/>&greetingtype=<bean:write name="tabledata" property="type"/>"><bean:message key="voicemail.greeting.download"/></a></logic:equal>
  [<a href="javascript:window.open(gui_contextPath + '/voicemail/GreetingUpload.do?submitType=RECONFIGURE&userId=<bean:write name="GreetingListForm" property="id"/>&greetingType=<bean:write name="tabledata" property="type"/>', 'upload', 'width=500,height=300')"><bean:message key="upload"/></a>]</gui:tableColumn>
</gui:pagingTable>
<p><bean:message key="voicemail.greeting.changes"/> <html:text property="editChangeSet" size="60"/></p>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
</gui:tabList>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
