<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<table>
<tr><td><bean:message key="ca.conf.ccm1hostname"/></td><td><html:text property="ipaddress"/></td></tr>
<tr><td><bean:message key="ca.conf.ccm2hostname"/></td><td><html:text property="jtapiSecondary"/></td></tr>
<tr><td><bean:message key="ca.conf.ccm3hostname"/></td><td><html:text property="jtapiTertiary"/></td></tr>
<tr><td><bean:message key="ca.conf.web.username"/></td><td><html:text property="username"/></td></tr>
<tr><td><bean:message key="ca.conf.web.password"/></td><td><html:password property="password" redisplay="true"/></td></tr>
<tr><td><bean:message key="ca.conf.jtapi.username"/></td><td><html:text property="jtapiUser"/></td></tr>
<tr><td><bean:message key="ca.conf.jtapi.password"/></td><td><html:password property="jtapiPassword" redisplay="true"/></td></tr>
<tr><td><bean:message key="ca.conf.jtapi.confpass"/></td><td><html:password property="jtapiConfpass" redisplay="true"/></td></tr>
</table>
