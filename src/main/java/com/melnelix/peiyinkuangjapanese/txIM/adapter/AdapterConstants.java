package com.melnelix.peiyinkuangjapanese.txIM.adapter;

/**
 * Declares a final class with no fields, constructors or methods.
 */
public final class AdapterConstants {
}
