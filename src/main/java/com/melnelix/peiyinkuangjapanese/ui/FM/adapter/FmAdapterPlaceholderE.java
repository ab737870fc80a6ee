/*
 * Declares an empty final class that has no fields, methods or constructors.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.adapter;

public final class FmAdapterPlaceholderE {
}
