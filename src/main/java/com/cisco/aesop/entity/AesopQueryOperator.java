/*
 * Checks an operator code when it is built: only 1 (AND), 2 (OR) and 3 (NOT) are accepted, and any
 * other value throws with INVALID_OPERATOR.
 */
package com.cisco.aesop.entity;

/**
 * Operator combining queries: AND, OR or NOT.
 */
public class AesopQueryOperator implements AesopError
{
    public AesopQueryOperator (int op) throws AesopUnsupportedOpException
    {
        if (op < AND || op > NOT)
        {
            throw new AesopUnsupportedOpException (INVALID_OPERATOR);
        }
        this.op = op;
    }
    public int getOp()
    {
        return op;
    }

    public static final int AND = 1;
    public static final int OR = 2;
    public static final int NOT = 3;
    public int op = 0;
}
