// Stand-in for encryptor4j's AESKeyFactory (not served by any registry): an AES key derived from a
// password with PBKDF2 (javax.crypto).
package org.encryptor4j.factory;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESKeyFactory {

    private static final byte[] SALT = "org.encryptor4j.AESKeyFactory".getBytes();
    private int iterationCount = 65536;

    public void setIterationCount(int iterationCount) {
        this.iterationCount = iterationCount;
    }

    public Key keyFromPassword(char[] password) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] key = factory.generateSecret(new PBEKeySpec(password, SALT, iterationCount, 256)).getEncoded();
            return new SecretKeySpec(key, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
