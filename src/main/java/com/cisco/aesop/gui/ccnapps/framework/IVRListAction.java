/*
 * Lists IVR applications by supplying privilege type 2.
 */
package com.cisco.aesop.gui.ccnapps.framework;

public class IVRListAction extends GenericListAction {

    @Override
    protected int getPrivilegeType() {
        return 2;
    }
}
