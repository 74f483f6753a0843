// Stands in for json-simple's parser.JSONParser (obfuscated name); hands on to the json-simple 1.1.1
// parser, building org.b.a.c_2 objects and org.b.a.a_2 arrays (so casts to either name hold).
package org.b.a.a;

import java.util.List;
import java.util.Map;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class b_2 {
    private static final ContainerFactory CONTAINERS = new ContainerFactory() {
        public Map createObjectContainer() { return new org.b.a.c_2(); }
        public List creatArrayContainer() { return new org.b.a.a_2(); }
    };
    private final JSONParser parser = new JSONParser();

    public Object a(String json) throws c_2 {
        try {
            return parser.parse(json, CONTAINERS);
        } catch (ParseException e) {
            throw new c_2(e);
        }
    }
}
