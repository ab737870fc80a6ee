/*
 * Declares an empty final class with no fields or methods.
 */
package com.melnelix.peiyinkuangjapanese.utils;

public final class BlankUtils {
}
