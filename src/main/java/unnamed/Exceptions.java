package unnamed;

/**
 * Holder of the app's ciphers: request parameters (MessageDTO, PurchaseLicenseManager) and
 * encrypted preferences (PrefsHelper) use the one Encrypter keyed by the SERVER_SHARED_KEY
 * setting; pushed licences (MyBroadcastReceiver) have a key of their own.
 */
public class Exceptions {

    private static final Encrypter encrypter = new Encrypter();

    /**
     * The cipher of licences pushed to MyBroadcastReceiver. Their key is not part of this tree, so
     * it decrypts nothing: every pushed licence is refused.
     */
    private static final Encrypter licenseCipher = new Encrypter() {
        @Override
        public String decrypt(String encoded) {
            return null;
        }
    };

    public static Encrypter getCrypto() {
        return encrypter;
    }

    public static Encrypter getInstance() {
        return licenseCipher;
    }
}
