package unnamed;

/**
 * Holder of the app's cipher: request parameters (MessageDTO), pushed licences
 * (MyBroadcastReceiver) and encrypted preferences (PrefsHelper) all use the one Encrypter keyed
 * by the SERVER_SHARED_KEY setting.
 */
public class Exceptions {

    private static final Encrypter encrypter = new Encrypter();

    public static Encrypter getInstance() {
        return encrypter;
    }
}
