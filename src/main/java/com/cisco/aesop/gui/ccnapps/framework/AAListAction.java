package com.cisco.aesop.gui.ccnapps.framework;

/**
 * Returns a list of all auto attendants.
 */
public class AAListAction extends GenericListAction
{
    /**
     * 1 is the same privilege value AddAAAction assigns to new auto attendants.
     */
    protected int getPrivilegeType( )
    {
        // auto attendant privilege type
        return 1;
    }
}
