<% response.sendRedirect(request.getContextPath() + "/Common/Login.do"); %>
