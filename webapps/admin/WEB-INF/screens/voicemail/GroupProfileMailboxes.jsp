<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_PROGRPPOPTITLE"/>: <bean:write name="OwnerMailboxesForm" property="groupId"/></h2>
<gui:tabList name="GroupProfileForm" property="tabList" activeTab="LBL_MBRAPPVMLMBX" scope="session">
<html:form action="/SA/GroupProfileMailboxes">
<html:hidden property="groupId"/>
<%@ include file="/WEB-INF/screens/voicemail/ownerMailboxes.jspf" %>
</html:form>
</gui:tabList>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
