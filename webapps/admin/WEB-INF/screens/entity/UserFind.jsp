<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="oplist.navigation"/></h2>
<logic:present name="notallowed"><p><bean:message key="oplist.err.nouser"/></p></logic:present>
<html:form action="/SA/OthersPrivateLists">
<input type="hidden" name="submitType" value="FIND">
<p><bean:message key="user.id"/> <html:text property="owner"/>
<html:submit><bean:message key="LBL_TLBBTNFIND"/></html:submit></p>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
