/*
 * Declares an empty final class with no fields or methods.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.service;

public final class FMServiceMarker {
}
