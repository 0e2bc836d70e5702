<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="prompt.list"/></h2>
<html:form action="/SA2/PromptList">
<html:hidden property="jumpTo" value=""/>
<p><bean:message key="defaults.language"/> <html:select property="selectedLanguage" onchange="this.form.jumpTo.value='LANGUAGE_CHANGE';this.form.submit()"><html:options property="languageValues" labelProperty="languageDisplay"/></html:select>
[<a href="javascript:window.open(gui_contextPath + '/SA2/UploadPrompt.do?submitType=RECONFIGURE&upload=prompt', 'upload', 'width=500,height=300')"><bean:message key="prompt.upload"/></a>]
[<a href="javascript:var f=document.forms[0];f.jumpTo.value='delete';f.submit()"><bean:message key="LBL_TLBBTNDEL"/></a>]</p>
<table>
<tr><th></th><th><bean:message key="promptName"/></th><th><bean:message key="prompt.length"/></th><th><bean:message key="prompt.date"/></th></tr>
<logic:iterate id="p" name="PromptListForm" property="prompts">
<tr><td><html:multibox property="checkboxSelection"><bean:write name="p" property="promptName"/></html:multibox></td>
<td><a href="<%= request.getContextPath() %>/SA2/PromptProfile.do?submitType=RECONFIGURE&promptName=<bean:write name="p" property="promptName"/>&oldPromptName=<bean:write name="p" property="promptName"/>&language=<bean:write name="PromptListForm" property="selectedLanguage"/>"><bean:write name="p" property="promptName"/></a>
 [<a href="<%= request.getContextPath() %>/SA2/DownloadFile.do?type=prompt&language=<bean:write name="PromptListForm" property="selectedLanguage"/>&checkboxSelection=<bean:write name="p" property="promptName"/>"><bean:message key="download"/></a>]</td>
<td><bean:write name="p" property="length"/></td><td><bean:write name="p" property="date"/></td></tr>
</logic:iterate>
</table>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
