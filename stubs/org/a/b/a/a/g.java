// Stands in for httpmime's MultipartEntity (obfuscated name); extends the httpmime 4.5.14 MultipartEntity.
// writeTo is declared without throws (as the code's subclass needs) and passes an IOException on unchanged.
package org.a.b.a.a;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class g extends MultipartEntity {
    public g() { super(); }
    public g(d_2 mode) { super(mode(mode)); }
    public g(d_2 mode, String boundary, Charset charset) { super(mode(mode), boundary, charset); }

    private static HttpMultipartMode mode(d_2 mode) { return mode == null ? null : HttpMultipartMode.valueOf(mode.name()); }

    @Override
    public void writeTo(OutputStream out) {
        try {
            super.writeTo(out);
        } catch (IOException e) {
            g.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void rethrow(Throwable t) throws E { throw (E) t; }
}
