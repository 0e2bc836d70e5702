<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_PROUSRPOPTITLE"/>: <bean:write name="OwnerMailboxesForm" property="userId"/></h2>
<gui:tabList name="UserProfileForm" property="tabList" activeTab="LBL_MBRAPPVMLMBX" scope="session">
<html:form action="/SA/UserProfileMailboxes">
<html:hidden property="userId"/>
<%@ include file="/WEB-INF/screens/voicemail/ownerMailboxes.jspf" %>
</html:form>
</gui:tabList>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
