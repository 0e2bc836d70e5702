<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<%@ page import="com.cisco.aesop.gui.seditor.json.JSONCompiler,java.io.StringWriter,java.io.PrintWriter" %>
<h2><bean:message key="seditor.title"/></h2>
<bean:define id="sef" name="SEditorForm" type="com.cisco.aesop.gui.seditor.framework.SEditorForm"/>
<% StringWriter sw = new StringWriter();
   if (sef.getSeScript() != null) { PrintWriter pw = new PrintWriter(sw); new JSONCompiler().writeJSONFormat(sef.getSeScript(), pw); pw.flush(); } %>
<form method="post" action="<%= request.getContextPath() %>/seditor/SEditorAJAX.do">
<input type="hidden" name="submitType" value="SAVE">
<p><bean:message key="seditor.name"/> <html:text name="SEditorForm" property="scriptName"/> <html:hidden name="SEditorForm" property="newscript"/></p>
<textarea name="data" rows="20" cols="100"><%= org.apache.struts.util.ResponseUtils.filter(sw.toString()) %></textarea><br>
<input type="submit" value="<bean:message key="seditor.save"/>">
</form>
<p><a href="<%= request.getContextPath() %>/seditor/SEditorAJAX.do?submitType=PROMPTLIST"><bean:message key="seditor.prompts"/></a>
 <a href="<%= request.getContextPath() %>/seditor/SEditorAJAX.do?submitType=SCHEDULELIST"><bean:message key="seditor.schedules"/></a></p>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
