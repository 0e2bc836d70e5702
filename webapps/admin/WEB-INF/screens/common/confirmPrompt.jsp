<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<p><bean:message key="confirm.prompt"/> <%= request.getParameter("msg") == null ? "" : org.apache.struts.util.ResponseUtils.filter(request.getParameter("msg")) %></p>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
