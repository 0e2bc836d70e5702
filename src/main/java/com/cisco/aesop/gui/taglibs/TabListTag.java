package com.cisco.aesop.gui.taglibs;

import com.cisco.aesop.gui.subsystem.TabButton;
import com.cisco.taglib.ui.TabTag;
import com.cisco.taglib.ui.TabsetTag;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.apache.struts.Globals;
import org.apache.struts.util.RequestUtils;

/**
 * TabList Tag. It uses Struts framework tags and internal UI tags to
 * render a TabList. It expects a collection of TabButton objects: @link
 * com.cisco.aesop.gui.subsystem.TabButton
 * 
 * Attributes supported by this tag are:
 * - scope       java.lang.String  Scope in which the collection bean is located.
 * - name        java.lang.String  Name of collection
 * - property    java.lang.String  Property of collection
 * - activeTab   java.lang.String  Response key of current active tab
 * - onClickInactiveTab java.lang.String custom javascript callback for inactive tab
 */
public class TabListTag extends BodyTagSupport
{
    /**
     * Scope in which the bean is located that holds the ArrayList
     */
    private String scope;

    /**
     * Name of the bean that holds the ArrayList
     */
    private String name;

    /**
     * Property of the bean that is the ArrayList
     */
    private String property;

    /**
     * Key of the active tab
     */
    private String activeTab;

    /**
     * Callback for inactive tab
     */
    private String onClickInactiveTab;

    /**
     * Tabset tag
     */
    private TabsetTag tst;

    /**
     * Current tab rendering
     */
    private TabTag tt;

    /**
     * A collection of TabButton
     */
    private ArrayList list;

    /**
     * Index of the tab being processed
     */
    private int index;

    /**
     * Keeps track of currently active tab
     */
    private int activeTabIndex;

    /**
     * Opens the tabset and starts each tab in list order. The tab whose start returns
     * EVAL_BODY_INCLUDE and whose key equals activeTab is left open, so the JSP body is rendered
     * inside it. Every other tab is closed and released at once. The index and tt fields carry
     * that open tab over to doAfterBody.
     */
    public int doStartTag() throws JspException {
        activeTabIndex = -1;
        list = (ArrayList) RequestUtils.lookup(pageContext,
                                               name,
                                               property,
                                               scope);

        // With no list or an empty one, the body is included without any tabset markup.
        // doAfterBody makes the same check and skips.
        if ((list == null) || (list.size() == 0)) {
            return EVAL_BODY_INCLUDE;
        }
        
        tst = new TabsetTag();
        tst.setPageContext(pageContext);
        tst.setParent(this);
        tst.setId(id);
        // The tabset must be started before any tab, because setupTab makes tst the parent of each
        // tab.
        tst.doStartTag();

        do {		
        	for (index = 0; index < list.size(); ++index) {
        		TabButton temp = (TabButton)list.get(index);
	        	tt = setupTab(temp);

	        	// doStartTag runs first, so every tab is started whatever its key. A tab counts as
	        	// active only if both conditions hold.
	        	if ((tt.doStartTag() == Tag.EVAL_BODY_INCLUDE) && 
		            	   			(temp.getKey().equals(getActiveTab()))) {
		           	// Read by doEndTag for the click script. If no tab matches, the field is not
		           	// updated here.
		           	activeTabIndex = index;
		           	// The active tab stays open here. doAfterBody closes it after the body has
		           	// been written.
		           	return Tag.EVAL_BODY_INCLUDE;    // body is rendered inside the active tab
	        	}

	        	tt.doEndTag();
	        	tt.release();
	        }
        } while (tst.doAfterBody() == BodyTag.EVAL_BODY_AGAIN);

        // Reached when no tab matched. Every tab has already been closed, and doAfterBody finishes
        // the tabset.
        return Tag.EVAL_BODY_INCLUDE;
    }

    public int doAfterBody() throws JspException {
    	// The list is looked up again, so it must still resolve to the same collection that
    	// doStartTag used.
    	list = (ArrayList) RequestUtils.lookup(pageContext,
						       				   name,
											   property,
											   scope);
        if ((list == null) || (list.size() == 0)) {
            return BodyTag.SKIP_BODY;
        }
        
        if (index < list.size()) {
            tt.doEndTag();
            tt.release();
        }

        // Renders the tabs after the active one, without bodies. With 4 tabs and the active tab at
        // index 1, tabs 2 and 3 are rendered here.
        for (++index; index < list.size(); ++index) {
            tt = setupTab((TabButton)list.get(index));
            tt.doStartTag();

            tt.doEndTag();
            tt.release();
        }

        // The tabset's own doAfterBody result is ignored. The tabset is closed exactly once.
        tst.doAfterBody();
        tst.doEndTag();
        tst.release();

        // The body is evaluated only once.
        return BodyTag.SKIP_BODY;
    }

    /**
     * The script is written even when the list was empty. Clicking the active index returns true.
     * Any other index runs onClickInactiveTab, or jumpTab() when it is not set. With
     * activeTabIndex 2, the test written is "tabIndex != 2".
     */
    public int doEndTag() throws JspException {
        JspWriter out = pageContext.getOut();

        try {
            out.println("<script>");

            /**
             * JavaScript call back method when certain element in TabList got
             * clicked. This callback invoked within CUES runtime.
             * 
             * @param tabsetId The tabset widget where current click happens
             * @param tabIndex Index of element clicked
             */
            out.println("function cuesPreTabCallback(tabsetId, tabIndex) {");

            out.println("   if (tabIndex != " + activeTabIndex + ") {");
            // The callback is written as a raw JavaScript statement. If it does not return,
            // control falls through to "return true".
            out.println((onClickInactiveTab != null) 
                   	? onClickInactiveTab 
                	: "return jumpTab();");
            out.println("   }");
            out.println("   return true;");
            out.println("}");
            out.println("</script>");
        }
        catch (IOException e) {
            throw new JspException(e);
        }
        
        return Tag.EVAL_PAGE;
    }

    /**
     * Populate current tab tag with the current tab button
     * @param btn Current tab button
     * @return TabTag Populated TabTag
     * @throws JspException Any problem in finding msg key
     */
    private TabTag setupTab(TabButton btn) throws JspException {
        // A new TabTag is made for each button. tst must already be set, because it becomes the
        // parent.
        TabTag tt = new TabTag();
        String link = btn.getLink();

        tt.setPageContext(pageContext);
        tt.setParent(tst);

        // A key with no message falls back to the raw key as the title.
        if (getKeyValue(btn.getKey()) == null) {
            tt.setTitle(btn.getKey());
        }
        else {
            tt.setTitle(getKeyValue(btn.getKey()));
        }
           
        // The active tab is marked active and gets no onclick. Only inactive tabs get a link.
        if (btn.getKey().equals(getActiveTab())) {
            tt.setActive("true");
        }
        else {
            // Links that are not javascript: are taken as context-relative. "/a.do" in context
            // "/app" becomes "/app/a.do".
            if (!link.startsWith("javascript:")){
				link = ((HttpServletRequest)pageContext.getRequest()).getContextPath() + link;
            }

            tt.setOnclick(link);
        }
            
        return tt;
    }
    
    /**
     * Returns the message for a key
     * @param key Message key
     * @return String Message key value
     * @throws JspException Any problem in finding msg key
     */
    private String getKeyValue(String key) throws JspException {
        // Resolved against the default Struts message resources and the locale stored under the
        // Struts locale key. setupTab handles a null result.
        return RequestUtils.message(pageContext, 
                                    Globals.MESSAGES_KEY,
                                    Globals.LOCALE_KEY, 
                                    key);
    }

    /**
     * @return the scope
     */
    public String getScope() {
        return scope;
    }

    /**
     * @param scope the scope to set
     */
    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the property
     */
    public String getProperty() {
        return property;
    }

    /**
     * @param property the property to set
     */
    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * @return the activeTab
     */
    public String getActiveTab() {
        return activeTab;
    }

    /**
     * @param activeTab the activeTab to set
     */
    public void setActiveTab(String activeTab) {
        this.activeTab = activeTab;
    }

    /**
     * @return the onClickInactiveTab
     */
    public String getOnClickInactiveTab() {
        return onClickInactiveTab;
    }

    /**
     * @param onClickInactiveTab the onClickInactiveTab to set
     */
    public void setOnClickInactiveTab(String onClickInactiveTab) {
        this.onClickInactiveTab = onClickInactiveTab;
    }

}
