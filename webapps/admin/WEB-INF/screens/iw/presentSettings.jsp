<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="presets.title"/></h2>
<table border="1" cellspacing="0" cellpadding="3">
<tr><td><bean:message key="platform.lang.system"/></td><td><bean:write name="val_language" scope="request" ignore="true"/></td></tr>
<tr><td><bean:message key="iw.sip.vmnumber"/></td><td><bean:write name="val_vmnumber" scope="request" ignore="true"/></td></tr>
<tr><td><bean:message key="iw.sip.aanumber"/></td><td><bean:write name="val_aanumber" scope="request" ignore="true"/></td></tr>
<tr><td><bean:message key="iw.sip.pmnumber"/></td><td><bean:write name="val_pmnumber" scope="request" ignore="true"/></td></tr>
<tr><td><bean:message key="iw.sip.mwi"/></td><td><bean:write name="val_mwimethod" scope="request" ignore="true"/></td></tr>
<tr><td><bean:message key="iw.sip.mwion"/></td><td><bean:write name="val_mwion" scope="request" ignore="true"/></td></tr>
<tr><td><bean:message key="iw.sip.mwioff"/></td><td><bean:write name="val_mwioff" scope="request" ignore="true"/></td></tr>
<logic:present name="ccmpresent" scope="request">
<tr><td><bean:message key="iw.jtapi.vmnumber"/></td><td><bean:write name="val_vmnumberjtapi" scope="request" ignore="true"/></td></tr>
<tr><td><bean:message key="iw.jtapi.aanumber"/></td><td><bean:write name="val_aanumberjtapi" scope="request" ignore="true"/></td></tr>
<tr><td><bean:message key="iw.jtapi.pmnumber"/></td><td><bean:write name="val_pmnumberjtapi" scope="request" ignore="true"/></td></tr>
</logic:present>
</table>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
