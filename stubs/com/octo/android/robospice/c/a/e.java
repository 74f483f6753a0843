// Stands in for Robospice's persistence.exception.SpiceException (obfuscated name); extends the robospice-cache 1.4.14 one.
package com.octo.android.robospice.c.a;

import com.octo.android.robospice.persistence.exception.SpiceException;

public class e extends SpiceException {
    public e(Throwable cause) { super(cause); }
}
