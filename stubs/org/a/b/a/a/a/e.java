// Stands in for httpmime's content.StringBody (obfuscated name); extends the httpmime 4.5.14 StringBody.
package org.a.b.a.a.a;

import java.io.UnsupportedEncodingException;
import org.apache.http.entity.mime.content.StringBody;

public class e extends StringBody {
    public e(String text) throws UnsupportedEncodingException { super(text); }
}
