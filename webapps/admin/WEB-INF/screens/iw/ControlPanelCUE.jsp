<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<h3><bean:write name="message_heading" scope="request" ignore="true"/></h3>
<input type="button" value="<bean:write name="message_button" scope="request" ignore="true"/>" onclick="if (confirm('<bean:write name="message_confirm" scope="request" ignore="true"/>')) submitAs('CHANGE-CALL-AGENT')">
