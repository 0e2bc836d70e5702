<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="find.results"/></h2>
<html:form action="/voicemail/MailboxFind">
<html:hidden property="submitType" value=""/>
[<a href="javascript:submitAs('BACKTOFIND')"><bean:message key="find.back"/></a>]
<gui:pagingTable id="found" name="MailboxFindForm" property="selectedRows" titleKey="find.results"
    selectionTypeFromProperty="selectionType" selectionTypeProperty="rowsCheck" selectionTypeValues="uniqueId">
  <gui:tableColumn property="owner" headerKey="voicemail.mailbox.owner" sort="true"/>
  <gui:tableColumn property="description" headerKey="voicemail.mailbox.description"/>
</gui:pagingTable>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
