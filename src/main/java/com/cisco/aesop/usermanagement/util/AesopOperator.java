package com.cisco.aesop.usermanagement.util;

/**
 * How the parts of a query combine.
 */
public enum AesopOperator { AND, OR }
