package com.cisco.aesop.llama.constantLicense;

import com.cisco.aesop.llama.LlamaException;
import com.cisco.aesop.llama.LlamaLicense;
import com.cisco.aesop.llama.LlamaTrace;

/**
 * A <code>LlamaLicense</code> that assumes the application already acquired a constant
 * sized license for the feature.  Does not support run-time activation or discovery.
 */
public class LlamaConstantLicense extends LlamaLicense
{
    private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LLIC);

    /**
     * Create a new constant sized license.
     */
    public LlamaConstantLicense(String llamaFeatureString, int llamaFeatureVersion)
    {
        super(llamaFeatureString, llamaFeatureVersion);

        // These four features take their total count from the platform count and get status 0. The
        // feature string must not be null, since equals is called on it.
        if ((llamaFeatureString.equals("VMIVR-PORT"))    ||
            (llamaFeatureString.equals("VMIVR-VM-SESS")) ||
            (llamaFeatureString.equals("TCV-USER"))      ||
            (llamaFeatureString.equals("VMIVR-VM-MBX"))) {
            setTotalCount(getPlatformCount());
            setStatus(0);
        }
        else if (llamaFeatureString.equals("VMIVR-IVR-SESS")) {
            // VMIVR-IVR-SESS always starts with a total count of 0 and status 1.
            setTotalCount(0);
            setStatus(1);
        }
        else {
            // Any other feature only traces an error. Total count and status stay as the
            // superclass constructor left them.
            llamaTrace.error(getString() + ": Not implemented for feature " + llamaFeatureString);
        }
                                                                                     
    }


    /**
     * Discover legacy licenses.  Does nothing on this platform.
     */
    public void discoverLicense(LlamaLicense llamaLegacyLicense) throws LlamaException
    {
    }


    /**
     * Run-time activation is not supported on this platform; always throws.
     *
     * @param count       Number of licensed features requested.
     * @param eulaAccepted  EULA has been accepted.
     * @throws LlamaException Always, with code 9.
     */
    public void activateCount(int count, boolean eulaAccepted) throws LlamaException
    {        
        throw new LlamaException(9,
                                 "License activation is not supported on this platform");
    }


     /**
     * Return type of implementation class.
     * @return Name of implementation class.
     */
    public String getString()
    {
        return "LlamaConstantLicense";
    }

}
