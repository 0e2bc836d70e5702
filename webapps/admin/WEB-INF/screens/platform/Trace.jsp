<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<%@ page import="com.cisco.aesop.gui.platform.AVMTrace,java.util.Iterator" %>
<h2><bean:message key="trace.title"/></h2>
<html:form action="/SA2/Trace">
<input type="hidden" name="jumpTo" value="enable">
<table border="1" cellspacing="0" cellpadding="3">
<logic:notEmpty name="TraceForm" property="traces">
<bean:define id="root" name="TraceForm" property="traces" type="com.cisco.aesop.gui.platform.AVMTrace"/>
<% for (Iterator a = root.getChilds().values().iterator(); a.hasNext();) { AVMTrace t1 = (AVMTrace) a.next();
     for (Iterator b = t1.getChilds().values().iterator(); b.hasNext();) { AVMTrace t2 = (AVMTrace) b.next();
       for (Iterator c = t2.getChilds().values().iterator(); c.hasNext();) { AVMTrace t3 = (AVMTrace) c.next();
         String path = t1.getName() + "/" + t2.getName() + "/" + t3.getName(); %>
<tr><td><input type="checkbox" name="tracesCheck" value="<%= path %>" <%= t3.getValue() ? "checked" : "" %>></td><td><%= path %></td></tr>
<% } } } %>
</logic:notEmpty>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
