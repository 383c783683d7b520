package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM string cipher. The key is the Base64 text of the SERVER_SHARED_KEY setting (16, 24 or
 * 32 bytes), shared with the server; when the setting is empty a random 256-bit key is generated
 * and saved there. The output is Base64 (NO_WRAP) of a 12-byte random IV followed by the
 * ciphertext and its 16-byte tag. The server reads the same setting to decrypt.
 */
public class Encrypter {

    public static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private static final SecureRandom random = new SecureRandom();

    /**
     * Encrypts UTF-8 text. Null gives null.
     */
    public String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            ByteBuffer out = ByteBuffer.allocate(iv.length + sealed.length);
            out.put(iv).put(sealed);
            return Base64.encodeToString(out.array(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /**
     * Reverses encrypt. Null gives null; text that was not made with the current key throws
     * IllegalStateException.
     */
    public String decrypt(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            byte[] all = Base64.decode(encoded, Base64.NO_WRAP);
            if (all.length < IV_LENGTH) {
                throw new IllegalStateException("Encrypted text too short");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, all, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("Decryption failed", e);
        }
    }

    /**
     * The AES key from the SERVER_SHARED_KEY setting, generated and saved on first use.
     */
    public static SecretKeySpec getKey() {
        String keyText;
        synchronized (Encrypter.class) {
            keyText = SettingsManager.getStringSetting(SettingsDTO.SettingType.SERVER_SHARED_KEY);
            if (TextUtils.isEmpty(keyText)) {
                byte[] key = new byte[32];
                random.nextBytes(key);
                keyText = Base64.encodeToString(key, Base64.NO_WRAP);
                SettingsManager.setSetting(SettingsDTO.SettingType.SERVER_SHARED_KEY, keyText);
                SettingsManager.getInstance().save();
            }
        }
        return new SecretKeySpec(Base64.decode(keyText, Base64.NO_WRAP), "AES");
    }
}
