<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="platform.lic.list.title"/></h2>
<p><bean:message key="platform.lic.pid"/>: <bean:write name="LicenseForm" property="productId"/>
 <bean:message key="platform.lic.sn"/>: <bean:write name="LicenseForm" property="serialNumber"/></p>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th><bean:message key="platform.lic.feature"/></th><th><bean:message key="platform.lic.type"/></th><th><bean:message key="platform.lic.state"/></th><th><bean:message key="platform.lic.count"/></th><th><bean:message key="platform.lic.validity"/></th></tr>
<logic:notEmpty name="LicenseForm" property="selectedRows"><logic:iterate id="r" name="LicenseForm" property="selectedRows">
<tr><td><bean:write name="r" property="featureNameDisplay"/></td><td><bean:write name="r" property="typeDisplay"/></td><td><bean:write name="r" property="stateDisplay"/></td><td><bean:write name="r" property="usage"/>/<bean:write name="r" property="count"/></td><td><bean:write name="r" property="validityDisplay"/></td></tr>
</logic:iterate></logic:notEmpty>
</table>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
