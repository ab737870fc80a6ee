/*
 * Declares an empty final class that holds no fields, methods or behavior.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.activity;

public final class ActivityMarker {

}
