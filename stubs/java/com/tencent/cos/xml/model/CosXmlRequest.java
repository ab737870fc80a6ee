// Stand-in for the Tencent COS SDK (not served): a request on a bucket.
package com.tencent.cos.xml.model;

public abstract class CosXmlRequest {
    protected String bucket;

    public String getBucket() {
        return bucket;
    }
}
