<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="reports.mbx.title"/></h2>
<gui:pagingTable id="mbxreport" name="MailboxReportsForm" property="selectedRows" titleKey="LBL_MBRAPPVMLMBX">
  <gui:tableColumn property="owner" headerKey="voicemail.mailbox.owner" sort="true"/>
  <gui:tableColumn property="mailboxSize" headerKey="voicemail.mailbox.size"/>
  <gui:tableColumn property="totalMessages" headerKey="voicemail.mailbox.messages"/>
  <gui:tableColumn property="numNewMsgs" headerKey="voicemail.mailbox.new"/>
  <gui:tableColumn property="percentUsed" headerKey="voicemail.mailbox.usage"/>
  <gui:tableColumn property="lastAccessedTime" headerKey="voicemail.mailbox.lastaccess"/>
</gui:pagingTable>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
