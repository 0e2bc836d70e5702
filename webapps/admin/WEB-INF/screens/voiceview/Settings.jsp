<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="voiceview.settings.title"/></h2>
<html:form action="/voiceview/Settings">
<html:hidden property="submitType" value="SAVE"/>
<table>
<tr><td><bean:message key="voiceview.enable"/></td><td><html:checkbox property="enable"/></td></tr>
<tr><td><bean:message key="voiceview.idletime"/></td><td><html:text property="idletime" size="6"/></td></tr>
<logic:equal name="VoiceViewSettingsForm" property="showFallback" value="true">
<tr><td><bean:message key="voiceview.fallback"/></td><td><html:text property="fallbackURL" size="50"/></td></tr>
</logic:equal>
<logic:notEqual name="VoiceViewSettingsForm" property="showFallback" value="true"><html:hidden property="fallbackURL"/></logic:notEqual>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
