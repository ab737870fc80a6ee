/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.adapter;

public final class MaterialAdapterPlaceholder {
}
