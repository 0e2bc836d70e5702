// Stands in for the UI tag library's table page controls: item counts, rows-per-page choice and page links.
package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;

public class TablePageControlsTag extends UITag
{
    private String group = "";
    private String firstitem;
    private String lastitem;
    private String totalitems;
    private String rowsperpage;
    private String totalpages;
    private String currentpage;

    public void setGroup(String group) { this.group = group; }
    public void setFirstitem(String firstitem) { this.firstitem = firstitem; }
    public void setLastitem(String lastitem) { this.lastitem = lastitem; }
    public void setTotalitems(String totalitems) { this.totalitems = totalitems; }
    public void setRowsperpage(String rowsperpage) { this.rowsperpage = rowsperpage; }
    public void setTotalpages(String totalpages) { this.totalpages = totalpages; }
    public void setCurrentpage(String currentpage) { this.currentpage = currentpage; }

    public int doStartTag() throws JspException
    {
        String id = table() == null ? "" : table().getId();
        String per = "-1".equals(rowsperpage) ? "all" : rowsperpage;
        if (group.equals("paging")) {
            int cur = Integer.parseInt(currentpage);
            int last = Integer.parseInt(totalpages);
            for (int p = 1; p <= last; p++) {
                print(p == cur ? " <b>" + p + "</b>" : " <a href=\"javascript:appPagingTableCallback('" + id + "', '" + p + "', '" + per + "')\">" + p + "</a>");
            }
        } else if (group.equals("rowsper") || group.equals("showingitems")) {
            print("<tr><td colspan='99'>" + firstitem + " - " + lastitem + " / " + totalitems);
            if (group.equals("rowsper")) {
                print(" <select onchange=\"appPagingTableCallback('" + id + "', '1', this.value)\">");
                String[] choices = {"10", "25", "50", "all"};
                for (int i = 0; i < choices.length; i++) {
                    print("<option" + (choices[i].equals(per) ? " selected" : "") + ">" + choices[i] + "</option>");
                }
                print("</select>");
            }
            print("</td></tr>\n");
        }
        return SKIP_BODY;
    }
}
