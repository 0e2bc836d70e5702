<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="upload"/>: <bean:write name="GreetingUploadForm" property="userId"/></h2>
<logic:present name="closewindow"><p><bean:message key="voicemail.greeting.uploaded"/></p></logic:present>
<html:form action="/voicemail/GreetingUpload" enctype="multipart/form-data">
<html:hidden property="submitType" value="UPLOAD"/>
<html:hidden property="userId"/>
<html:hidden property="greetingType"/>
<html:file property="sourceFile"/>
<html:submit><bean:message key="upload"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
