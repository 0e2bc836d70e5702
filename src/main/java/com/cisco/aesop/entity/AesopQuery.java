/*
 * Describes one search over an entity type, either as a leaf that holds an attribute, a value, an
 * optional owner and a search type, or as a composite that holds subqueries joined by one
 * operator. A leaf keeps the default operator and a null subquery array. A composite keeps a null
 * attribute, value and owner and the default search type. A reader can therefore tell the two
 * forms apart by whether getQueries returns null.
 */
package com.cisco.aesop.entity;

/**
 *
 * An encapsulation of a query. Can be a leaf query with
 * a single attribute-value pair or more complex recursive queries.
 */

public class AesopQuery
{
    /*
     * constructor for a single attribute-value pair
     */
    public AesopQuery(int eType, String attr, String value)
    {
        entityType = eType;
        attribute = attr;
        this.value = value;
        // Leaf constructors without an explicit search type use 3, the same value as the field
        // default.
        searchType = 3;
    }

    /*
     * constructor that specifies the search type
     */
    public AesopQuery(int eType, String attr, String value, int SearchType)
    {
        entityType = eType;
        attribute = attr;
        this.value = value;
        searchType = SearchType;
    }


    /*
     * constructor that specifies the owner
     */
    public AesopQuery(int eType, String attr, String value, String node)
    {
        entityType = eType;
        attribute = attr;
        this.value = value;
        owner = node;
        searchType = 3;
    }


    /*
     * constructor that specifies the owner and the search type
     */
    public AesopQuery(int eType, String attr, String value, String node, int SearchType)
    {
        entityType = eType;
        attribute = attr;
        this.value = value;
        owner = node;
        searchType = SearchType;
    }

    public AesopQuery(AesopQuery[] queries, AesopQueryOperator op, int entityType)
    {
        // The operator is read once as an int here; the wrapper object itself is not stored.
        int operator = op.getOp();
        if (operator == AesopQueryOperator.AND || operator == AesopQueryOperator.OR)
        {
            // AND and OR need at least two subqueries; a single one throws before any field is
            // set.
            if (queries.length < 2)
            {
                throw new IllegalArgumentException
                            ("Need at lease 2 queries for AND or OR operators");
            }
        }
        else if (operator == AesopQueryOperator.NOT)
        {
            // NOT must wrap exactly one subquery; for example, an array of two throws.
            if (queries.length != 1)
            {
                throw new IllegalArgumentException("Can only have one expression with NOT");
            }
        }
        else
        {
            // Reached only for operator values outside AND, OR and NOT.
            throw new IllegalArgumentException("Invalid operator");
        }
        // The array is stored by reference, so later changes the caller makes to its elements show
        // through getQueries.
        this.queries = queries;
        this.op = operator;
        this.entityType = entityType;
    }

    public int getEntityType()
    {
        return entityType;
    }

    public String getAttribute()
    {
        return attribute;
    }

    public String getValue()
    {
        return value;
    }

    public AesopQuery[] getQueries()
    {
        return queries;
    }

    public int getOperator()
    {
        return op;
    }

    public String getOwner()
    {
        return owner;
    }

    public int getSearchType()
    {
        return searchType;
    }
    /**
     * This default AND is what a leaf query reports from getOperator, even though it has no
     * subqueries.
     */
    private int op = AesopQueryOperator.AND;
    private AesopQuery[] queries = null;
    private String attribute = null;
    private String value = null;
    private int entityType = 0;
    private String owner = null;
    private int searchType = 3;
}
