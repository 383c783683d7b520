package unnamed;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Writes an AtomicLong as its plain long through the delegate; reading builds a new AtomicLong.
 */
public class AtomicLongAdapter extends gl0 {
    public final gl0 delegate;

    public AtomicLongAdapter(gl0 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void b(bw writer, Object value) throws IOException {
        AtomicLong atomicLong = (AtomicLong) value;
        this.delegate.b(writer, Long.valueOf(atomicLong.get()));
    }

    @Override
    public Object a(rv in) throws IOException {
        // The delegate must return a Number. Any fractional part is dropped by longValue.
        Number number = (Number) this.delegate.a(in);
        return new AtomicLong(number.longValue());
    }
}
