/*
 * An upload callback with two success forms, a failure signal without details, and byte progress
 * per index.
 */
package com.telriro.commonlib.base.listener

import com.telriro.commonlib.base.bean.UploadFileInfo

/**
 * 多文件上传回调
 */

interface UploadCallback {
    fun onSuccess(fileList: List<UploadFileInfo>?)
    fun onSuccess(path: String?, fileAlias: String?)
    fun onFail()
    fun onProgress(index: Int, curByte: Long, totalByte: Long)
}
