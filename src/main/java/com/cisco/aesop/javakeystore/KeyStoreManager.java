package com.cisco.aesop.javakeystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * The appliance's key store of certificates and keys, each under a label: the PKCS12 file
 * <code>keystore.p12</code> in the data folder (system property <code>aesop.data</code>), with the
 * password of the system property <code>aesop.keystore.password</code>. The default label is the
 * one the system property <code>aesop.keystore.default</code> names.
 */
public class KeyStoreManager {

    private KeyStore ks;

    private KeyStoreManager() throws Exception {
        ks = KeyStore.getInstance("PKCS12");
        File f = new File(System.getProperty("aesop.data", "data"), "keystore.p12");
        InputStream in = f.exists() ? new FileInputStream(f) : null;
        try {
            ks.load(in, System.getProperty("aesop.keystore.password", "").toCharArray());
        } finally {
            if (in != null)
                in.close();
        }
    }

    /** Reads the key store afresh, so labels added since are seen. */
    public static KeyStoreManager getInstance() throws Exception {
        return new KeyStoreManager();
    }

    public String getDefaultLabel() throws Exception {
        String label = System.getProperty("aesop.keystore.default");
        return label != null && ks.isKeyEntry(label) ? label : null;
    }

    public boolean isKeyEntry(String label) throws Exception {
        return ks.isKeyEntry(label);
    }
}
