<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:write name="CMELayoutForm" property="pageTitle" ignore="true"/></h2>
<html:form action="/cme/LayoutAction">
<input type="hidden" name="submitType" value="GO">
<html:hidden property="page"/>
<p><bean:message key="cme.site.name"/> <html:select property="siteName">
<logic:notEmpty name="CMELayoutForm" property="selectedRows"><logic:iterate id="s" name="CMELayoutForm" property="selectedRows">
<option value="<bean:write name="s"/>"><bean:write name="s"/></option>
</logic:iterate></logic:notEmpty>
</html:select>
<html:submit><bean:message key="LBL_WIZNEXT"/></html:submit></p>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
