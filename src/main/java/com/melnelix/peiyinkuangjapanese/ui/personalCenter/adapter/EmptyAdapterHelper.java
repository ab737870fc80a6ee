/*
 * Declares an empty final class with no fields or methods.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

public final class EmptyAdapterHelper {
}
