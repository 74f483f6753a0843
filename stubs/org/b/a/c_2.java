// Stands in for json-simple's JSONObject (obfuscated name); extends org.json.simple.JSONObject of json-simple 1.1.1.
package org.b.a;

public class c_2 extends org.json.simple.JSONObject {
}
