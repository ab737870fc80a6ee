/*
 * Mutable holder for a file to upload: its name and local path, plus fileUrl, cosPath and
 * accessUrl. These can be set later or all at once through the five-argument constructor.
 */
package com.telriro.commonlib.base.bean

class UploadFileInfo {

    var fileName: String? = null
    var filePath: String? = null
    var fileUrl: String? = null
    var cosPath: String? = null
    var accessUrl: String? = null

    constructor()

    /**
     * Leaves fileUrl, cosPath and accessUrl null.
     */
    constructor(fileName: String?, filePath: String?) {
        this.fileName = fileName
        this.filePath = filePath
    }

    constructor(
        fileName: String?,
        filePath: String?,
        fileUrl: String?,
        cosPath: String?,
        accessUrl: String?
    ) {
        this.fileName = fileName
        this.filePath = filePath
        this.fileUrl = fileUrl
        this.cosPath = cosPath
        this.accessUrl = accessUrl
    }

    /**
     * A null field prints as the word null inside quotes, for example fileUrl='null'.
     */
    override fun toString(): String {
        return "UploadFileInfo{" +
                "fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", cosPath='" + cosPath + '\'' +
                ", accessUrl='" + accessUrl + '\'' +
                '}'
    }
}
