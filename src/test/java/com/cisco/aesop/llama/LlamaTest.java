/*
 * Checks the licence manager against an empty temporary licence store. With nothing activated,
 * mailboxes and ports are refused, and activations fail with fixed error codes. start() sets
 * LICENSE_STORE_PATH first and then launches the sysdb providers and the feature manager. Tests
 * read status through sysdb paths under /sw/apps/limitsManager and call Llama and feature statics.
 */
package com.cisco.aesop.llama;

import static org.junit.Assert.*;

import com.cisco.aesop.llama.sysdbProvider.LlamaSysdbNodeInit;
import java.io.File;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;

public class LlamaTest {
    @BeforeClass
    public static void start() throws Exception {
        LlamaUtilities.LICENSE_STORE_PATH = Files.createTempDirectory("lic").toString();
        LlamaSysdbNodeInit.launchSysdbProviders();
        LlamaFeatureManager.setInstance();
    }

    @Test
    public void refusedLicenceLeavesNoMailboxesOrPorts() throws Exception {
        LlamaSysdbUser sysdb = new LlamaSysdbUser("test");
        sysdb.setPath("/sw/apps/limitsManager/vmMbx/query/licenseStatus");
        // With the store empty, the status reads as no licence and the maximum mailbox count as 0.
        assertEquals(LlamaLicenseStatus.LICENSE_STATUS_NO_LICENSE, sysdb.getInt());
        sysdb.setPath("/sw/apps/limitsManager/vmMbx/query/maxCount");
        assertEquals(0, sysdb.getInt());
        assertFalse(Llama.vmMbxAllocate("test"));
        assertEquals(0, Llama.getMaxVmPortCount());
        assertFalse(Llama.isVmEnabled());
    }

    @Test
    public void activationNeedsEulaAndIsThenRefused() throws Exception {
        try {
            // With the third argument false the call fails with code 18, and with it true the call
            // fails with 16; neither call writes a count file.
            Llama.activateLicense("VMIVR-VM-MBX", 10, false);
            fail();
        } catch (LlamaException e) {
            assertEquals(18, e.getErrCode());
        }
        try {
            Llama.activateLicense("VMIVR-VM-MBX", 10, true);
            fail();
        } catch (LlamaException e) {
            assertEquals(16, e.getErrCode());
        }
        assertFalse(new File(LlamaUtilities.LICENSE_STORE_PATH, "VMIVR-VM-MBX.count").exists());
    }

    @Test
    public void countsOverThePlatformOrOffTheMultipleAreRejected() throws Exception {
        LlamaLicense ports = LlamaFeatureManager.getFeature("VMIVR-PORT").getLicense();
        try {
            // Two over the platform count is refused with code 14, and a count of 3 with code 15.
            ports.activateCount(ports.getPlatformCount() + 2, true);
            fail();
        } catch (LlamaException e) {
            assertEquals(14, e.getErrCode());
        }
        try {
            ports.activateCount(3, true);
            fail();
        } catch (LlamaException e) {
            assertEquals(15, e.getErrCode());
        }
    }

    @Test
    public void zeroCountIsSavedAndDisablesTheLicenceAtReload() throws Exception {
        // A count of 0 is accepted and stored. A static licence built for the same feature with 2
        // then reports status 2.
        Llama.activateLicense("VMIVR-IVR-SESS", 0, false);
        assertEquals(0, LlamaUtilities.getActivationCount("VMIVR-IVR-SESS"));
        assertEquals(2, new com.cisco.aesop.llama.cslLicense.staticLicense.LlamaCslStaticLicense("VMIVR-IVR-SESS", 2).getStatus());
    }
}
