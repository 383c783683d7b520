/*
 * Converts AtomicLong values to and from JSON through a delegate adapter, which writes and reads
 * the value as a plain long number.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

public class AtomicLongAdapter extends TypeAdapter {
    public final TypeAdapter delegate;

    public AtomicLongAdapter(TypeAdapter delegate) {
        this.delegate = delegate;
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        // Only AtomicLong values may be passed, and the value is read once with get(), so the JSON
        // holds that one snapshot.
        AtomicLong atomicLong = (AtomicLong) value;
        this.delegate.write(writer, Long.valueOf(atomicLong.get()));
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        // The delegate's result is cast to Number, and longValue drops any fraction; for a Double,
        // 3.9 gives 3.
        Number number = (Number) this.delegate.read(in);
        return new AtomicLong(number.longValue());
    }
}
