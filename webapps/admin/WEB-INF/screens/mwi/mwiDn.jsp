<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="mwi.dn"/></h2>
<html:form action="/SA/MWIDN">
<html:hidden property="jumpTo" value="save"/>
<table>
<tr><td><bean:message key="mwi.on"/></td><td><html:select property="selectedMwiOn"><html:options property="mwiOnDns"/></html:select></td></tr>
<tr><td><bean:message key="mwi.off"/></td><td><html:select property="selectedMwiOff"><html:options property="mwiOffDns"/></html:select></td></tr>
<tr><td><bean:message key="mwi.subnotify"/></td><td><html:checkbox property="mwiSubNotify"/></td></tr>
<tr><td><bean:message key="mwi.unsolicited"/></td><td><html:checkbox property="mwiUnsolicited"/></td></tr>
<logic:equal name="MWIDNForm" property="showOutcall" value="true">
<tr><td><bean:message key="mwi.outcall"/></td><td><html:checkbox property="mwiOutcall"/></td></tr>
</logic:equal>
<tr><td><bean:message key="mwi.envelope"/></td><td><html:checkbox property="mwiEnvelope"/></td></tr>
<tr><td><bean:message key="mwi.subscriptions"/></td><td><bean:write name="MWIDNForm" property="activeSubscriptions"/></td></tr>
<tr><td><bean:message key="mwi.failures"/></td><td><bean:write name="MWIDNForm" property="notifyFailures" ignore="true"/></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
