package com.cisco.aesop.util;

/**
 * A shell command line run on the host.
 */
public class LinuxCmd {
}
