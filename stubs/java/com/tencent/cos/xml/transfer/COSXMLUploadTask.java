// Stand-in for the Tencent COS SDK (not served): one simple upload, a PUT of the file to its object URL.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Sends the whole file in one PUT however large it is, while the Tencent SDK's upload task
 * switches files above its slice threshold to a multipart upload.
 */
public class COSXMLUploadTask extends COSXMLTask {
    private final CosXmlService service;
    private final PutObjectRequest request;
    private volatile Call call;
    private volatile boolean canceled;

    COSXMLUploadTask(CosXmlService service, PutObjectRequest request) {
        this.service = service;
        this.request = request;
    }

    void start() {
        new Thread(this::run, "cos-upload").start();
    }

    private void run() {
        File file = new File(request.getSrcPath());
        String url = service.getObjectUrl(request.getBucket(), request.getCosPath());
        Request.Builder put = new Request.Builder().url(url).put(new FileBody(file));
        try {
            if (request.isNeedMD5()) {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
                put.header("Content-MD5", Base64.getEncoder().encodeToString(md5));
            }
            call = service.getClient().newCall(put.build());
            if (canceled) {
                return;
            }
            try (Response r = call.execute()) {
                if (r.isSuccessful()) {
                    COSXMLUploadTaskResult result = new COSXMLUploadTaskResult();
                    result.accessUrl = url;
                    CosXmlResultListener listener = awaitListener();
                    if (listener != null) {
                        listener.onSuccess(request, result);
                    }
                } else {
                    fail(null, new CosXmlServiceException("HTTP " + r.code() + " " + r.message()));
                }
            }
        } catch (Exception e) {
            if (!canceled) {
                fail(new CosXmlClientException(e.toString()), null);
            }
        }
    }

    private void fail(CosXmlClientException clientException, CosXmlServiceException serviceException) {
        CosXmlResultListener listener = awaitListener();
        if (listener != null) {
            listener.onFail(request, clientException, serviceException);
        }
    }

    /** the result listener, waiting a little for the caller to set it right after upload() */
    private CosXmlResultListener awaitListener() {
        try {
            for (int i = 0; resultListener == null && i < 500; i++) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return resultListener;
    }

    @Override
    public void cancel() {
        canceled = true;
        if (call != null) {
            call.cancel();
        }
    }

    public static class COSXMLUploadTaskResult extends CosXmlResult {
        public String accessUrl;
    }

    private class FileBody extends RequestBody {
        private final File file;

        FileBody(File file) {
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = file.length();
            long done = 0;
            try (Source source = Okio.source(file)) {
                long read;
                while ((read = source.read(sink.buffer(), 8192)) != -1) {
                    sink.flush();
                    done += read;
                    if (progressListener != null) {
                        progressListener.onProgress(done, total);
                    }
                }
            }
        }
    }
}
