/*
 * Declares an empty final class with no fields or methods.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

public final class UnusedAdapterHolder {
}
