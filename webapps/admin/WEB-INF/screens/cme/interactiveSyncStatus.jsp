<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%@ taglib uri="/WEB-INF/tld/gui.tld" prefix="gui" %>
<h3><bean:message key="sync.inter.status.title"/></h3>
<p><bean:message key="sync.inter.users.created"/> <bean:write name="SyncFB" property="userCreateSuccessCount"/>, <bean:message key="sync.inter.failed"/> <bean:write name="SyncFB" property="userCreateFailCount"/>.
<bean:message key="sync.inter.mbx.created"/> <bean:write name="SyncFB" property="mbxCreateSuccessCount"/>, <bean:message key="sync.inter.failed"/> <bean:write name="SyncFB" property="mbxCreateFailCount"/>.</p>
<logic:present name="InitWizardStatus" scope="session"><gui:printSummaryItems name="InitWizardStatus" scope="session"/></logic:present>
