/*
 * Declares an empty final class with no members or behavior.
 */
package com.melnelix.peiyinkuangjapanese.ui.music.service;

public final class EmptyServiceMarker {
}
