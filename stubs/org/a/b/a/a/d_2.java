// Stands in for httpmime's HttpMultipartMode enum (obfuscated name); org.a.b.a.a.g maps it to the httpmime 4.5.14 one by name.
package org.a.b.a.a;

public enum d_2 { STRICT, BROWSER_COMPATIBLE, RFC6532 }
