<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<h3><bean:message key="sync.inter.status.title"/></h3>
<p><bean:message key="iw.status.userCreation"/> <bean:write name="SyncFB" property="userCreateSuccessCount"/> / <bean:message key="iw.status.userfail"/> <bean:write name="SyncFB" property="userCreateFailCount"/></p>
<p><bean:message key="iw.status.mbxCreation"/> <bean:write name="SyncFB" property="mbxCreateSuccessCount"/> / <bean:message key="iw.status.mbxfail"/> <bean:write name="SyncFB" property="mbxCreateFailCount"/></p>
<logic:present name="InitWizardStatus" scope="session"><ul><logic:iterate id="st" name="InitWizardStatus" scope="session"><li><bean:write name="st"/></li></logic:iterate></ul></logic:present>
