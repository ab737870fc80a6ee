/*
 * Sends local files through HttpUtil.sendFileByOneToQCloud to the object store the backend serves
 * and waits on the UploadCallback. A successful upload yields the stored path and its access URL,
 * which HttpUtil.downLoadFile must then return byte for byte. The upload helper fills a two-slot
 * array from the callback; its second slot doubles as the finish flag, set by either onSuccess or
 * onFail.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import com.melnelix.peiyinkuangjapanese.base.listener.UploadCallback;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.telriro.commonlib.base.bean.UploadFileInfo;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import okhttp3.Call;
import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileUploadManagerTest {
    /**
     * A fresh folder for each test, deleted afterwards, so the files never collide between runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /** a file goes up to COS (the stand-in's PUT) and comes back from its accessUrl through downLoadFile */
    @Test
    public void uploadedFileDownloadsFromItsAccessUrl() throws Exception {
        File voice = tmp.newFile("voice.aac");
        byte[] bytes = "a recorded comment".getBytes(StandardCharsets.UTF_8);
        Files.write(voice.toPath(), bytes);
        String[] result = upload(voice);
        // The stored path begins with GlobalName.QCLOUD_PATH and keeps the local file's .aac
        // extension; the path itself is the failure message.
        assertTrue(result[0], result[0].startsWith(GlobalName.QCLOUD_PATH) && result[0].endsWith(".aac"));
        // The access URL ends with the stored path, so the path is the object's key within the
        // URL.
        assertTrue(result[1], result[1].startsWith("https://") && result[1].endsWith(result[0]));

        File copy = new File(tmp.getRoot(), "copy.aac");
        // One-slot array so the anonymous callback can hand the downloaded file back to the
        // waiting test.
        File[] got = new File[1];
        HttpUtil.downLoadFile(result[1], copy.getPath(), new MyFileCallBack() {
            @Override
            public void onResponse(File response, int id) {
                got[0] = response;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A download error is rethrown as an AssertionError carrying the original
                // exception.
                throw new AssertionError(e);
            }
        });
        Ui.until(() -> got[0] != null);
        assertArrayEquals(bytes, Files.readAllBytes(got[0].toPath()));
    }

    /** a picked picture whose file name has no extension: the upload reports onFail instead of crashing */
    @Test
    public void fileWithoutExtensionReportsFail() throws Exception {
        // The name has no dot, so the upload has no extension to take.
        File picture = tmp.newFile("avatar");
        Files.write(picture.toPath(), "a picked picture".getBytes(StandardCharsets.UTF_8));
        assertEquals("failed", upload(picture)[1]);
    }

    /** uploads file to the stand-in's COS and waits: the stored path and its URL, or "failed" as the URL */
    private static String[] upload(File file) {
        String[] result = new String[2];
        HttpUtil.sendFileByOneToQCloud(file, new UploadCallback() {
            @Override
            public void onSuccess(String path, String url) {
                result[0] = path;
                result[1] = url;
            }

            @Override
            public void onSuccess(List<UploadFileInfo> list) {
            }

            @Override
            public void onProgress(int position, long currentBytes, long totalBytes) {
            }

            @Override
            public void onFail() {
                result[1] = "failed";
            }
        });
        // Waits on the second slot only: onSuccess sets both slots and onFail sets just this one,
        // so either ends the wait, while the list form of onSuccess and onProgress leave it unset.
        Ui.until(() -> result[1] != null);
        return result;
    }
}
