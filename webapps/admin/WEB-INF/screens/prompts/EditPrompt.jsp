<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="prompt.edit.title"/></h2>
<html:form action="/SA2/PromptProfile">
<html:hidden property="submitType" value="SAVE"/>
<html:hidden property="language"/>
<html:hidden property="oldPromptName"/>
<table>
<tr><td><bean:message key="promptName"/></td><td><html:text property="promptName"/></td></tr>
<tr><td><bean:message key="defaults.language"/></td><td><bean:write name="UploadPromptForm" property="language"/></td></tr>
<logic:notEmpty name="UploadPromptForm" property="objPrompt">
<tr><td><bean:message key="prompt.length"/></td><td><bean:write name="UploadPromptForm" property="objPrompt.length"/></td></tr>
<tr><td><bean:message key="prompt.date"/></td><td><bean:write name="UploadPromptForm" property="objPrompt.date"/></td></tr>
</logic:notEmpty>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
