<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_APPVMLMBXTITLE"/></h2>
<html:form action="/SA/MailboxList">
<html:hidden property="submitType" value=""/>
<logic:present name="displayaddbutton">[<a href="javascript:window.open(gui_contextPath + '/SA/MailboxAdd.do?submitType=RECONFIGURE', 'mbxadd', 'width=600,height=500,scrollbars=yes')"><bean:message key="LBL_TLBBTNADD"/></a>]</logic:present>
<logic:present name="displaydeletebutton">[<a href="javascript:submitAs('DELETE')"><bean:message key="LBL_TLBBTNDEL"/></a>]</logic:present>
<logic:present name="displayunlockbutton">[<a href="javascript:submitAs('UNLOCK')"><bean:message key="voicemail.mailbox.unlock"/></a>]</logic:present>
<p><bean:message key="user.filter"/>
<bean:message key="voicemail.mailbox.owner"/> <html:text property="filterString1" size="10"/>
<bean:message key="voicemail.mailbox.description"/> <html:text property="filterString2" size="10"/>
[<a href="javascript:submitAs('FILTER')"><bean:message key="LBL_TLBBTNFIND"/></a>]</p>
<gui:pagingTable id="mailboxes" name="MailboxListForm" property="selectedRows" titleKey="LBL_MBRAPPVMLMBX"
    selectionTypeFromProperty="selectionType" selectionTypeProperty="rowsCheck" selectionTypeValues="qualifiedOwner">
  <gui:tableColumn property="owner" headerKey="voicemail.mailbox.owner" sort="true"><a href="<%= request.getContextPath() %>/voicemail/MailboxProfile.do?submitType=RECONFIGURE&userId=<bean:write name="tabledata" property="owner"/>"><bean:write name="tabledata" property="owner"/></a></gui:tableColumn>
  <gui:tableColumn property="description" headerKey="voicemail.mailbox.description" sort="true"/>
  <gui:tableColumn property="type" headerKey="voicemail.mailbox.type"/>
  <gui:tableColumn property="mailboxSize" headerKey="voicemail.mailbox.size"/>
  <gui:tableColumn property="totalMessages" headerKey="voicemail.mailbox.messages"/>
  <gui:tableColumn property="busy" headerKey="voicemail.mailbox.busy"/>
</gui:pagingTable>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
