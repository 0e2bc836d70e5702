<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<bean:define id="lv" name="InitWizardForm" property="languages" type="java.util.ArrayList"/>
<bean:define id="ld" name="InitWizardForm" property="displayLanguages" type="java.util.ArrayList"/>
<table>
<tr><td><bean:message key="platform.lang.system"/></td><td><html:select property="defaultLanguage"><% for (int i = 0; i < lv.size(); i++) { %><html:option value="<%= (String) lv.get(i) %>"><%= ld.get(i) %></html:option><% } %></html:select></td></tr>
<tr><td><bean:message key="iw.defaults.mailboxsize"/></td><td><html:text property="defaultMailboxSize" size="6"/></td></tr>
<tr><td><bean:message key="iw.defaults.messagesize"/></td><td><html:text property="defaultMessageSize" size="6"/></td></tr>
<tr><td><bean:message key="iw.defaults.expiry"/></td><td><html:text property="defaultExpiryTime" size="6"/></td></tr>
<tr><td><bean:message key="iw.defaults.password"/></td><td><html:select property="radioPassword"><html:option value="1"><bean:message key="user.add.spe.pass.random"/></html:option><html:option value="0"><bean:message key="user.add.spe.pass.blank"/></html:option></html:select></td></tr>
<tr><td><bean:message key="iw.defaults.pin"/></td><td><html:select property="radioPin"><html:option value="1"><bean:message key="user.add.spe.pin.random"/></html:option><html:option value="0"><bean:message key="user.add.spe.pin.blank"/></html:option></html:select></td></tr>
</table>
