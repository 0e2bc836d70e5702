<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="backup.trig.bu.title"/></h2>
<p><bean:message key="backup.progress"/>: <bean:write name="BUSProfileForm" property="backupProgress"/>%
 / <bean:write name="BUSProfileForm" property="restoreProgress"/>%</p>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
