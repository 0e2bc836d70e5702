<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="prompt.upload"/></h2>
<html:form action="/ivr/UploadGeneric" enctype="multipart/form-data">
<input type="hidden" name="submitType" value="UPLOAD">
<table>
<tr><td><bean:message key="document.source"/></td><td><html:file property="sourceFile"/></td></tr>
<tr><td><bean:message key="document.name"/></td><td><html:text property="destinationFile"/></td></tr>
<tr><td><bean:message key="document.overwrite"/></td><td><html:checkbox property="overwrite"/></td></tr>
</table>
<html:submit><bean:message key="prompt.upload"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
