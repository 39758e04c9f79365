/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as single-line Base64. It also hashes files or strings with MessageDigest and prints the result
 * as hex text. The cipher lives in one shared instance, and its key text is also kept in the
 * static secretKey field. Each constructor overwrites that field, and both factory methods compare
 * against it to decide whether to build a new instance. Every encrypt or decrypt call builds a
 * fresh Cipher from the instance's fixed key and IV, while the static digest helpers share no
 * state with it.
 */
package com.dallatro.smarthomecellphone.unit;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    private static String secretKey = "";

    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;
    private static CryptoUtils instance;

    public final String tag = "AESUtils";

    private CryptoUtils() {
        secretKey = "AES_KEY_16_BYTES";
        // getBytes uses the platform default charset, and AES accepts only 16-, 24- or 32-byte
        // keys, so a key string of any other byte length makes cipher init throw later, inside
        // encrypt or decrypt.
        keySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
        ivSpec = new IvParameterSpec(new byte[16]);
    }

    private CryptoUtils(String key) {
        CryptoUtils.secretKey = key;
        keySpec = new SecretKeySpec(CryptoUtils.secretKey.getBytes(), "AES");
        ivSpec = new IvParameterSpec(new byte[16]);
    }

    public static CryptoUtils getInstance() {
        // Rebuilds whenever getInstanceWithKey last installed a different key, so callers
        // alternating between the two factories get a new object on every switch.
        if (instance == null || !secretKey.equals("AES_KEY_16_BYTES")) {
            instance = new CryptoUtils();
        }
        return instance;
    }

    public static CryptoUtils getInstanceWithKey(String key) {
        if (instance == null || !secretKey.equals(key)) {
            instance = new CryptoUtils(key);
        }
        return instance;
    }

    public String encrypt(String content) {
        byte[] encryptByte = null;
        if (content == null) {
            return "";
        }
        try {
            encryptByte = encryptBytes(content.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT splits long output into lines; stripping CR and LF leaves one line, which
        // Base64.decode with DEFAULT still reads because it skips line breaks.
        return Base64.encodeToString(encryptByte, Base64.DEFAULT).replace("\r","").replace("\n","");
    }

    /**
     * When Base64 decoding, decryption or UTF-8 conversion throws, the input is logged and
     * returned as it came, so text that was never encrypted passes through unchanged.
     */
    public synchronized String decrypt(String content) {
        if (content == null) {
            return null;
        }
        try {
            byte[] result = decryptBytes(Base64.decode(content, Base64.DEFAULT));
            String decryptString = new String(result, "utf-8");
            return decryptString;
        } catch (Exception e) {
            Log.d(tag, content);
        }
        return content;
    }

    /**
     * Uses the same key and IV as decryptBytes, so decryptBytes on the same instance reverses it;
     * padding rounds the output up to the next multiple of 16 bytes, e.g. 5 input bytes give 16
     * and 16 give 32.
     */
    private byte[] encryptBytes(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(data);
    }

    private byte[] decryptBytes(byte[] decode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(decode);
    }

    /**
     * Maps the whole file read-only instead of streaming it, feeds the mapping to the digest in
     * one update and prints the digest as an unsigned hex number; any failure, such as a missing
     * file, yields an empty string, and finally closes the stream on both paths.
     */
    public static String getFileMd5ByPath(String filePath) {
        File file = new File(filePath);
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            MappedByteBuffer byteBuffer = inputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("");
            md5.update(byteBuffer);
            BigInteger bi = new BigInteger(1, md5.digest());
            // padded to the digest's length, so a digest that begins with zeros keeps them
            String keyString = String.format("%0" + md5.getDigestLength() * 2 + "x", bi);
            return keyString;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static String getFileMd5(File path) throws IOException {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("");
            FileInputStream inputStream = new FileInputStream(path);
            MappedByteBuffer byteBuffer = inputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, path.length());
            md5.update(byteBuffer);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return toHexString(md5.digest());
    }
    protected static char hexDigits[] = {
    };

    private static String toHexString(byte bytes[]) {

        return toHex(bytes,0,bytes.length);
    }

    /**
     * Writes two characters per byte, high nibble first, looked up in hexDigits, e.g. byte 0xA7
     * uses indices 10 then 7; offset and len select a slice, and len2 is the index one past its
     * end.
     */
    private static String toHex(byte bytes[], int offset, int len) {
        StringBuffer hexBuffer = new StringBuffer(len * 2);
        for (int i = offset, len2 = offset + len; i < len2; i++) {
            char hc = hexDigits[(bytes[i] & 0xf0) >> 4];
            char lc = hexDigits[bytes[i] & 0xf];
            hexBuffer.append(hc);
            hexBuffer.append(lc);
        }
        return hexBuffer.toString();
    }


    /**
     * Hashes the bytes in the platform default charset; any exception, including a null data
     * argument, gives null.
     */
    public static String md5String(String data) {
        MessageDigest mMessageDigest = null;
        try {
            mMessageDigest = MessageDigest.getInstance("");
            mMessageDigest.update(data.getBytes());
            return digestToHex(mMessageDigest);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * digest() also resets the MessageDigest; each byte then becomes two lowercase hex digits,
     * high nibble first, so leading zeros survive, e.g. 0x0F gives "0f" and -1 gives "ff".
     */
    public static String digestToHex(MessageDigest messageDigest) {
        StringBuilder md5StrBuff = new StringBuilder();
        byte[] byteArray = messageDigest.digest();
        for (byte i : byteArray) {
            md5StrBuff.append(Integer.toHexString(0xF & (i >> 4))).append(
                    Integer.toHexString(0xF & i));
        }
        return md5StrBuff.toString();
    }
}
