<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="cra.tri.title"/></h2>
<html:form action="/SA2/TriggerList">
<html:hidden property="submitType" value=""/>
[<a href="javascript:window.open(gui_contextPath + '/SA2/TriggerProfile.do?submitType=RECONFIGURE', 'tadd', 'width=500,height=400')"><bean:message key="LBL_TLBBTNADD"/></a>]
[<a href="javascript:submitAs('DELETE')"><bean:message key="LBL_TLBBTNDEL"/></a>]
<gui:pagingTable id="triggers" name="TriggerListForm" property="selectedRows" titleKey="menubar.triggers"
    selectionType="multiple" selectionTypeProperty="rowsCheck" selectionTypeValues="triggerName">
  <gui:tableColumn property="triggerName" headerKey="cra.tri.name" sort="true"><a href="javascript:window.open(gui_contextPath + '/SA2/TriggerProfileEdit.do?submitType=RECONFIGURE&triggerName=<bean:write name="tabledata" property="triggerName"/>&type=<bean:write name="tabledata" property="type"/>', 'tedit', 'width=500,height=400')"><bean:write name="tabledata" property="triggerName"/></a></gui:tableColumn>
  <gui:tableColumn property="typeDisplay" headerKey="cra.tri.type"/>
  <gui:tableColumn property="appName" headerKey="cra.tri.app"/>
  <gui:tableColumn property="maxSession" headerKey="cra.tri.sessions"/>
  <gui:tableColumn property="enabledDisplay" headerKey="voicemail.mailbox.enabled"/>
</gui:pagingTable>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
