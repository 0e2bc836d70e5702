package com.cisco.aesop.gui.ccnapps.framework;

/**
 * Edits an existing auto attendant.
 */
public class EditAAAction extends GenericEditAction
{
    // no overrides required at this time
}
