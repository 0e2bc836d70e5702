<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="voicemail.mailbox.edit.title"/>: <bean:write name="CallerInputForm" property="id"/></h2>
<gui:tabList name="CallerInputForm" property="editTabList" activeTab="voicemail.mailbox.tab.callerinput">
<html:form action="/voicemail/CallerInput">
<html:hidden property="submitType" value="SAVE"/>
<html:hidden property="id"/>
<table>
<tr><th><bean:message key="voicemail.ci.key"/></th><th><bean:message key="voicemail.ci.action"/></th><th><bean:message key="voicemail.ci.transferto"/></th></tr>
<logic:iterate id="row" name="CallerInputForm" property="selectedRows" type="com.cisco.aesop.gui.voicemail.framework.CallerInputRow">
<tr><td><%= row.getKey() %></td>
<td><select name="select<%= row.getId() %>"><logic:iterate id="label" name="CallerInputForm" property="actionsDisplay" indexId="i">
<option value="<%= i.intValue() + 1 %>"<%= row.getAction() == i.intValue() + 1 ? " selected" : "" %>><bean:write name="label"/></option></logic:iterate></select></td>
<td><input type="text" name="text<%= row.getId() %>" value="<%= row.getTransferTo() == null ? "" : row.getTransferTo() %>"></td></tr>
</logic:iterate>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
</gui:tabList>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
