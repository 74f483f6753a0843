/*
 * Declares an empty final class with no fields or methods.
 */
package com.beldario.appid1427;

public final class PlaceholderHolder {
}
