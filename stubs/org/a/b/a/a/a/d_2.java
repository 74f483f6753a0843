// Stands in for httpmime's content.FileBody (obfuscated name); extends the httpmime 4.5.14 FileBody.
package org.a.b.a.a.a;

import java.io.File;
import org.apache.http.entity.mime.content.FileBody;

public class d_2 extends FileBody {
    public d_2(File file, String mimeType) { super(file, mimeType); }
}
