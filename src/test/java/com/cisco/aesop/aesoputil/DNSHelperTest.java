package com.cisco.aesop.aesoputil;

import static org.junit.Assert.*;

import org.junit.Test;

public class DNSHelperTest {

    @Test
    public void addressesPassAndBadNamesAreRefused() throws Exception {
        DNSHelper.DnsEnabled("10.1.2.3");
        assertFalse(DNSHelper.isValidIp("10.1.2.256"));
        String[] bad = {"10.1.2.256", "-host.example.com", "a b", ""};
        for (int i = 0; i < bad.length; i++) {
            try {
                DNSHelper.DnsEnabled(bad[i]);
                fail(bad[i]);
            } catch (MalformedHostNameException e) {
            }
        }
    }
}
