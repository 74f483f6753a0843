// Stands in for commons-io's FileUtils (obfuscated name); hands on to commons-io 2.16.1 FileUtils.copyFileToDirectory.
package org.a.a.a;

import java.io.File;
import java.io.IOException;
import org.apache.commons.io.FileUtils;

public final class a_2 {
    private a_2() {}

    public static void a(File file, File directory) throws IOException { FileUtils.copyFileToDirectory(file, directory); }
}
