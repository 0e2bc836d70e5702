<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_WEBVMVIEWFAX"/></h2>
<p><img src="<%= request.getContextPath() %>/ConvertFax.do?id=<%= org.apache.struts.util.ResponseUtils.filter(request.getParameter("id")) %>&uid=<%= org.apache.struts.util.ResponseUtils.filter(request.getParameter("uid")) %>&page=0" alt="fax"></p>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
