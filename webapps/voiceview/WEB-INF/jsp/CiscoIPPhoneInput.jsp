<%@ include file="phone.jspf" %><% CiscoIPPhoneInput o = (CiscoIPPhoneInput)request.getAttribute("PageInputCiscoIPPhoneInput"); pageContext.setAttribute("input", o); %><CiscoIPPhoneInput>
<%@ include file="title.jspf" %><URL><vv:rewrite vvName="input" vvProperty="url"/></URL>
<% for (Iterator i = o.getInputItems().iterator(); i.hasNext();) { CiscoIPPhoneInputItem field = (CiscoIPPhoneInputItem)i.next(); %><InputItem>
<DisplayName><%= x(field.getDisplayName()) %></DisplayName>
<QueryStringParam><%= x(field.getQueryStringParam()) %></QueryStringParam>
<DefaultValue><%= x(field.getDefaultValue()) %></DefaultValue>
<InputFlags><%= x(field.getInputFlags()) %></InputFlags>
</InputItem>
<% } %><%@ include file="softkeys.jspf" %></CiscoIPPhoneInput>
