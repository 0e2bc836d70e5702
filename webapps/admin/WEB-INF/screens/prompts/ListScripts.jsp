<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="script.list"/></h2>
<html:form action="/SA2/ScriptList">
<html:hidden property="jumpTo" value=""/>
<p>[<a href="javascript:window.open(gui_contextPath + '/SA2/UploadPrompt.do?submitType=RECONFIGURE&upload=script', 'upload', 'width=500,height=300')"><bean:message key="script.upload"/></a>]
[<a href="<%= request.getContextPath() %>/seditor/SEditor.do?submitType=NEW"><bean:message key="seditor.title"/></a>]
[<a href="javascript:var f=document.forms[0];f.jumpTo.value='delete';f.submit()"><bean:message key="LBL_TLBBTNDEL"/></a>]
[<a href="javascript:var f=document.forms[0];f.jumpTo.value='TOGGLESHOWSYSTEM';f.submit()"><bean:write name="PromptListForm" property="systemScriptsLink" ignore="true"/></a>]</p>
<p><bean:write name="PromptListForm" property="tableMessage" ignore="true"/></p>
<table>
<tr><th></th><th><bean:message key="scriptName"/></th><th><bean:message key="script.privilege"/></th><th><bean:message key="prompt.length"/></th><th><bean:message key="prompt.date"/></th></tr>
<logic:iterate id="s" name="PromptListForm" property="scripts">
<tr><td><html:multibox property="checkboxSelection"><bean:write name="s" property="scriptName"/></html:multibox></td>
<td><bean:write name="s" property="scriptName"/>
 [<a href="<%= request.getContextPath() %>/SA2/DownloadFile.do?type=script&checkboxSelection=<bean:write name="s" property="scriptName"/>"><bean:message key="download"/></a>] [<a href="<%= request.getContextPath() %>/seditor/SEditor.do?submitType=EDIT&scriptName=<bean:write name="s" property="scriptName"/>"><bean:message key="base.edit"/></a>]</td>
<td><bean:write name="s" property="privilegeDisplay" ignore="true"/></td><td><bean:write name="s" property="length"/></td><td><bean:write name="s" property="lastModifiedDate"/></td></tr>
</logic:iterate>
</table>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
