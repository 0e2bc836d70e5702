<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<table>
<tr><td><bean:message key="initwizard.commit.site"/></td><td><html:text property="siteName"/></td></tr>
<tr><td><bean:message key="ca.conf.hostname"/></td><td><html:text property="ipaddress"/></td></tr>
<tr><td><bean:message key="ca.conf.web.username"/></td><td><html:text property="username"/></td></tr>
<tr><td><bean:message key="ca.conf.web.password"/></td><td><html:password property="password" redisplay="true"/></td></tr>
<tr><td><bean:message key="cme.xml.username"/></td><td><html:text property="siteXmlUsername"/></td></tr>
<tr><td><bean:message key="cme.xml.password"/></td><td><html:password property="siteXmlPassword" redisplay="true"/></td></tr>
<tr><td><bean:message key="initwizard.multisite"/></td><td><html:checkbox property="multiSiteEnabled"/></td></tr>
</table>
