package com.melnelix.peiyinkuangjapanese.ui.fragment;

/**
 * 占位
 */
public final class FragmentPlaceholder {
}
