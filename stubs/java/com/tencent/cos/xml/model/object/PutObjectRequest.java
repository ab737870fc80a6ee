// Stand-in for the Tencent COS SDK (not served): put one local file as an object.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class PutObjectRequest extends CosXmlRequest {
    private final String cosPath;
    private final String srcPath;
    private boolean needMD5;

    public PutObjectRequest(String bucket, String cosPath, String srcPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
        this.srcPath = srcPath;
    }

    public String getCosPath() {
        return cosPath;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public boolean isNeedMD5() {
        return needMD5;
    }

    public void setNeedMD5(boolean needMD5) {
        this.needMD5 = needMD5;
    }
}
