package com.elvetia.lib.util;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.util.Enumeration;

import javax.crypto.Cipher;

/**
 * RSA with the private key of a PKCS#12 certificate (.pfx) shipped in the app's assets. The
 * matching public certificate decrypts on the server side.
 */
public final class RsaCrypto {
    private static final String CIPHER = "RSA/ECB/PKCS1Padding";
    /**
     * PKCS#1 v1.5 padding takes 11 bytes of every block.
     */
    private static final int PADDING_LENGTH = 11;

    private RsaCrypto() {
    }

    /**
     * Encrypts the UTF-8 bytes of data with the private key of assets/cerName (opened with
     * cerPassword), block by block, and returns the joined blocks in Base64 without line breaks.
     * Returns null when the certificate cannot be read or the encryption fails.
     */
    public static String encryptRsa(Context context, String cerName, String cerPassword, String data) {
        InputStream in = null;
        try {
            in = context.getAssets().open(cerName);
            PrivateKey privateKey = readPrivateKey(in, cerPassword);
            if (privateKey == null) {
                FOSAWLogger.logE("no private key in " + cerName);
                return null;
            }
            byte[] encrypted = encrypt(privateKey, data.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            FOSAWLogger.logE("encryptRsa failed: " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The first private key entry of the PKCS#12 store; the store password also opens the key.
     */
    private static PrivateKey readPrivateKey(InputStream in, String password) throws Exception {
        char[] pwd = password == null ? new char[0] : password.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(in, pwd);
        Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (keyStore.isKeyEntry(alias)) {
                Key key = keyStore.getKey(alias, pwd);
                if (key instanceof PrivateKey) {
                    return (PrivateKey) key;
                }
            }
        }
        return null;
    }

    /**
     * RSA takes at most (key size in bytes - 11) bytes at a time, so longer input is cut into
     * blocks and each block's output, one key size long, is appended in order.
     */
    private static byte[] encrypt(PrivateKey key, byte[] plain) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        int blockSize = ((RSAKey) key).getModulus().bitLength() / 8 - PADDING_LENGTH;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < plain.length; offset += blockSize) {
            int length = Math.min(blockSize, plain.length - offset);
            out.write(cipher.doFinal(plain, offset, length));
        }
        return out.toByteArray();
    }
}
