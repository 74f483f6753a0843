/*
 * Declares a subclass of org.scribe.a.a.b_2 that adds no members.
 */
package com.beldario.appid1427.map_module;

public class OAuthApi extends org.scribe.a.a.b_2 {
}
