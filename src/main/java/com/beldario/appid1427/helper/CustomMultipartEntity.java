/*
 * Wraps a multipart HTTP entity so that writing its body reports upload progress. writeTo hands
 * the parent class a CountingOutputStream around the real stream. Every byte written through it is
 * forwarded first, and then the running total, not the chunk size, is passed to the
 * ProgressListener. A fresh counter is made on each writeTo call, so each write of the body counts
 * again from zero.
 */
package com.beldario.appid1427.helper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public CustomMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public CustomMultipartEntity(final HttpMultipartMode mode,
                                 final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public CustomMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // The parent writes its whole body into the counting wrapper, so the listener sees exactly
        // the bytes of this entity.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public static interface ProgressListener {
        void transferred(long num);
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out,
                                    final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(int b) throws IOException {
            // Each single byte is counted and reported at once, so the listener may be called very
            // often if the parent writes byte by byte.
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // This override forwards the whole chunk in one call; without it the inherited
            // FilterOutputStream version would loop through write(int). Totals add up, e.g. chunks
            // of 4096 and then 100 bytes report 4096 and then 4196.
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(this.transferred);
        }
    }
}
