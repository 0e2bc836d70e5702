<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="aaa.authorization.title"/></h2>
<html:form action="/aaa/Authorization">
<input type="hidden" name="submitType" value="SAVE">
<p><label><html:checkbox property="authMerge"/> <bean:message key="aaa.merge"/></label></p>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
