// Stand-in for the Tencent COS SDK (not served): a failure the server answered with.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
