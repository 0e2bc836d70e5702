<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="administration.saveconfig.title"/></h2>
<html:form action="/SA/SaveConfiguration">
<input type="hidden" name="submitType" value="">
<logic:equal name="ControlPanelForm" property="allowSave" value="true"><input type="button" value="<bean:message key="platform.saveconfig"/>" onclick="submitAs('SAVEAESOP')"></logic:equal>
<logic:equal name="ControlPanelForm" property="allowReload" value="true"><input type="button" value="<bean:message key="platform.reload"/>" onclick="if (confirm('<bean:write name="reloadmessage" scope="request" ignore="true"/>')) submitAs('RELOAD')"></logic:equal>
<logic:present name="includepages" scope="request"><logic:iterate id="pg" name="includepages" scope="request" type="java.lang.String">
<jsp:include page="<%= pg %>"/>
</logic:iterate></logic:present>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
