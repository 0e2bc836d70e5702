/*
 * Carries system facts (uptime, chassis type and serial, module type and serial, and memory size)
 * as a JAXB root element that resources marshal to XML through BaseResource. Every field is a
 * boxed type that stays null until set. JAXB omits null properties by default, so a partly filled
 * object yields XML with only the known values.
 */
package com.cisco.aesop.rest.model.sysinfo;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The fields are private, so JAXB maps each public getter/setter pair as a property, and renaming
 * an accessor changes the XML element name. The type itself is declared in the sysinfo namespace.
 */
@XmlRootElement
@XmlType(namespace = "http://sysinfo.model.rest.aesop.cisco.com")
public class SystemInfo extends ManagedBaseElement {
   
    /**
     * The up time of the system
     */
    private Long upTime;
    
    /**
     * The chasis type
     */
    private String chasisType;
    
    /**
     * The chasis serial number
     */
    private String chasisSerial;
    
    /**
     * The Aesop platform module type 
     */
    private String moduleType;
    
    /**
     * The Aesop platform module serial number
     */
    private String moduleSerial;
    
    /**
     * The memory size of the system
     */
    private Integer memorySize;

    public Long getUpTime() {
        return upTime;
    }

    public void setUpTime(Long upTime) {
        this.upTime = upTime;
    }

    public String getChasisType() {
        return chasisType;
    }

    public void setChasisType(String chasisType) {
        this.chasisType = chasisType;
    }

    public String getChasisSerial() {
        return chasisSerial;
    }

    public void setChasisSerial(String chasisSerial) {
        this.chasisSerial = chasisSerial;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getModuleSerial() {
        return moduleSerial;
    }

    public void setModuleSerial(String moduleSerial) {
        this.moduleSerial = moduleSerial;
    }

    public Integer getMemorySize() {
        return memorySize;
    }

    public void setMemorySize(Integer memorySize) {
        this.memorySize = memorySize;
    }
}
