package com.cisco.aesop.llama;

import com.cisco.aesop.llama.constantLicense.LlamaConstantLicense;
import com.cisco.aesop.llama.cslLicense.staticLicense.LlamaCslStaticLicense;
import com.cisco.aesop.llama.derivedLicense.LlamaDerivedLicense;

// LlamaReature define the specific instantiation
// of a logical feature
public class LlamaFeature {

    //***
    // instance variables
    // multiple is allocating in chunks of this size
    int multiple = 2;

    // the feature string defined by the above constants in
    // the feature manager
    private String featureString = null;

    // the feature index is used to define the unique
    // instantiation of each feature
    private int featureNumber = -1;

    // the license for this feature
    private LlamaLicense license = null;

    //***
    // constuctors
    LlamaFeature(String featureString, int featureNumber, int multiple) throws LlamaException {
        // store the basic stuff away
        this.featureString = featureString;
        this.featureNumber = featureNumber;

        // The feature number picks the license type. Any number outside 0 to 4 leaves license
        // null, and getLicense then throws NO_LICENSE_ERROR.
        switch (featureNumber) {
        case 0: // Port Feature
        case 1: // IVR Port
        case 3: // Mailbox
        case 4: // TCV User
            // Create the license; CSL-enabled systems use the CSL static license
            if (LlamaUtilities.getCslEnabled()) {
                license = new LlamaCslStaticLicense(this.featureString, multiple);
            } else {
                license = new LlamaConstantLicense(this.featureString, multiple);
            }
            break;
        // Unlike the other features, the VM port license ignores the CSL setting.
        case 2: // VM Port uses a derived license
            license = new LlamaDerivedLicense(this.featureString, multiple);
            break;
        default:
            break;
        }
    }

    //***
    // instance methods

    // get the license from the featuree
    public LlamaLicense getLicense() throws LlamaException {
        // Throw an exception if the license is null
        if (license == null) {
            throw new LlamaException(LlamaException.NO_LICENSE_ERROR,
                    LlamaException.Text[LlamaException.NO_LICENSE_ERROR]);
        }

        return license;
    }

    // get the feature number for this element

    int getFeatureNumber() {
        return featureNumber;
    }
}
