/*
 * Holds the names and widths used to address the limits manager's data in sysdb: a top directory,
 * a subdirectory per resource, node names for each operation and attribute names. Joined with the
 * separator, they form paths in the /dir/.../node/attr shape that LlamaSysdbUser.setPath parses.
 * Each attribute name is paired with an integer *_LEN constant.
 */
package com.cisco.aesop.llama;

// 	Abstraction:	Llama sysdb schema class

public class LlamaSysdbSchema {
    /**
     * LlamaSysdbUser.setPath compares this with the first character of a path and wraps it in a
     * regex character class to split on, so it has to be exactly one character.
     */
    public static final String SYSDB_SEPARATOR = "/";
    /**
     * This is an absolute path. With a subdirectory, node and attribute added, it gives
     * /sw/apps/limitsManager/license/query/licenseStatus, which setPath splits into dir
     * /sw/apps/limitsManager/license, node query and attr licenseStatus.
     */
    public static final String LLAMA_TOP_DIR = "/sw/apps/limitsManager";
    public static final String LLAMA_LICENSE_SUBDIR = "license";
    public static final String LLAMA_IVRPORT_SUBDIR = "ivrPort";
    public static final String LLAMA_VMPORT_SUBDIR = "vmPort";
    public static final String LLAMA_VMMBX_SUBDIR = "vmMbx";
    public static final String LLAMA_PORT_SUBDIR = "port";
    public static final String LLAMA_LANGUAGE_SUBDIR = "language";
    public static final String LLAMA_HISTREP_SUBDIR = "historicalReporting";
    public static final String LLAMA_VMCAP_SUBDIR = "vmCapacity";
    public static final String LLAMA_TCVUSER_SUBDIR = "tcvUser";

    /**
     * Node names repeat across subdirectories, so several constants share one string, such as
     * query under license, ivrPort, port, vmPort and others; only the subdirectory in the path
     * tells them apart.
     */
    public static final String LLAMA_LICENSE_ACTIVATE_NODE = "activate";
    public static final String LLAMA_LICENSE_INSTALL_NODE = "install";
    public static final String LLAMA_LICENSE_UPDATE_NODE = "update";
    public static final String LLAMA_LICENSE_QUERY_NODE = "query";
    public static final String LLAMA_IVRPORT_ALLOCATE_NODE = "allocate";
    public static final String LLAMA_IVRPORT_DEALLOCATE_NODE = "deallocate";
    public static final String LLAMA_IVRPORT_QUERY_NODE = "query";
    public static final String LLAMA_PORT_QUERY_NODE = "query";
    public static final String LLAMA_VMPORT_ALLOCATE_NODE = "allocate";
    public static final String LLAMA_VMPORT_DEALLOCATE_NODE = "deallocate";
    public static final String LLAMA_VMPORT_QUERY_NODE = "query";
    public static final String LLAMA_VMMBX_ALLOCATE_NODE = "allocate";
    public static final String LLAMA_VMMBX_DEALLOCATE_NODE = "deallocate";
    public static final String LLAMA_VMMBX_QUERY_NODE = "query";
    public static final String LLAMA_TCVUSER_ALLOCATE_NODE = "allocate";
    public static final String LLAMA_TCVUSER_DEALLOCATE_NODE = "deallocate";
    public static final String LLAMA_TCVUSER_QUERY_NODE = "query";

    public static final String LLAMA_LANGUAGE_INSTALL_NODE = "install";
    public static final String LLAMA_HISTREP_QUERY_NODE = "query";
    public static final String LLAMA_VMCAP_QUERY_NODE = "query";

    /**
     * Each attribute name is followed by its *_LEN constant: feature, result and requestor get 64,
     * info gets 128 and every other attribute gets 4.
     */
    public static final String LLAMA_FEATURE_ATTR = "feature";
    public static final int LLAMA_FEATURE_LEN = 64;
    public static final String LLAMA_COUNT_ATTR = "count";
    public static final int LLAMA_COUNT_LEN = 4;
    public static final String LLAMA_MAXCOUNT_ATTR = "maxCount";
    public static final int LLAMA_MAXCOUNT_LEN = 4;
    public static final String LLAMA_CURRCOUNT_ATTR = "currCount";
    public static final int LLAMA_CURRCOUNT_LEN = 4;
    public static final String LLAMA_PLATCOUNT_ATTR = "platformCount";
    public static final int LLAMA_PLATCOUNT_LEN = 4;
    public static final String LLAMA_LICSTATUS_ATTR = "licenseStatus";
    public static final int LLAMA_LICSTATUS_LEN = 4;
    public static final String LLAMA_RESULT_ATTR = "result";
    public static final int LLAMA_RESULT_LEN = 64;
    public static final String LLAMA_INFO_ATTR = "info";
    public static final int LLAMA_INFO_LEN = 128;
    public static final String LLAMA_PRESENT_ATTR = "present";
    public static final int LLAMA_PRESENT_LEN = 4;
    public static final String LLAMA_ENABLED_ATTR = "enabled";
    public static final int LLAMA_ENABLED_LEN = 4;
    public static final String LLAMA_REQUESTOR_ATTR = "requestor";
    public static final int LLAMA_REQUESTOR_LEN = 64;
    public static final String LLAMA_REQCOUNT_ATTR = "reqCount";
    public static final int LLAMA_REQCOUNT_LEN = 4;
    public static final String LLAMA_STATUS_ATTR = "status";
    public static final int LLAMA_STATUS_LEN = 4;
    public static final String LLAMA_QUANTITY_ATTR = "quantity";
    public static final int LLAMA_QUANTITY_LEN = 4;
    public static final String LLAMA_ACCEPTED_ATTR = "accepted";
    public static final int LLAMA_ACCEPTED_LEN = 4;
    public static final String LLAMA_ISENABLED_ATTR = "isEnabled";
    public static final int LLAMA_ISENABLED_LEN = 4;
    public static final String LLAMA_HANDLE_ATTR = "handle";
    public static final int LLAMA_HANDLE_LEN = 4;
}
