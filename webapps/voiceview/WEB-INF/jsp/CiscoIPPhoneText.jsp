<%@ include file="phone.jspf" %><% CiscoIPPhoneText o = (CiscoIPPhoneText)request.getAttribute("PageInputCiscoIPPhoneText"); %><CiscoIPPhoneText>
<%@ include file="title.jspf" %><Text><%= x(o.getText()) %></Text>
<%@ include file="softkeys.jspf" %></CiscoIPPhoneText>
