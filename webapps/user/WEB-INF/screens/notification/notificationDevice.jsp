<%@ include file="/WEB-INF/screens/common/header.jspf" %>
<h2><bean:write name="NotificationDeviceForm" property="title" ignore="true"/> <bean:write name="NotificationDeviceForm" property="userId"/>: <bean:write name="NotificationDeviceForm" property="deviceTypeDisplay"/></h2>
<script>
function schedule() {
    var days = [];
    for (var d = 0; d < 7; d++) {
        var slots = [];
        for (var i = 0; i < 48; i++) slots.push(document.getElementById('s' + d + '_' + i).checked ? 1 : 0);
        days.push(slots.join(':'));
    }
    document.forms[0].finalScheduleSlots.value = days.join('@');
}
</script>
<html:form action="/NotificationDevice" onsubmit="schedule()">
<input type="hidden" name="submitType" value="SAVE">
<html:hidden property="type"/><html:hidden property="deviceType"/>
<input type="hidden" name="Id" value="<bean:write name="NotificationDeviceForm" property="userId"/>">
<table>
<tr><td><bean:message key="notifSub.enabled"/></td><td><html:checkbox property="checkBoxEnable"/></td></tr>
<tr><td><bean:message key="notifSub.preference"/></td><td><html:select property="notifPref"><html:option value="All Messages"><bean:message key="notifAdmin.notifConfig.checkBoxEnable.all"/></html:option><html:option value="Urgent Messages"><bean:message key="notifAdmin.notifConfig.checkBoxEnable.urgent"/></html:option></html:select></td></tr>
<tr><td><bean:message key="notifSub.phoneNumber"/></td><td><html:text property="phoneNumber"/></td></tr>
<tr><td><bean:message key="notifSub.extraDigits"/></td><td><html:text property="extraDigits"/></td></tr>
<tr><td><bean:message key="notifSub.email"/></td><td><html:text property="emailAddress"/></td></tr>
<tr><td><bean:message key="notifSub.text"/></td><td><html:text property="textForEmail"/></td></tr>
<tr><td><bean:message key="notifSub.attachVM"/></td><td><html:checkbox property="checkBoxAttachVM"/></td></tr>
<tr><td><bean:message key="notifSub.schedule"/></td><td><table border="1" cellspacing="0">
<tr><th></th><logic:iterate id="day" name="NotificationDeviceForm" property="copyFromDisplay"><th><bean:write name="day"/></th></logic:iterate></tr>
<% java.util.ArrayList slots = ((com.cisco.aesop.gui.notification.formbean.NotificationDeviceForm) session.getAttribute("NotificationDeviceForm")).getScheduleSlots();
   String[] days = {"", "", "", "", "", "", ""};
   for (int i = 0; i < slots.size(); i++) {
       com.cisco.aesop.gui.notification.ScheduleTimeSlot slot = (com.cisco.aesop.gui.notification.ScheduleTimeSlot) slots.get(i);
       int[] on = {slot.getSunday(), slot.getMonday(), slot.getTuesday(), slot.getWednesday(), slot.getThursday(), slot.getFriday(), slot.getSaturday()};
       out.print("<tr><td>" + (i / 2) + ":" + (i % 2 == 0 ? "00" : "30") + "</td>");
       for (int d = 0; d < 7; d++) {
           out.print("<td><input type=\"checkbox\" id=\"s" + d + "_" + i + "\"" + (on[d] == 1 ? " checked" : "") + "></td>");
           days[d] += (i == 0 ? "" : ":") + on[d];
       }
       out.println("</tr>");
   } %>
</table><input type="hidden" name="finalScheduleSlots" value="<%= days[0] + "@" + days[1] + "@" + days[2] + "@" + days[3] + "@" + days[4] + "@" + days[5] + "@" + days[6] %>"></td></tr>
</table>
<html:submit><bean:message key="LBL_TLBBTNAPPLY"/></html:submit>
</html:form>
<%@ include file="/WEB-INF/screens/common/footer.jspf" %>
