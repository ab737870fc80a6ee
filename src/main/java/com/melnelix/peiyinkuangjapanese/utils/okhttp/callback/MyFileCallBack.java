/*
 * Streams a response body into a file on the network thread and posts progress to the main thread.
 * The target file comes from the constructor, or from the save path given to setSavePath before
 * the download starts. parseNetworkResponse creates the directory, writes the body in 8 KB chunks,
 * and returns the file to onResponse.
 */
package com.melnelix.peiyinkuangjapanese.utils.okhttp.callback;

import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Saves the response body to destDir/destFileName, or to the save path given to the download
 * when the callback was made without one.
 */
public class MyFileCallBack extends Callback<File> {
    private String destDir;
    private String destFileName;

    public MyFileCallBack() {
    }

    public MyFileCallBack(String destDir, String destFileName) {
        this.destDir = destDir;
        this.destFileName = destFileName;
    }

    /**
     * Splits savePath into parent and name; for example, "/a/b/c.mp4" gives "/a/b" and "c.mp4". A
     * name that is already set wins.
     */
    public void setSavePath(String savePath) {
        if (destFileName == null) {
            File file = new File(savePath);
            destDir = file.getParent();
            destFileName = file.getName();
        }
    }

    @Override
    public File parseNetworkResponse(Response response, int id) throws Exception {
        // Without a directory, the file goes to "." and so resolves against the process's working
        // directory.
        File dir = new File(destDir == null ? "." : destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        long total = response.body().contentLength();
        long current = 0;
        int percent = -1;
        byte[] buf = new byte[8192];
        // An existing file at the target is overwritten.
        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                current += len;
                final long done = current;
                // With an unknown length, contentLength is -1 and total is replaced by the bytes
                // read so far. Each chunk then computes 100%, so progress is posted only once.
                final long all = total > 0 ? total : current;
                // Progress is posted only when the whole percent changes, so any body yields at
                // most 101 posts instead of one per chunk.
                if ((int) (done * 100 / all) != percent) {
                    percent = (int) (done * 100 / all);
                    OkHttpUtils.getInstance().getPostMainThread().post(() -> inProgress(done * 1.0f / all, done, all, id));
                }
            }
        }
        return file;
    }
}
