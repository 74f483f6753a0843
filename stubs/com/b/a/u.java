// Stands in for OkHttp 2's FormEncodingBuilder (obfuscated name); hands on to okhttp 2.2.0.
package com.b.a;

import com.squareup.okhttp.FormEncodingBuilder;

public class u {
    private final FormEncodingBuilder builder = new FormEncodingBuilder();

    public u a(String name, String value) { builder.add(name, value); return this; }
    public ai a() { return new ai(builder.build()); }
}
