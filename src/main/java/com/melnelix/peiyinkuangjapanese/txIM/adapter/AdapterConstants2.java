/*
 * Declares an empty final class with no fields or methods, so it adds no behavior.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

public final class AdapterConstants2 {
}
