/*
 * Function that casts its argument to NtpPacket.Entry and returns its value field; INSTANCE is a
 * shared instance.
 */
package unnamed;

public final class ValueExtractor extends LambdaBase implements CompletionCallback {
    public static final ValueExtractor INSTANCE = new ValueExtractor();

    @Override
    public final Object invoke(Object it) {
        return ((NtpPacket.Entry) it).value;
    }

    public ValueExtractor() {
        super(1);
    }
}
