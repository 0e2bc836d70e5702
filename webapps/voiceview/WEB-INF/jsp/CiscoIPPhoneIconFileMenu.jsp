<%@ include file="phone.jspf" %><% CiscoIPPhoneIconFileMenu o = (CiscoIPPhoneIconFileMenu)request.getAttribute("PageInputCiscoIPPhoneIconFileMenu"); %><CiscoIPPhoneIconFileMenu>
<%@ include file="title.jspf" %><%@ include file="menuitems.jspf" %><%@ include file="softkeys.jspf" %><% for (Iterator n = o.getIconItems().iterator(); n.hasNext();) { CiscoIPPhoneIconItem icon = (CiscoIPPhoneIconItem)n.next(); pageContext.setAttribute("icon", icon); %><IconItem>
<Index><%= icon.getIndex() %></Index>
<URL><vv:rewrite vvName="icon" vvProperty="url"/></URL>
</IconItem>
<% } %></CiscoIPPhoneIconFileMenu>
