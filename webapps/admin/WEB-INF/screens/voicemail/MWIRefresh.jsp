<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="mwirefresh.navigation"/></h2>
<logic:present name="readerror"><p><bean:message key="mwirefresh.readerror"/></p></logic:present>
<html:form action="/SA/MWIRefresh">
<html:hidden property="submitType" value=""/>
[<a href="javascript:submitAs('MWIREFRESH')"><bean:message key="mwirefresh.selected"/></a>]
[<a href="javascript:submitAs('MWIREFRESHALL')"><bean:message key="mwirefresh.all"/></a>]
<gui:pagingTable id="mwi" name="MWIRefreshForm" property="selectedRows" titleKey="LBL_MBRAPPVMLMBX"
    selectionType="multiple" selectionTypeProperty="rowsCheck" selectionTypeValues="primaryExtension">
  <gui:tableColumn property="owner" headerKey="voicemail.mailbox.owner" sort="true"/>
  <gui:tableColumn property="primaryExtension" headerKey="user.extension"/>
</gui:pagingTable>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
