package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;

/**
 * HTTP helpers for the server client.
 */
public class HttpUtils {

    /** Media type of the gzip-compressed JSON request bodies. */
    public static final MediaType mediaType = MediaType.get("application/json; charset=utf-8");

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static StringBuilder readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new StringBuilder(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }
}
