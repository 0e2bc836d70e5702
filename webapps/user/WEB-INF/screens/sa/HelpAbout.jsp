<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="help.about"/></h2>
<p><bean:write name="com.cisco.aesop.gui.subsystem.GUIApplicationData" property="branding.productName" scope="application" ignore="true"/>
<bean:write name="com.cisco.aesop.gui.subsystem.GUIApplicationData" property="branding.productVersion" scope="application" ignore="true"/></p>
<h3><bean:message key="help.languages"/></h3>
<logic:present name="HelpAboutForm" property="languages"><ul><logic:iterate id="lang" name="HelpAboutForm" property="languages"><li><bean:write name="lang"/></li></logic:iterate></ul></logic:present>
<h3><bean:message key="help.hardware"/></h3>
<logic:present name="HelpAboutForm" property="hardwareProperties"><table><logic:iterate id="hw" name="HelpAboutForm" property="hardwareProperties" type="java.lang.String[]"><tr><td><%= hw[0] %></td><td><%= hw[1] %></td></tr></logic:iterate></table></logic:present>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
