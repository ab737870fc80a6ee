// Stand-in for Luban 1.1.x's OnCompressListener (top.zibin:Luban, not served in that shape).
package top.zibin.luban;

import java.io.File;

/** Called on the main thread: onStart once per image, then onSuccess with the file to use, or onError. */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
