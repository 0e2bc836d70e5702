package com.cisco.aesop.mgmt;

import java.util.ArrayList;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

/**
 * A table a bean exposes row by row (TableRowCount/TableValue): open-type rows keyed by the index
 * columns, read back by row number, 1 for the first row put.
 */
public class TabularDataAccess
{
    private final CompositeType rowType;
    private final String[] colNames;
    private final TabularDataSupport data;
    private final ArrayList rows = new ArrayList();

    public TabularDataAccess(String name, String[] colNames, OpenType[] colTypes, String[] indexNames)
        throws OpenDataException
    {
        this.colNames = colNames;
        rowType = new CompositeType(name + "Row", name, colNames, colNames, colTypes);
        data = new TabularDataSupport(new TabularType(name, name, rowType, indexNames));
    }

    /** Adds a row; values are in column order and must match the column types. */
    public void put(Object[] values) throws OpenDataException
    {
        CompositeData row = new CompositeDataSupport(rowType, colNames, values);
        data.put(row);
        rows.add(row);
    }

    public int size()
    {
        return rows.size();
    }

    /** The value in column colName of row number row, or null when there is no such row. */
    public Object getAttribute(Integer row, String colName)
    {
        int i = row.intValue() - 1;
        return i < 0 || i >= rows.size() ? null : ((CompositeData) rows.get(i)).get(colName);
    }
}
