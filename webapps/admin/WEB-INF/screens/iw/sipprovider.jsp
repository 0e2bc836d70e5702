<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<bean:define id="mv" name="InitWizardForm" property="mwiMethodsValues" type="java.util.ArrayList"/>
<bean:define id="md" name="InitWizardForm" property="mwiMethodsDisplay" type="java.util.ArrayList"/>
<table>
<tr><td><bean:message key="iw.sip.vmnumber"/></td><td><html:text property="vmnumber"/></td></tr>
<tr><td><bean:message key="iw.sip.aanumber"/></td><td><html:text property="aanumber"/></td></tr>
<tr><td><bean:message key="iw.sip.operator"/></td><td><html:text property="aaoperatorExtn"/></td></tr>
<tr><td><bean:message key="iw.sip.pmnumber"/></td><td><html:text property="pmNumber"/></td></tr>
<tr><td><bean:message key="iw.sip.mwi"/></td><td><html:select property="mwiMethod"><% for (int i = 0; i < mv.size(); i++) { %><html:option value="<%= (String) mv.get(i) %>"><%= md.get(i) %></html:option><% } %></html:select></td></tr>
<tr><td><bean:message key="iw.sip.mwion"/></td><td><html:text property="selectedMwiOn"/></td></tr>
<tr><td><bean:message key="iw.sip.mwioff"/></td><td><html:text property="selectedMwiOff"/></td></tr>
</table>
<p><a href="<%= request.getContextPath() %>/iw/PresentSettings.do" target="_blank"><bean:message key="presets.title"/></a></p>
