/*
 * Copies the body stream into memory in 4096-byte chunks until read returns -1, then decodes it as
 * UTF-8. Any IOException is rethrown as Retrofit's ConversionException.
 */
package com.beldario.appid1427.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.converter.ConversionException;
import retrofit.mime.TypedInput;

/**
 * Reads a Retrofit response body as a UTF-8 string.
 */
public class StringConverter {

    public String fromBody(TypedInput typedInput) throws ConversionException {
        try {
            InputStream in = typedInput.in();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // Decoding only after all bytes are collected keeps multi-byte characters intact when
            // they span chunk boundaries.
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new ConversionException(e);
        }
    }
}
