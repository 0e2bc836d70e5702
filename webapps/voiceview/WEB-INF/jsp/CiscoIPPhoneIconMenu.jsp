<%@ include file="phone.jspf" %><% CiscoIPPhoneIconMenu o = (CiscoIPPhoneIconMenu)request.getAttribute("PageInputCiscoIPPhoneIconMenu"); %><CiscoIPPhoneIconMenu>
<%@ include file="title.jspf" %><%@ include file="menuitems.jspf" %><%@ include file="softkeys.jspf" %><% for (int index = 0; index < 6; index++) { %><IconItem>
<Index><%= index %></Index>
<Height>10</Height>
<Width>16</Width>
<Depth>2</Depth>
<Data>00000000000000000000000000000000000000000000000000000000000000000000000000000000</Data>
</IconItem>
<% } %></CiscoIPPhoneIconMenu>
