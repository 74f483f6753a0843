// Stand-in for a Scribe OAuth API class (obfuscated name b_2); the code only extends it.
package org.scribe.a.a;

public class b_2 {
}
