// Stands in for commons-io's IOUtils (obfuscated name); hands on to commons-io 2.16.1 IOUtils.copy.
package org.a.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.apache.commons.io.IOUtils;

public final class b_2 {
    private b_2() {}

    public static int a(InputStream in, OutputStream out) throws IOException { return IOUtils.copy(in, out); }
}
