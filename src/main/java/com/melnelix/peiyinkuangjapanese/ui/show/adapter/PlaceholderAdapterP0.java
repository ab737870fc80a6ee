/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

public final class PlaceholderAdapterP0 {
}
