/*
 * Turns the platform module type and memory size from sysdb /hw/platform into SNMP system-group
 * values: a description string, an object identifier string and a services number. update reads
 * both values lazily and caches them in public fields. The description and OID getters call update
 * first, while getSysServices does not. If the type never loads, moduleType stays null and both
 * string getters return an empty string.
 */
package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.SysdbUtil;

//
// Agent CUESystemGroup mib management
//
public class CUESystemGroup implements CUESystemGroupMBean {
    
    private static final String platformDir = "/hw/platform";

    public String moduleType = null;
    public int memorySize = 0;

    /**
     * A threshold of 262144 in memorysize units. An NM module at or below it gets the NM-CUE
     * values, and one above it gets the NM-CUE-EC values.
     */
    private static final int Meg_256 = 256 * 1024;
    
    // Constructor
    public CUESystemGroup() {
    }

    /**
     * Each field is fetched only while it is still unset, so a null type or a memorysize of 0 is
     * read again on later calls. Both reads share one try block, so if the type read throws,
     * memorysize is not attempted in that call and the error is dropped.
     */
    public void update(){
        try {
            if (moduleType == null) {
                moduleType = SysdbUtil.getString(platformDir, "module", "type");
            }
            if (memorySize == 0) {
                memorySize = 
                    SysdbUtil.getInt(platformDir, "module", "memorysize");
            }
        } catch (Exception e) {
            // ignore; fields stay unset
        }
    }
    
    //
    // getSysDescr
    //
    public synchronized String
    getSysDescr() {
        update();

        if( moduleType == null ){
            return "";
        }

        // Example: type NM with memorySize 262144 gives the NM-CUE text, and 524288 gives the
        // NM-CUE-EC text. An unrecognised type is returned unchanged.
        if (moduleType.equals("NM") && (memorySize <= Meg_256)) {
            return "Cisco Unity Express (NM-CUE)";
        } else if (moduleType.equals("NM") && (memorySize > Meg_256 )) {
            return "Cisco Unity Express with enhanced capacity (NM-CUE-EC)";
        } else if (moduleType.equals("BRYCE")) {
            return "Cisco Unity Express Enhanced (NME-CUE)";
        } else if (moduleType.equals("AIM")) {
            return "Cisco Unity Express (AIM-CUE)";
        } else if (moduleType.equals("AIM2")) {
            return "Cisco Unity Express (AIM2-CUE)";
        } else if (moduleType.equals("FREDDO")) {
            return "Unified Communication 500 Series (UC500)";
        } else if (moduleType.equals("ISM")) {
            return "Internal Service Module, running Cisco Unity Express (ISM-CUE)";
        } else if (moduleType.equals("SM")) {
            return "Service Module, running Cisco Unity Express (SM-CUE)";
        } else {
            return moduleType;
        }
    }

    //
    // getSysObjectID
    //
    public synchronized String
    getSysObjectID(){
        update();

        if( moduleType == null ){
            return "";
        }

        // Uses the same type checks as getSysDescr, but an unrecognised type yields an empty
        // string instead of the raw type.
        if (moduleType.equals("NM") && (memorySize <= Meg_256)) {
            return ".1.3.6.1.4.1.9.1.622";
        } else if (moduleType.equals("NM") && (memorySize > Meg_256 )) {
            return ".1.3.6.1.4.1.9.1.711";
        } else if (moduleType.equals("BRYCE")) {
            return ".1.3.6.1.4.1.9.1.866";
        } else if (moduleType.equals("AIM")) {
            return ".1.3.6.1.4.1.9.1.623";
        } else if (moduleType.equals("AIM2")) {
            return ".1.3.6.1.4.1.9.1.867";
        } else if (moduleType.equals("FREDDO")) {
            return ".1.3.6.1.4.1.9.1.868";
        } else if (moduleType.equals("ISM")) {
            return ".1.3.6.1.4.1.9.1.1149";
        } else if (moduleType.equals("SM")) {
            return ".1.3.6.1.4.1.9.1.1150";
        } else {
            return "";
        }
    }

    //
    // getSysServices
    //
    public synchronized int
    getSysServices(){
        // Every branch returns this value, so the result depends neither on the module type nor on
        // update having run.
        final int ISO_STACK_SERVICE = 76;

        if( moduleType == null ){
            return ISO_STACK_SERVICE;
        }

        if (moduleType.equals("NM")) {
            return ISO_STACK_SERVICE;
        } else if (moduleType.equals("AIM")) {
            return ISO_STACK_SERVICE;
        } else {
            return ISO_STACK_SERVICE;
        }
    }
}
