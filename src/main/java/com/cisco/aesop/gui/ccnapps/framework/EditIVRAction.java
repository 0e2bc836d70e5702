package com.cisco.aesop.gui.ccnapps.framework;

/**
 * Edits an existing IVR application.
 */
public class EditIVRAction extends GenericEditAction
{
    // no overrides required at this time
}
