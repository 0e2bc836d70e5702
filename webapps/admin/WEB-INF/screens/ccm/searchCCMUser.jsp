<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="SRST_CCMUSERSEARCH"/></h2>
<html:form action="/SRST/SearchCCMUser">
<input type="hidden" name="wizAction" value="search">
<input type="hidden" name="name" value="<bean:write name="SearchCCMUserFB" property="name" ignore="true"/>">
<table>
<tr><td><html:radio property="searchoption" value="1"/> <bean:message key="user.firstname"/></td><td><html:text property="firstName"/></td></tr>
<tr><td><bean:message key="user.lastname"/></td><td><html:text property="lastName"/></td></tr>
<tr><td><bean:message key="ccm.department"/></td><td><html:text property="department"/></td></tr>
<tr><td><html:radio property="searchoption" value="2"/> <bean:message key="user.id"/></td><td><html:textarea property="userId" rows="3" cols="30"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNFIND"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
