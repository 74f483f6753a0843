// Stands in for UIL's FailReason (obfuscated name); extends the UIL 1.8.6 FailReason, copying a real one.
package com.a.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class a_2 extends FailReason {
    public a_2(FailReason reason) { super(reason.getType(), reason.getCause()); }
}
