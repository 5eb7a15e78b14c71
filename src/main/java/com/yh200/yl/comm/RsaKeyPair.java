package com.yh200.yl.comm;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

/**
 * The phone's RSA key pair. The public key goes to the reader with every card read (tag 7) and
 * the reader returns the tracks encrypted with it; CommandHandler decrypts them with the private
 * key in 128-byte blocks, hence the 1024-bit modulus.
 */
public class RsaKeyPair {
    private static final int KEY_SIZE = 1024;

    private KeyPair keyPair;

    public void generateKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(KEY_SIZE);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("RSA is not available", e);
        }
    }

    public PrivateKey getPrivateKey() {
        return keyPair.getPrivate();
    }

    /** The public key in X.509 SubjectPublicKeyInfo (DER) form. */
    public byte[] getEncodedPublicKey() {
        return keyPair.getPublic().getEncoded();
    }
}
