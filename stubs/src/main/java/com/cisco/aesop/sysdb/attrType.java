// Stands in for the sysdb client library's attribute types.
package com.cisco.aesop.sysdb;

public enum attrType { STR, INT32, INT64, FLOAT64, COUNT, BIN, IPV4ADDR }
