<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:message key="home.welcome"/></h2>
<p><bean:write name="com.cisco.aesop.gui.subsystem.GUIApplicationData" property="branding.productName" scope="application" ignore="true"/>
<bean:write name="com.cisco.aesop.gui.subsystem.GUIApplicationData" property="branding.productVersion" scope="application" ignore="true"/></p>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
