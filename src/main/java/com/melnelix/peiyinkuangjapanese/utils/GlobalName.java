package com.melnelix.peiyinkuangjapanese.utils;

/**
 * 全局状态
 */
public class GlobalName {

    /** 腾讯云对象存储中上传文件的目录 */
    public static final String QCLOUD_PATH = "android/upload/";

    /** 当前打开的单聊对象，没有时为空串 */
    public static String chatId = "";

    /** 是否有新版本 */
    public static boolean isUpdate;

    /** 启动页能否展示广告 */
    public static boolean isCanShowAd;

    /** 本次配音能否连续配音 */
    public static boolean canCoherentDud;
}
