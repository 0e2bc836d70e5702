<%@ include file="phone.jspf" %><% CiscoIPPhoneMenu o = (CiscoIPPhoneMenu)request.getAttribute("PageInputCiscoIPPhoneMenu"); %><CiscoIPPhoneMenu>
<%@ include file="title.jspf" %><%@ include file="menuitems.jspf" %><%@ include file="softkeys.jspf" %></CiscoIPPhoneMenu>
