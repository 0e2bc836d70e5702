package com.cisco.aesop.llama;

import com.cisco.aesop.llama.sysdbProvider.LlamaSysdbNodeInit;
import com.cisco.aesop.startup.StartupSync;
import com.cisco.csl.license.licenseStore.LicenseStore;

import java.io.PrintWriter;
import java.io.StringWriter;

//	Abstraction: 	Llama services main thread class.
//


public class LlamaMainThread {

    private static final LlamaTrace  llamaTrace = new LlamaTrace(LlamaTrace.T_LLMT);
    private static final StartupSync startup = new StartupSync("llama");

    //	Constructor - once spawned, it runs forever.
    public LlamaMainThread() {

	String  f = new String("LlamaMainThread: "); // name of this function, for tracing
	Class   c1, c2; // used only to test class existence

        llamaTrace.debug(f+"Execution started");

        //	Initialize the license store, if not the test version.

	try {
	    c1 = Class.forName("com.cisco.aesop.llama.xmltest.LlamaControlInitializeLicenseStoreHandler");
	} catch (ClassNotFoundException e) {
	    c1 = null;
	    llamaTrace.debug(f+"License store xml-test class not found");
	}

	try {
	    c2 = Class.forName("com.cisco.csl.license.licenseStore.LicenseStore");
	} catch (ClassNotFoundException e) {
	    c2 = null;
	    llamaTrace.debug(f+"License store test class not found");
	}

	// The store is started only when the xml-test handler class is absent and the real
	// LicenseStore class can be loaded.
	if(c1 == null && c2 != null) {
	    try {
		LicenseStore.setInstance("default");
	    } catch (Exception e) {
		llamaTrace.error(f+"Starting the license store failed", e);
	    }
	}

        //	Wait for basic app services startup to complete.

	try {
	    // An interrupted wait is only logged, and startup goes on to launch the providers without
	    // the config having been signalled ready.
	    startup.waitfor(StartupSync.APP_SERV2_CONF_READY);
	} catch (InterruptedException e) {
	    llamaTrace.error(f+"Wait for serv conf done interrupted", e);
	}

        //	Create sysdb providers once the config is ready.

	llamaTrace.debug(f+"Launching sysdb providers");
	try {
	    LlamaSysdbNodeInit.launchSysdbProviders();
	} catch (Exception e) {
	    llamaTrace.error(f+"Launching sysdb providers failed", e);
	}

	//	Instantiate the feature manager

	LlamaFeatureManager.setInstance();
	// setInstance must run first so getInstance has an instance to return.
	LlamaFeatureManager f1 = LlamaFeatureManager.getInstance();

        //	Initialize the IVR enablement as early in the startup
        //	sequence as possible.

	try {
	    f1.setIvrEnablement();
	} catch (LlamaException e) {
	    llamaTrace.error(f+"Setting IVR enablement failed", e);
	}

        //	If IVR is enabled, tell Llama the default max port count.

        try {
            // Checked after setIvrEnablement above has run, whether or not that call failed.
            if(Llama.isIvrEnabled()) {
                LlamaUtilities.setMaxIvrPortCount(Llama.getMaxIvrPortCount());
            }
        } catch (LlamaException e) {
            llamaTrace.error(f+"Setting IVR max ports failed", e);
	}

        //	Wait for full app services startup to complete.

	try {
	    startup.waitfor(StartupSync.APP_ONLINE_READY);
	} catch (InterruptedException e) {
	    llamaTrace.error(f+"Wait for online ready interrupted", e);
	}

	//	Show the voicemail license state; log the output on failure.

	StringWriter s1 = new StringWriter();

	// Output goes to a buffer and is logged only when the show call reports failure; on success it
	// is dropped.
	if(Llama.showVoicemail(new PrintWriter(s1)) == false) {
	    String s = s1.getBuffer().toString();
	    llamaTrace.error(s);
	}

	//	Show the IVR license state; log the output on failure.

	StringWriter s2 = new StringWriter();

	if(Llama.showIvr(new PrintWriter(s2)) == false) {
	    String s = s2.getBuffer().toString();
	    llamaTrace.error(s);
	}

        //	Signal loading complete.

	llamaTrace.debug(f+"Startup arrived online");
	// Online is signalled only after both license displays, even if earlier steps logged failures.
	startup.arrived(StartupSync.APP_ONLINE);

        //	Sleep forever.

	while(true) {
	    try {
		// 1000*1000*1000 ms is 1,000,000,000 ms, about 11.6 days, which fits in an int; interrupts
		// are ignored, so the constructor never returns.
		Thread.sleep(1000*1000*1000);
	    } catch (InterruptedException e) {
            }
	}

    }

}
