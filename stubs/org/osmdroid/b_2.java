// Stand-in for osmdroid ResourceProxy (obfuscated org.osmdroid.b_2); no member is called.
package org.osmdroid;

public interface b_2 { }
