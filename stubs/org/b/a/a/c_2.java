// Stands in for json-simple's parser.ParseException (obfuscated name); extends the json-simple 1.1.1 one.
package org.b.a.a;

import org.json.simple.parser.ParseException;

public class c_2 extends ParseException {
    public c_2(ParseException cause) {
        super(cause.getPosition(), cause.getErrorType(), cause.getUnexpectedObject());
    }
}
