// Stand-in for AndroidAutoSize's CancelAdapt (me.jessyan:autosize, not served).
package me.jessyan.autosize.internal;

/** Marks a page that keeps the system's density instead of the adapted one; nothing adapts density here. */
public interface CancelAdapt {
}
