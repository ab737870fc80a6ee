/*
 * Declares an empty final class that has no members, state or behavior.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

public final class EmptyViewHolderTwo {}
