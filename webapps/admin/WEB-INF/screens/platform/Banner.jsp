<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="platform.banner.title"/></h2>
<html:form action="/platform/Banner">
<input type="hidden" name="submitType" value="SAVE">
<p><bean:message key="platform.banner.text"/> (<bean:write name="SystemReportsForm" property="bannerSize"/>)</p>
<html:textarea property="banner" rows="8" cols="70"/><br>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
