/*
 * Protects picture files and their keys with AES in two ways. Picture contents go through the
 * encryptor4j FileEncryptor with a key derived from a password string, written beside the source
 * with a ".encrypted" suffix that decryption strips again. Each picture key is itself encrypted
 * under the user's key with raw AES-CBC and PKCS7 padding from the Spongy Castle classes, then
 * stored as Base64. decryptPictureKey must therefore get the same user key that encryptPictureKey
 * used. Most failures are only logged and show up as empty strings, null, or files that may not
 * have been written.
 */
package studio.solsanor.wasteapp.utils;

import android.content.Context;

import com.parse.ParseUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.Arrays;

import org.encryptor4j.factory.AESKeyFactory;
import org.encryptor4j.util.FileEncryptor;
import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

import timber.log.Timber;

public final class CryptoUtils {

    private static final String TAG = "CryptoUtils";
    /**
     * Key length in bytes for AES-256. Both raw-cipher methods force the user key to this size,
     * and generatePictureKey passes it to RandomString.
     */
    private static final int kCCKeySizeAES256 = 32;
    /**
     * Iteration count for the password-based key derivation; encryptFile and decryptFile must use
     * the same value or they derive different keys.
     */
    private static final int ITERATION_COUNT = 100;

    static {
        // Puts the Bouncy Castle provider first in the JCE provider order, once, when the class
        // loads.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    private CryptoUtils() {

    }


    public static File encryptFile(File toEncrypt, String pictureKey) {

        // The output path is the input path plus ".encrypted", so /x/a.jpg becomes
        // /x/a.jpg.encrypted.
        File encFile = new File(toEncrypt.getPath() + ".encrypted");
        AESKeyFactory aesKeyFactory = new AESKeyFactory();
        aesKeyFactory.setIterationCount(ITERATION_COUNT);
        FileEncryptor fileEncryptor =
                new FileEncryptor(aesKeyFactory.keyFromPassword(pictureKey.toCharArray()));

        // Errors are only logged, so the returned File may be missing or partly written.
        try {
            fileEncryptor.encrypt(toEncrypt, encFile);
        } catch (GeneralSecurityException e) {
            Timber.e(e, "onPictureTaken:");
        } catch (IOException e) {
            Timber.e(e, "onPictureTaken: the source file doesn't exist.");
        }
        // The source is only scheduled for deletion when the JVM exits; it stays on disk until
        // then.
        toEncrypt.deleteOnExit();
        return encFile;
    }

    /**
     * Writes the given bytes unchanged into a new temp file in the app files directory with a
     * ".jpg.encrypted" suffix; userKey is not used here. Returns null if the file could not be
     * created.
     */
    public static File eFileFromUEByte(Context context, byte[] toEncrypt, String userKey) {
        File temp = null;
        FileOutputStream fos = null;
        try {
            temp = File.createTempFile("img", ".jpg.encrypted", context.getFilesDir());
            fos = new FileOutputStream(temp);
            fos.write(toEncrypt);
        }
        catch (FileNotFoundException e) {
            Timber.e(e, "decryptData: ");
        }
        catch (IOException e) {
            Timber.e(e, "decryptData: ");
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                    Timber.e(e, "decryptData: ");
                }
            }
        }
        return temp;
    }

    /**
     * @param data encrypted data
     * @param key  key to decrypt the data with
     * @return the decrypted data
     */
    private static byte[] decryptData(byte[] data, byte[] key) {
        byte[] output = null;
        Timber.d("decryptData:begin");
        // A null key returns the input as it is, while null data returns null.
        if (data == null) {
            Timber.i("decryptData: input is null");
            return null;
        }
        else if (key == null) {
            Timber.i("decryptData: key is null - not decrypting data");
            return data;
        }
        else {
            try {
                // Fits the key into exactly 32 bytes. A 10-byte key gets 22 zero bytes appended; a
                // 40-byte key keeps its first 32 bytes and then has byte 0 set to zero.
                // encryptData shapes keys the same way, which keeps the two sides matching.
                byte[] aesKey = Arrays.copyOf(key, kCCKeySizeAES256);
                if (key.length > kCCKeySizeAES256) {
                    aesKey[0] = 0;
                }
                AESEngine aesEngine = new AESEngine();
                BufferedBlockCipher cipher =
                        new PaddedBufferedBlockCipher(new CBCBlockCipher(aesEngine));
                // Uses a fresh 16-byte IV array, as encryptData does; decryption only works when
                // both sides use the same IV.
                cipher.init(false, new ParametersWithIV(new KeyParameter(aesKey), new byte[16]));
                // getOutputSize allows for the padded maximum, so the real total can be smaller.
                // For example, 32 cipher bytes may hold a 26-byte plaintext, which the trim below
                // handles.
                byte[] tmp = new byte[cipher.getOutputSize(data.length)];
                int bytesOutWritten = cipher.processBytes(data, 0, data.length, tmp, 0);
                int additionalBytesOutWritten = cipher.doFinal(tmp, bytesOutWritten);
                int totalOutputBytes = bytesOutWritten + additionalBytesOutWritten;
                // we may have an array with extra room if input had padding etc, figure out
                // the real length and use that
                if (totalOutputBytes == tmp.length) {
                    output = tmp;
                }
                else {
                    output = new byte[totalOutputBytes];
                    System.arraycopy(tmp, 0, output, 0, totalOutputBytes);
                }
            }
            catch (InvalidCipherTextException e) {
                Timber.e(e, "decryptDataToString");
            }
        }
        Timber.d("decryptData:comlete");
        return output;
    }

    public static String getUserKey() {
        // Reads the "usrkey" string field of the current Parse user.
        return ParseUser.getCurrentUser().getString("usrkey");
    }

    public static String generatePictureKey() {
        return new RandomString(kCCKeySizeAES256).nextString();
    }

    public static String decryptPictureKey(String userKey, String encKey) {
        String decKey = "";
        byte[] tmp = "".getBytes();
        try {
            // Base64-decodes the stored key, then decrypts it with the UTF-8 bytes of the user
            // key.
            tmp = CryptoUtils.decryptData(Base64.decode(encKey.getBytes("UTF-8")),
                    userKey.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            Timber.e(e, "onCreate: ");
        }
        // A wrong key or a corrupted cipher text gives no data, and the key stays empty.
        if (tmp != null) {
            decKey = new String(tmp);
        }
        return decKey;
    }

    /**
     * Copies the encrypted bytes to a temp file, decrypts it through decryptFile, then opens a
     * stream on the result. Returns null when the temp file cannot be created or the decrypted
     * file cannot be opened.
     */
    public static InputStream decryptData(Context context, byte[] data, String pictureKey) {
        InputStream res = null;
        File temp = null;
        FileOutputStream fos = null;
        try {
            temp = File.createTempFile("img", ".jpg.encrypted", context.getFilesDir());
            fos = new FileOutputStream(temp);
            fos.write(data);
        }
        catch (FileNotFoundException e) {
            Timber.e(e, "decryptData: ");
        }
        catch (IOException e) {
            Timber.e(e, "decryptData: ");
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                    Timber.e(e, "decryptData: ");
                }
            }
        }
        if (temp != null) {
            File encrypted = temp;
            // The decrypted file takes the same path without ".encrypted", so img123.jpg.encrypted
            // becomes img123.jpg. The encrypted copy is removed right after.
            temp = decryptFile(temp, pictureKey);
            encrypted.delete();
        }
        if (temp != null) {
            try {
                res = new FileInputStream(temp);
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                //delete the temp decrypted file; the open stream still reads it
                temp.delete();
            }
        }
        return res;
    }

    public static File decryptFile(File fileToDecrypt, String pictureKey) {
        // String.replace removes every ".encrypted" in the whole path, so
        // /d.encrypted/a.jpg.encrypted becomes /d/a.jpg.
        String nameOfOut = fileToDecrypt.getPath().replace(".encrypted", "");
        File fileDecrypted = new File(nameOfOut);
        AESKeyFactory aesKeyFactory = new AESKeyFactory();
        aesKeyFactory.setIterationCount(ITERATION_COUNT);
        FileEncryptor fileEncryptor =
                new FileEncryptor(aesKeyFactory.keyFromPassword(pictureKey.toCharArray()));
        try {
            fileEncryptor.decrypt(fileToDecrypt, fileDecrypted);
        } catch (GeneralSecurityException e) {
            Timber.e(e, "onPictureTaken:");
        } catch (IOException e) {
            Timber.e(e, "onPictureTaken: the encrypted file doesn't exist.");
        }
        // Returned even when decryption failed, in which case the file may not exist.
        return fileDecrypted;
    }

    /**
     * @param key   plaintext key to encrypt the picture
     * @param userKey the user's key
     * @return the key encrypted in Base64 format
     */
    public static String encryptPictureKey(String userKey, String key) {
        String encKey = "";
        byte[] tmp = "".getBytes();
        try {
            // Both strings are taken as UTF-8 bytes, and the cipher bytes become Base64 so they
            // can be stored as text. If encoding fails, an empty string is returned.
            tmp = encryptData(key.getBytes("UTF-8"), userKey.getBytes("UTF-8"));
            Timber.d("onCreate: " + Base64.toBase64String(tmp));
            encKey = Base64.toBase64String(tmp);
        }
        catch (UnsupportedEncodingException e) {
            Timber.e(e, "onCreate: ");
        }
        return encKey;
    }

    /**
     * @param key   key to encrypt the data with
     * @param input data to encrypt
     * @return the encrypted data
     */
    private static byte[] encryptData(byte[] input, byte[] key) {
        byte[] output = null;
        if (input == null) {
            Timber.i("encryptData: input is null");
            output = null;
        }
        else if (key == null) {
            Timber.i("encryptData: key is null - not encrypting data");
            output = input;
        }
        else {
            // Same 32-byte key shaping as decryptData, so a key encrypted here decrypts there.
            byte[] aesKey = Arrays.copyOf(key, kCCKeySizeAES256);
            if (key.length > kCCKeySizeAES256) {
                aesKey[0] = 0;
            }
            BlockCipher aesEngine = new AESEngine();
            // The engine is keyed directly here, and cipher.init below keys it again through the
            // CBC wrapper.
            aesEngine.init(true, new KeyParameter(aesKey, 0, kCCKeySizeAES256));
            PKCS7Padding padding = new PKCS7Padding();
            BufferedBlockCipher cipher =
                    new PaddedBufferedBlockCipher(new CBCBlockCipher(aesEngine), padding);
            cipher.init(true, new ParametersWithIV(new KeyParameter(aesKey), new byte[16]));
            // For encryption, getOutputSize is exact. A 32-byte input gets a full extra 16-byte
            // PKCS7 block, giving 48 bytes, which Base64 turns into 64 characters.
            output = new byte[cipher.getOutputSize(input.length)];
            int bytesOutWritten = cipher.processBytes(input, 0, input.length, output, 0);
            try {
                // doFinal writes the final padded block into the rest of output. Its byte count is
                // not needed because the array was sized to fit exactly.
                cipher.doFinal(output, bytesOutWritten);
            }
            catch (InvalidCipherTextException e) {
                Timber.e(e, "encryptData");
            }
        }
        return output;
    }
}
