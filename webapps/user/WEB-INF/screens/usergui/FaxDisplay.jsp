<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_WEBVMVIEWFAX"/></h2>
<% int pages = ((com.cisco.aesop.gui.userwebvm.framework.VoicemailPlayMessageForm) session.getAttribute("VoicemailPlayMessageForm")).getFaxPages();
   for (int p = 1; p <= pages; p++) { %>
<p><img src="<%= request.getContextPath() %>/ConvertFax.do?id=<%= org.apache.struts.util.ResponseUtils.filter(request.getParameter("id")) %>&uid=<%= org.apache.struts.util.ResponseUtils.filter(request.getParameter("uid")) %>&page=<%= p %>" alt="fax <%= p %>"></p>
<% } %>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
