/*
 * Reads and writes values whose declared type is Object. To write, it looks up the adapter for the
 * value's runtime class. To read, it turns each JSON token into a list, an ObjectMap, a string, a
 * boolean or null, and hands one kind of token to the delegate adapter. Arrays and objects are
 * read by calling read again for each element, so the nesting depth is limited by the call stack.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;

public final class ObjectTypeAdapter extends TypeAdapter<Object> {
    /**
     * This factory uses the DOUBLE number policy.
     */
    public static final TypeAdapterFactory FACTORY = new NumberPolicyFactory(NumberPolicy.DOUBLE);
    public final Gson gson;
    public final DelegateAdapter delegate;

    public ObjectTypeAdapter(Gson gson, DelegateAdapter delegate, NumberPolicyFactory factory) {
        this.gson = gson;
        this.delegate = delegate;
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        if (value == null) {
            writer.nullValue();
        } else {
            Gson gson = this.gson;
            Class<? extends Object> cls = value.getClass();
            TypeAdapter adapter = gson.getAdapter(new TypeToken<>(cls));
            // The lookup returns this adapter when the runtime class is plain Object. In that case
            // it writes {} instead of delegating, which would call write on this adapter forever.
            if (adapter instanceof ObjectTypeAdapter) {
                writer.beginObject();
                writer.endObject();
            } else {
                adapter.write(writer, value);
            }
        }
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        Object toRet;
        // The branch is chosen by the ordinal of the peeked token.
        switch (EnumOrdinals.ordinal(reader.peek())) {
            case 0:
                ArrayList list = new ArrayList();
                reader.beginArray();

                while (reader.hasNext()) {
                    list.add(this.read(reader));
                }

                reader.endArray();
                toRet = list;
                break;
            case 1:
            case 3:
            case 4:
            default:
                // Every ordinal without a branch of its own throws IllegalStateException.
                throw new IllegalStateException();
            case 2:
                ObjectMap map = new ObjectMap<>();
                reader.beginObject();

                while (reader.hasNext()) {
                    // Keys are added in the order they are read, and a repeated name goes through
                    // ObjectMap.put again.
                    map.put(reader.nextName(), this.read(reader));
                }

                reader.endObject();
                toRet = map;
                break;
            case 5:
                toRet = reader.nextString();
                break;
            case 6:
                toRet = this.delegate.read(reader);
                break;
            case 7:
                toRet = reader.nextBoolean();
                break;
            case 8:
                reader.nextNull();
                toRet = null;
        }

        return toRet;
    }
}
