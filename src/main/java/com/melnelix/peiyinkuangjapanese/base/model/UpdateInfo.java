/*
 * Carries the result of an update check: the download address, the release notes text, the update
 * type, the numeric version and the file's MD5. All five are set once in the constructor and read
 * back only through getters.
 */
package com.melnelix.peiyinkuangjapanese.base.model;

/**
 * 版本更新信息（setting/v1/checkUpdate 的返回），字段名与返回的 JSON 相同
 */
public class UpdateInfo {
    private String downloadurl;
    private String appContent;
    private int updateType;
    /**
     * An int, so any comparison with the installed version is a plain integer comparison.
     */
    private int version;
    private String fileMd5;

    public UpdateInfo(String downloadurl, String appContent, int updateType, int version, String fileMd5) {
        this.downloadurl = downloadurl;
        this.appContent = appContent;
        this.updateType = updateType;
        this.version = version;
        this.fileMd5 = fileMd5;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getAppContent() {
        return appContent;
    }

    public int getUpdateType() {
        return updateType;
    }

    public int getVersion() {
        return version;
    }

    public String getFileMd5() {
        return fileMd5;
    }
}
