package com.cisco.aesop.llama.sysdbProvider;

import com.cisco.aesop.llama.LlamaException;

/**
 * Initializes/registers provider methods for all sysdb objects
 * associated with Llama.
 */
public class LlamaSysdbNodeInit {

    /**
     * Creates all sysdb producer nodes associated with Llama.  Registers/creates object
     * for each node.
     *
     * @throws LlamaException on errors
     */
    public static void launchSysdbProviders() throws LlamaException {

        // register sysdb nodes necessary for license manager operation
        new LlamaLicenseActivate();
        // Each constructor registers its node as a side effect, and the objects are not kept. A
        // LlamaException from any one of them stops the sequence, so the nodes after it are not
        // created.
        new LlamaLicenseInstall();
        new LlamaLicenseQuery();

        new LlamaIvrPortAllocate();
        new LlamaIvrPortDeallocate();
        new LlamaIvrPortQuery();
        new LlamaVmPortAllocate();
        new LlamaVmPortDeallocate();
        new LlamaVmPortQuery();
        new LlamaVmMbxAllocate();
        new LlamaVmMbxDeallocate();
        new LlamaVmMbxQuery();
        new LlamaPortQuery();
        new LlamaLanguageInstall();
        new LlamaHistoricalReportingQuery();
        new LlamaVmCapacityQuery();
        new LlamaTcvUserAllocate();
        new LlamaTcvUserDeallocate();
        new LlamaTcvUserQuery();
    }
}
