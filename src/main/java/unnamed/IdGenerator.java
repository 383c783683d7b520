package unnamed;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Random identifiers: unique suffixes for request keys and generated passwords.
 */
public final class IdGenerator {

    private static final char[] PASSWORD_CHARS =
            "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789".toCharArray();
    private static final int PASSWORD_LENGTH = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    private IdGenerator() {
    }

    /** A new random id: 32 lowercase hex digits, no dashes. */
    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A new random password of 12 letters and digits (ambiguous ones such as 0/O left out). */
    public static String generate() {
        char[] chars = new char[PASSWORD_LENGTH];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = PASSWORD_CHARS[RANDOM.nextInt(PASSWORD_CHARS.length)];
        }
        return new String(chars);
    }
}
