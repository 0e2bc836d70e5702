<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="prompt.upload"/></h2>
<logic:present name="closewin"><p><bean:message key="upload.done"/></p></logic:present>
<html:form action="/SA2/UploadPrompt" enctype="multipart/form-data">
<html:hidden property="submitType" value="UPLOAD"/>
<html:hidden property="upload"/>
<table>
<tr><td><bean:message key="upload.source"/></td><td><html:file property="sourceFile"/></td></tr>
<tr><td><bean:message key="upload.destination"/></td><td><html:text property="destinationFile"/></td></tr>
<logic:notEqual name="UploadPromptForm" property="upload" value="script">
<tr><td><bean:message key="defaults.language"/></td><td><html:select property="selectedLanguage"><html:options property="languageValues" labelProperty="languageDisplay"/></html:select></td></tr>
<tr><td><bean:message key="upload.overwrite"/></td><td><html:checkbox property="overwrite"/></td></tr>
</logic:notEqual>
</table>
<html:submit><bean:message key="upload"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
