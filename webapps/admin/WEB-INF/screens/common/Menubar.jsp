<%@ page contentType="text/html; charset=UTF-8" import="com.cisco.aesop.gui.subsystem.*" %>
<%!
    private void menu(Menu m, String ctx, JspWriter out) throws java.io.IOException {
        out.print("<ul>");
        for (int i = 0; i < m.size(); i++) {
            MenuItem item = m.get(i);
            String name = item.getLocalizedName() != null ? item.getLocalizedName() : item.getKey();
            out.print("<li>");
            if (item.getSubMenu() != null) {
                out.print(name);
                menu(item.getSubMenu(), ctx, out);
            } else if (item instanceof MenuLinkItem) {
                out.print("<a href=\"" + ctx + item.getUrl() + "\" target=\"" + ((MenuLinkItem) item).getWindowName() + "\">" + name + "</a>");
            } else if (item.getUrl() != null && item.getUrl().length() > 0) {
                out.print("<a href=\"" + ctx + item.getUrl() + "\">" + name + "</a>");
            }
            out.print("</li>");
        }
        out.print("</ul>");
    }
%>
<%
    SessionProperties sp = (SessionProperties) session.getAttribute(SessionProperties.KEY);
    if (sp != null && sp.getIsLoggedIn() && sp.getRootMenu() != null) {
%>
<div class="menubar">
<a href="<%= request.getContextPath() + sp.getUrlHomePage() %>">Home</a> |
<a href="<%= request.getContextPath() %>/Common/HelpAbout.do">About</a> |
<a href="<%= request.getContextPath() %>/Common/Logout.do">Logout</a> (<%= sp.getUsername() %>)
<% menu(sp.getRootMenu(), request.getContextPath(), out); %>
</div>
<hr>
<% } %>
