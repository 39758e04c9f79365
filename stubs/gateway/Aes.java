// Stand-in for the smart-home gateway and its cloud server: the line cipher the app's code uses
// (AES/CBC/PKCS5Padding, 16 zero bytes as IV, Base64 text without line breaks), as in
// com.f.a.util.AesCipher and unit.CryptoUtils. The keys are the ones those classes name.
package gateway;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Aes {
    /** The gateway key of com.f.a.util.AesCipher.getDefault(). */
    public static final String GATEWAY_KEY = "DEFAULT_KEY_16_B";
    /** The cloud key of com.sdk.login.WebService and unit.CryptoUtils.getInstance(). */
    public static final String CLOUD_KEY = "AES_KEY_16_BYTES";
    /** Keys tried, in order, on text whose key is not known in advance. */
    public static final String[] KEYS = {GATEWAY_KEY, CLOUD_KEY};

    private Aes() {
    }

    public static String encrypt(String key, String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(new byte[16]));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when the text is not this key's cipher text. */
    public static String decrypt(String key, String text) {
        if (text == null) return null;
        try {
            byte[] raw = Base64.getMimeDecoder().decode(text.trim());
            if (raw.length == 0 || raw.length % 16 != 0) return null;
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(new byte[16]));
            String s = new String(c.doFinal(raw), StandardCharsets.UTF_8);
            for (int k = 0; k < s.length(); k++) {
                char ch = s.charAt(k);
                if (ch < 0x20 && ch != '\r' && ch != '\n' && ch != '\t') return null; // wrong key: garbage
            }
            return s;
        } catch (Exception e) {
            return null;
        }
    }

    /** Index in KEYS of the key that opens the text, or -1. */
    public static int keyOf(String text) {
        for (int k = 0; k < KEYS.length; k++) {
            if (decrypt(KEYS[k], text) != null) return k;
        }
        return -1;
    }

    /** The plain text under whichever known key opens it, else the text itself. */
    public static String open(String text) {
        int k = keyOf(text);
        return k < 0 ? text : decrypt(KEYS[k], text);
    }
}
