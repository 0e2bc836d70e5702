<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="LBL_SAPOPFINDPAGE"/></h2>
<html:form action="/SA/FindDListMember">
<input type="hidden" name="submitType" value="SHOWRESULTS">
<table border="1" cellspacing="0" cellpadding="3">
<logic:notEmpty name="FindDListMemberForm" property="selectedRows"><logic:iterate id="r" name="FindDListMemberForm" property="selectedRows">
<tr><td><html:multibox property="rowsCheck"><bean:write name="r" property="key"/></html:multibox></td><td><bean:write name="r" property="id"/></td><td><bean:write name="r" property="primaryExtension"/></td><td><bean:write name="r" property="description"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
</html:form>
<p><input type="button" value="<bean:message key="LBL_TLBBTNADD"/>" onclick="var k='', b=document.getElementsByName('rowsCheck'); for (var i=0;i<b.length;i++) if (b[i].checked) k+=b[i].value+'#'; var f=window.opener.document.forms[0]; f.hiddenAddEntities.value=k; f.submitType.value='ADDMEMBERS'; f.submit(); window.close();"></p>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
