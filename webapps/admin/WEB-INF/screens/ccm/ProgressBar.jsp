<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="SRST_CCMUSERSEARCH"/></h2>
<p><bean:message key="cti.import.progress"/> <a href="<%= request.getContextPath() %>/SRST/SearchCCMUser.do?wizAction=search"><bean:message key="cti.import.refresh"/></a>
<a href="<%= request.getContextPath() %>/SRST/SearchCCMUser.do?wizAction=ProgressCancel"><bean:message key="LBL_TLBBTNCANCEL"/></a></p>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
