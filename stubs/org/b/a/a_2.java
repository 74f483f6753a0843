// Stands in for json-simple's JSONArray (obfuscated name); extends org.json.simple.JSONArray of json-simple 1.1.1.
package org.b.a;

public class a_2 extends org.json.simple.JSONArray {
}
