<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="system.offline.title"/></h2>
<p><bean:write name="bare_status" scope="request" ignore="true"/></p>
<logic:present name="bare_showlink_online" scope="request"><a href="<%= request.getContextPath() %>/Common/SystemOffline.do?action=ONLINE"><bean:message key="system.offline.online"/></a></logic:present>
<logic:present name="bare_showlink_reboot" scope="request"><a href="<%= request.getContextPath() %>/Common/SystemOffline.do?action=REBOOT"><bean:message key="system.offline.reboot"/></a></logic:present>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
