package com.cisco.aesop.gui.taglibs;

import com.cisco.taglib.ui.SortableColumnTag;
import com.cisco.taglib.ui.TableContentTag;
import com.cisco.taglib.ui.TableDataTag;
import com.cisco.taglib.ui.TablePageControlsTag;
import com.cisco.taglib.ui.TableRowTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * Abstract base class for table tag implementation. This tag allows you to
 * render a CUES table. This tag can also render certain rows as selected and
 * enable check box selection.
 * 
 * Attributes supported by this tag are:
 * - name                  java.lang.String  Name of bound collection.
 * - property              java.lang.String  Name of bound collection property.
 * - titleKey              java.lang.String  Key to use for the table's title.
 * - selectionType         java.lang.String  Type of selection, e.g. none or multiple.
 * - selectionTypeFromProperty java.lang.String property in collection from which to read this.
 * - selectionTypeProperty java.lang.String  property in collection from which to read values.
 * - selectionTypeValues   java.lang.String  property in collection from which to read values.
 * - onSelectAll           java.lang.String  custom javascript callback for select all function
 * - onClickSelector       java.lang.String  custom javascript callback for seleting a row
 * - disableSort           boolean           whether to allow auto sort or not
 * - noResults             boolean           no results flag
 * 
 */
public abstract class TableTag extends BodyTagSupport 
{
    protected static final String DESCENDING = "descending";
    protected static final String ASCENDING = "ascending";

    /**
     * Name of bound bean
     */
    protected String name = "org.apache.struts.taglib.html.BEAN";

    /**
     * Property of bound collection
     */
    protected String property = null;

    /**
     * Type of selection, e.g. none or multiple
     */
    protected String selectionType = "none";

    /**
     * Indirectly specify the selection type
     */
    protected String selectionTypeFromProperty = null;

    /**
     * Property of the bound bean holding the pre-selected row values
     */
    protected String selectionTypeProperty = null;

    /**
     * Property of the collection [Key] referenced for selection in checkbox
     */
    protected String selectionTypeValues = null;

    /**
     * Callback for row check box click
     */
    protected String onClickSelector = "";

    /**
     * Callback for Select all check box
     */
    protected String onSelectAll = "";

    /**
     * disable sort skips sorting
     */
    protected boolean disableSort = false;

    /**
     * For a noResults scenario
     */
    protected boolean noResults = false;

    /**
     * Table title key
     */
    protected String titleKey = null;

    /**
     * Enclosing form tag
     */
    protected FormTag formTag;

    /**
     * Table tag instance
     */
    protected com.cisco.taglib.ui.TableTag tableTag;

    /**
     * Table content tag instance
     */
    protected TableContentTag tableContentTag;

    /**
     * Table row tag instance
     */
    protected TableRowTag tableRowTag;

    /**
     * Table data tag instance.
     */
    protected TableDataTag tableDataTag; 

    /**
     * Collection object.
     */
    protected List collection;

    /**
     * First item.
     */
    protected int firstItem;

    /**
     * Last item
     */
    protected int lastItem;

    /**
     * On column sorting, this gets set.
     */
    protected String sortColumnID;

    /**
     * On column sorting, this gets set.
     */
    protected String sortDirection;

    /**
     * A collection of column subtags.
     */
    protected ArrayList<Column> column; 

    /**
     * Pre-selected set of values.
     */
    protected HashSet<String> preSelected;

    /**
     * Row currently being processed.
     */
    protected int currentProcessingRow; 

    /**
     * Header printed on screen.
     */
    protected boolean bPrintHeader;

	/**
     * Initialize object.
     */
    protected void initialize() 
    {
        // Resets per-use state so a pooled instance carries no columns, selections or row position
        // into the next use. Attribute fields are not reset.
        column = new ArrayList<Column>(); 
        preSelected = new HashSet<String>();
        firstItem = 1;
        lastItem = 0;
        currentProcessingRow = 0;
        bPrintHeader = true;
    }
 
    abstract protected void configureTablePageControls(TablePageControlsTag pageControl);
    abstract protected void configureTableContent(TableContentTag contentTag);
    abstract protected void configureTableData(TableDataTag dataTag);
    abstract protected void configureTableFooter() throws JspException;
    abstract protected void configureTableExtraHTML(JspWriter out) throws IOException;

    /**
     * Order matters. The collection is checked and selection and sort state are set up first. Then
     * the table is opened, the page controls are written, and the content and header row are
     * opened. The body is evaluated next, and its column tags register through addColumn.
     */
    public int doStartTag() throws JspException 
    {
        ServletRequest req = pageContext.getRequest();
        Object obj;
        initialize();

        // locate encapsulating form
        formTag = (FormTag) findAncestorWithClass(this, FormTag.class); 
        // The bound property must hold an ArrayList, or the cast fails.
        collection = (ArrayList) RequestUtils.lookup(pageContext, name, 
                                                     property, null);

        if (collection == null) {
            throw new JspException("Collection is null");
        }

        if (selectionTypeFromProperty != null) {
            obj = RequestUtils.lookup(pageContext, name,
                                      selectionTypeFromProperty, null); 
            // The value read from the bean overrides the selectionType attribute. A missing value
            // means "none".
            selectionType = (obj == null) ? "none" : obj.toString();
        }

        // Pre-selected values are read only for "multiple", in any case, from a String[] property.
        if (selectionType.equalsIgnoreCase("multiple") == true) {
            String[] selectedArray = (String[]) RequestUtils.lookup(pageContext, name,
                    selectionTypeProperty, null);

            if (selectedArray != null) {
                preSelected.addAll(Arrays.asList(selectedArray));
            }
        }

        // use request param when sorting and overwrite these objects - 1 time use
        sortColumnID = req.getParameter("TableTag_" + id + "_ColumnID");
        // Both names match the hidden inputs written by doEndTag. For id "users" they are
        // TableTag_users_ColumnID and TableTag_users_Direction.
        sortDirection = req.getParameter("TableTag_" + id + "_Direction");   

        // With no rows, the body is included once with no table markup. doAfterBody and doEndTag
        // then return early, and headers stay pending.
        if ((collection == null) || (collection.size() == 0)) {
            return EVAL_BODY_INCLUDE;
        }

        String title = "&nbsp;";

        // Without titleKey the title is &nbsp;. A key with no message is shown as-is.
        if (titleKey != null) {
            title = PropertyUtils.getKeyValue(pageContext, titleKey);

            if (title == null){
                title = titleKey;
            }	
        }

        tableTag = new com.cisco.taglib.ui.TableTag();
        tableTag.setPageContext(pageContext);
        // The parent is the enclosing Struts form, which may be null.
        tableTag.setParent(formTag);
        tableTag.setId(id);
        tableTag.setRowSelection(selectionType);
        tableTag.setRowSelectionName(selectionTypeProperty);
        tableTag.setTitle(title);
        tableTag.doStartTag();

        // set first item.
        firstItem = 1;
	    // Every row is on one page. 25 rows give items 1 to 25 of 25.
	    lastItem = collection.size(); 

        // page control operations
        TablePageControlsTag tagPageControl = new TablePageControlsTag();
        tagPageControl.setPageContext(pageContext);
        tagPageControl.setParent(tableTag);
        tagPageControl.setGroup("");
        // The subclass configures first, so first, last and total below always replace any values
        // it set.
        configureTablePageControls(tagPageControl);
        tagPageControl.setFirstitem(String.valueOf(firstItem));
        tagPageControl.setLastitem(String.valueOf(lastItem));
        tagPageControl.setTotalitems(String.valueOf(collection.size()));
        tagPageControl.doStartTag();
        tagPageControl.doEndTag();
        tagPageControl.release();

        // get the content tag instance
        tableContentTag = new TableContentTag();
        tableContentTag.setPageContext(pageContext);
        tableContentTag.setParent(tableTag);
        configureTableContent(tableContentTag);
        tableContentTag.doStartTag();

        // get the row tag over here
        tableRowTag = new TableRowTag();
        tableRowTag.setPageContext(pageContext);
        tableRowTag.setParent(tableContentTag);
        tableRowTag.setHeader("true");
        // The header row is left open. doAfterBody writes the th cells into it.
        tableRowTag.doStartTag();
        return EVAL_BODY_INCLUDE;
    }

    /**
     * The first call handles headers. It writes the th cells, closes the header row, sorts, starts
     * the data tag, opens the first row and asks for the body again. Each later call closes the
     * current row and advances the data tag. It opens the next row while the data tag returns
     * anything other than SKIP_BODY.
     */
    public int doAfterBody() throws JspException 
    {
        String rowSelectedId = "";
        JspWriter out = pageContext.getOut();

        // No registered columns means no headers and no rows. doEndTag then closes nothing either.
        if ((collection == null) || (collection.size() == 0) || 
                (column.size() == 0)) {
            return (SKIP_BODY);
        }

        if (bPrintHeader == true) {
            // try to find the column to sort on - this is first run
            if ((sortColumnID == null) || sortColumnID.equals("")) {
                Column col = column.get(0);
                sortColumnID = col.getProperty();

                for (int i = 0; i < column.size(); i++) {
                    Column curCol = column.get(i);

                    if (curCol.isSort() == true) {
                        sortColumnID = curCol.getProperty();
                        break;
                    }
                }
            } 

            // Any value other than ascending or descending becomes ascending. Later output relies
            // on this.
            if ((sortDirection == null) || (!(sortDirection.equals(ASCENDING)) && 
                    !(sortDirection.equals(DESCENDING)))) {
                sortDirection = ASCENDING;
            }

            try{
                for (int i = 0; i < column.size(); i++) {
                    Column curCol = column.get(i);
                    out.print("<th>");

                    if (curCol.isSort() == true) {
                        SortableColumnTag colTag = new SortableColumnTag();
                        colTag.setPageContext(pageContext);
                        colTag.setParent(tableRowTag);
                        colTag.setId(curCol.getProperty());

                        // Only the sorted column gets a direction marker.
                        if (curCol.getProperty().equals(sortColumnID)) {
                            colTag.setSorted(sortDirection);
                        }

                        colTag.doStartTag();
                        out.write(curCol.getHeaderName());
                        colTag.doAfterBody();
                        colTag.doEndTag();
                        colTag.release();
                    }
                    else {
                        out.write(curCol.getHeaderName());
                    }
                    out.println("</th>");
                }
            }
            catch (IOException e) {
                throw new JspException(e);
            }

            tableRowTag.doEndTag();
            tableRowTag.release();
            // From here on, column tags print cells and TableEmptyContentTag skips its body.
            bPrintHeader = false;

            if (selectionTypeValues == null) {
                // The default row selection value is the first column's property.
                selectionTypeValues = column.get(0).getProperty();
            }

            if (disableSort == false) {
                // The bound list itself is reordered in place. Collections.sort is stable, so
                // equal rows keep their order.
                Collections.sort(collection, new TableComparator(sortColumnID, 
                    sortDirection.equals(ASCENDING)));
            }

            // get the data tag over here and start it
            tableDataTag = new TableDataTag();
            tableDataTag.setPageContext(pageContext);
            tableDataTag.setParent(tableContentTag);
        
            tableDataTag.setBeanid(name);
            tableDataTag.setPropertyid(property);
            configureTableData(tableDataTag);

            int bodyFlag = tableDataTag.doStartTag();
            // The current row is also published under the table id, so the page can refer to the
            // row by that name.
            pageContext.setAttribute(id, pageContext.getAttribute("tabledata"));

            // The data tag produced no row, so the body is not evaluated again.
            if ((bodyFlag == SKIP_BODY)) {
                return (bodyFlag);
            }
            // a buffered body was requested
            else if (bodyFlag != EVAL_BODY_INCLUDE) {
                // Handles a buffered body request from the data tag: a pushed body, then
                // doInitBody.
                BodyContent bodyContent = pageContext.pushBody();
                tableDataTag.setBodyContent(bodyContent);
                tableDataTag.doInitBody();
            }

            // row selected logic
            rowSelectedId = RequestUtils.lookup(pageContext, "tabledata", 
                                                selectionTypeValues, null).toString();
            // get a row tag instance
            tableRowTag = new TableRowTag();
            tableRowTag.setPageContext(pageContext);
            tableRowTag.setParent(tableDataTag);
            tableRowTag.setSelectionValue(rowSelectedId);
            // A row is selected when its value's string form is in preSelected. With {"3","7"}, a
            // row whose value is 7 is selected. Every row needs a non-null value, because toString
            // is called on it.
            tableRowTag.setSelected((preSelected.contains(rowSelectedId) ? "true" : "false"));
            tableRowTag.doStartTag();
            // EVAL_BODY_TAG has the same value as EVAL_BODY_AGAIN, so the body runs again for the
            // first row.
            return EVAL_BODY_TAG;
        }

        // print body and get ready for re-iterating if needed
        tableRowTag.doEndTag();
        tableRowTag.release();

        // The data tag decides whether another row follows. Its result is passed up to repeat the
        // body.
        int bodyFlag = tableDataTag.doAfterBody();
        pageContext.setAttribute(id, pageContext.getAttribute("tabledata"));    

        // After the last row, no new row tag is opened.
        if (bodyFlag != SKIP_BODY) {
            rowSelectedId = RequestUtils.lookup(pageContext, "tabledata",
                                                selectionTypeValues,

            null).toString();
            // get a row tag instance
            tableRowTag = new TableRowTag();
            tableRowTag.setPageContext(pageContext);
            tableRowTag.setParent(tableDataTag);
            tableRowTag.setSelectionValue(rowSelectedId);
            tableRowTag.setSelected((preSelected.contains(rowSelectedId) ? "true" : "false"));
            tableRowTag.doStartTag();
        }

        return bodyFlag;
    }

    /**
     * Uses the same guards as doAfterBody, so only tags that were started are closed. Closing runs
     * in reverse order of opening, and the table is closed last.
     */
    public int doEndTag() throws JspException 
    {
        JspWriter out = pageContext.getOut();

        if ((collection == null) || (collection.size() == 0) || 
                column.size() == 0) {
            return (EVAL_PAGE);
        }

        tableDataTag.doEndTag();
        tableDataTag.release();
        tableContentTag.doEndTag();
        tableContentTag.release();
        configureTableFooter();

        // create js function so that submit happens on the script and not final
        // tag
        try {
            configureTableExtraHTML(out);
            // sortDirection needs no filter here. When columns exist, the header pass has already
            // limited it to ascending or descending.
            out.println(
                "<input type='hidden' " +
                "name='TableTag_" + id +"_ColumnID' " +
                "value='" + ResponseUtils.filter(sortColumnID) + "' />");
            out.println(
                "<input type='hidden' " + 
                "name='TableTag_" + id + "_Direction' " + 
                "value='" + sortDirection + "' />");
            out.println("<script>");

            /**
	         * Check and uncheck checkboxes only those which are not disabled.
	         * 
	         * @param allCheck The checkbox representing all in a page
	         * @param multiCheck All checkboxes in a page
	         */
            out.println(
                "function TableTag_checkAll(allCheck, multiCheck) {");
            out.println(
                "if (multiCheck != null) {");
            out.println(
                "var len = multiCheck.length;");
            // A single checkbox is not an array and has no length, so it is set directly.
            out.println(
                "if (len == undefined || len == null) {");
            out.println(
                "if (!multiCheck.disabled)");
            out.println(
                "multiCheck.checked = allCheck.checked;");
            out.println(
                "} else {");
            out.println(
                "for (i=0; i<len; i++) {");
            out.println(
                "if (!multiCheck[i].disabled)");
            out.println(
                "multiCheck[i].checked = allCheck.checked;");
            out.println(
                "}");
            out.println(
                "}");
            out.println(
                "}");
            out.println(
                "}");

            /**
	         * Callback called when header selection callback invoked. Execute the
	         * user's call back
	         * 
	         * @param bOn Should be checked or not
	         */
            out.println(
                "function TableTag_" + id + "_callbackTableHeaderSelected" + 
                "(bOn) {");
            // The callback text is written verbatim as the function body. The default "" gives an
            // empty function.
            out.println(onSelectAll);
            out.println("}");

            /**
	         * Callback for selection of a row
	         * 
	         * @param rowId Selected row id
	         * @param bOn Is selected on or off
	         * @param selectedName Name of selection from the row
	         * @param selectedValue Value of selected element from the row
	         */
            out.println(
                "function TableTag_" + id + "_callbackTableRowSelected" + 
                "(rowId, bOn, selectedName, selectedValue) {");
            out.println(onClickSelector);
            out.println("}");

            /**
	         * Sort callback: stores the column and the toggled direction and
	         * submits the form
	         * 
	         * @param id Id of the sorted column
	         * @param direction Current sort direction
	         * @param level Sort level
	         * @param evt Event triggering this action
	         */
            out.println(
                "function TableTag_" + id + "_callbackSortTableColumn" + 
                "(id, direction, level, evt) {");
            // The script writes into the page's first form, so the hidden inputs above must be
            // inside that form.
            out.println("   var ff = document.forms[0];");
            out.println("   ff.TableTag_" + id + "_ColumnID.value = id");

            // The current direction is toggled before submit. A column sorted ascending is
            // submitted as descending, and any other value as ascending.
            out.println("   if (direction == 'ascending') {");
            out.println("       direction = 'descending';");
            out.println("   } else {");
            out.println("       direction = 'ascending';");
            out.println("   }");

            out.println("   ff.TableTag_" + id + "_Direction.value = direction;");
            out.println("   ff.submit();");
            out.println("}");
            out.println(
                "tableTagJS.addTable('" + id + "');");
            out.println("</script>");
        }
        catch (IOException e) {
            throw new JspException(e);
        }
        tableTag.doEndTag();
        tableTag.release();
        return (EVAL_PAGE);
    }

    public void release() {
        super.release();
        // Per-use state is cleared for reuse. Attribute fields keep their values.
        initialize();
    }

    /**
     * Add a column to the collection.
     * 
     * @param col The column object
     */
    protected void addColumn(Column col) {
        // Registration order sets the header order. Column 0 is also the default sort and
        // selection column.
        column.add(col);
    }


    /**
     * @param name the name to set
     */
    public void setName(String name) 
    {
        this.name = name;
    }

    /**
     * @param property the property to set
     */
    public void setProperty(String property) 
    {
        this.property = property;
    }

    /**
     * @param selectionType the selectionType to set
     */
    public void setSelectionType(String selectionType) 
    {
        // Null maps to "none", so later string tests always have a value.
        this.selectionType = (selectionType == null) ? "none" : selectionType;
    }

    /**
     * @param selectionTypeFromProperty the selectionTypeFromProperty to set
     */
    public void setSelectionTypeFromProperty(String selectionTypeFromProperty) 
    {
        this.selectionTypeFromProperty = selectionTypeFromProperty;
    }

    /**
     * @param selectionTypeProperty the selectionTypeProperty to set
     */
    public void setSelectionTypeProperty(String selectionTypeProperty) 
    {
        this.selectionTypeProperty = selectionTypeProperty;
    }

    /**
     * @param titleKey the titleKey to set
     */
    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    /**
     * @param onSelectAll the onSelectAll to set
     */
    public void setOnSelectAll(String onSelectAll) {
        this.onSelectAll = onSelectAll;
    }

    /**
     * @param onClickSelector the onClickSelector to set
     */
    public void setOnClickSelector(String onClickSelector) {
        this.onClickSelector = onClickSelector;
    }

    /**
     * @param selectionTypeValues the selectionTypeValues to set
     */
    public void setSelectionTypeValues(String selectionTypeValues) {
        this.selectionTypeValues = selectionTypeValues;
    }

    /**
     * @param disableSort the disableSort to set
     */
    public void setDisableSort(boolean disableSort) 
    {
        this.disableSort = disableSort;
    }

    /**
     * @param noResults the noResults to set
     */
    public void setNoResults(boolean noResults) 
    {
        this.noResults = noResults;
    }


    /**
     * get whether header is printed or not
     * @return the state of bPrintHeader
     */
    protected boolean getPrintHeaders() 
    {
        // Stays true until the first doAfterBody has printed the headers.
        return bPrintHeader;
    }

    /** 
     * get the collection associated with this
     * 
     * @return the collection object
     */
    protected List getCollection() {
        return collection;
    }
}
