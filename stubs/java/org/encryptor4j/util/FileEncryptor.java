// Stand-in for encryptor4j's FileEncryptor (not served by any registry): AES/CBC file encryption with a
// random IV written ahead of the cipher text; a wrong key fails to decrypt.
package org.encryptor4j.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class FileEncryptor {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private final Key key;

    public FileEncryptor(Key key) {
        this.key = key;
    }

    public void encrypt(File src, File dest) throws GeneralSecurityException, IOException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            out.write(iv);
            out.write(cipher.doFinal(readAll(in)));
        }
    }

    public void decrypt(File src, File dest) throws GeneralSecurityException, IOException {
        byte[] data;
        try (InputStream in = new FileInputStream(src)) {
            data = readAll(in);
        }
        if (data.length < 16) {
            throw new GeneralSecurityException("not an encrypted file");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
        byte[] plain = cipher.doFinal(data, 16, data.length - 16);
        try (OutputStream out = new FileOutputStream(dest)) {
            out.write(plain);
        }
    }

    /**
     * Reads the whole file into memory before it goes through the cipher, whereas encryptor4j's
     * FileEncryptor streams the file through the cipher in buffered chunks.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
