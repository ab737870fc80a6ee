/*
 * Static file helpers: recursive delete and size of directory trees, directory creation, byte
 * copies, and PCM joining that shares one bounded copy loop. It also writes silent PCM, formats
 * sizes, makes MD5 cache keys, builds save paths from GlobalUtil constants, and starts an APK
 * install. Most helpers report failure through a return value such as false, -1 or 0 and print the
 * stack trace. jointAudio passes IOException to its caller.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件处理
 */
public class FileUtil {

    /** 删除目录（连同其中的全部文件）或文件 */
    public static boolean deleteDirs(File file) {
        // A missing file counts as already deleted, so deleting the same path twice still returns
        // true.
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles returns null for a plain file, so the same method handles files and
        // directories. Children are removed first because File.delete only removes an empty
        // directory. If a child stays, the parent's delete returns false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirs(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteDirs(String path) {
        // A null path returns false, while a null File passed to the overload above returns true.
        return path != null && deleteDirs(new File(path));
    }

    public static boolean deleteDir(File dir) {
        return deleteDirs(dir);
    }

    public static boolean deleteDir(String path) {
        return deleteDirs(path);
    }

    /** 删除目录中的全部内容，目录本身保留 */
    public static boolean deleteFilesInDir(String dirPath) {
        File[] children = dirPath == null ? null : new File(dirPath).listFiles();
        boolean ok = true;
        if (children != null) {
            for (File child : children) {
                // &= keeps the loop going after a failure so every child is tried. The result is
                // false if any child could not be deleted. A null path or a missing directory
                // gives true.
                ok &= deleteDirs(child);
            }
        }
        return ok;
    }

    /** 目录存在或建成功时为 true */
    public static boolean createOrExistsDir(String dirPath) {
        File dir = new File(dirPath);
        // isDirectory is checked first because mkdirs returns false for a path that already
        // exists. A plain file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void existsMkdirs(String dirPath) {
        createOrExistsDir(dirPath);
    }

    /** 建好文件所在目录，并删去已有的同名文件 */
    public static void checkFile(String filePath) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /** 删去已有的文件并新建一个空文件 */
    public static boolean deleteFileAndCreateFile(String filePath) {
        checkFile(filePath);
        try {
            // checkFile has just removed any old file, so createNewFile normally returns true. It
            // returns false if the path still exists.
            return new File(filePath).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 复制文件，成功为 0，失败为 -1 */
    public static int CopyFile(String fromFile, String toFile) {
        File to = new File(toFile);
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        // Try-with-resources closes both streams on every path. The Long.MAX_VALUE limit makes
        // copy run until the source ends. A missing source throws FileNotFoundException, which is
        // an IOException, so the result is -1.
        try (InputStream in = new FileInputStream(fromFile); OutputStream out = new FileOutputStream(to)) {
            copy(in, out, Long.MAX_VALUE);
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** 按 srcPcm 的长度写出全为 0 的静音 PCM，返回写出的字节数，失败为 -1 */
    public static long pcmMute(String srcPcm, String mutePcm) {
        File src = new File(srcPcm);
        if (!src.exists()) {
            return -1;
        }
        // Zero-valued samples are silence, so writing the same byte count gives the same duration
        // for the same sample format.
        long length = src.length();
        checkFile(mutePcm);
        byte[] zeros = new byte[8192];
        try (OutputStream out = new FileOutputStream(mutePcm)) {
            long left = length;
            while (left > 0) {
                // Writes at most 8192 bytes per pass: a 20000-byte source is written as 8192, 8192
                // and 3616 bytes.
                int n = (int) Math.min(zeros.length, left);
                out.write(zeros, 0, n);
                left -= n;
            }
            return length;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** 把 src 整个接到 dst 后面；first 为 true 时 dst 从头写起 */
    public static void jointAudio(File src, File dst, boolean first) throws IOException {
        jointAudio(src, dst, src.length(), first);
    }

    /** 把 src 的前 length 个字节接到 dst 后面；first 为 true 时 dst 从头写起 */
    public static void jointAudio(File src, File dst, long length, boolean first) throws IOException {
        // The append flag is !first, so a call with first true truncates dst and later calls add
        // to its end. Calling with true for the first segment and false after that joins the
        // segments in call order.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst, !first)) {
            copy(in, out, length);
        }
    }

    private static void copy(InputStream in, OutputStream out, long limit) throws IOException {
        byte[] buffer = new byte[8192];
        long left = limit;
        int n;
        // Each read asks for no more than what is left of limit, so at most limit bytes are
        // copied. With limit 10000 it reads 8192 and then 1808. Reading also stops at end of
        // stream, so a limit larger than the source copies the whole source.
        while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
            out.write(buffer, 0, n);
            left -= n;
        }
    }

    /** 目录（或文件）的总字节数 */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // Directories are summed recursively. A directory whose listing returns null counts as 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** 字节数写成 B/KB/MB/GB，保留两位小数 */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB. For example, 1536000
        // becomes 1500, then 1.46484375, which prints as "1.46MB". Sizes of 1024 TB or more stay
        // in TB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // new BigDecimal(double) keeps the exact binary value, HALF_UP then rounds it to two
        // places, and toPlainString avoids exponent notation.
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }

    /** 磁盘缓存用的文件名：key 的 MD5 */
    public static String hashKeyForDisk(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset, so the same key must be hashed on a
            // runtime with the same charset to give the same name.
            byte[] bytes = digest.digest(key.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // %02x writes each byte, negative ones included, as two lowercase hex digits, so
                // the name is always 32 characters. The hashCode fallback is used only when the
                // runtime has no MD5.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    /** 临时文件目录（以 / 结尾） */
    public static String getTempPath() {
        // The directory is created on each call so callers can write into the returned path at
        // once.
        createOrExistsDir(GlobalUtil.TEMP_PATH);
        return GlobalUtil.TEMP_PATH;
    }

    /**
     * 存到系统相册或下载目录的路径：type 0 图片、1 视频存到 DCIM/Camera，其余存到下载目录
     */
    public static String getSavePath(String fileName, int type) {
        // Types 0 and 1 share GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE, and any other type goes to
        // the public downloads directory. Only the directory is created, not the file.
        String dir = type == 0 || type == 1 ? GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE : PathUtils.getExternalDownloadsPath();
        createOrExistsDir(dir);
        return dir + File.separator + fileName;
    }

    /** 应用安装包的下载位置 */
    public static File getApkDownloadPath(String appName, String packageName) {
        createOrExistsDir(GlobalUtil.MY_DOWNLOAD_PATH);
        return new File(GlobalUtil.MY_DOWNLOAD_PATH, appName + "_" + packageName + ".apk");
    }

    /** 安装包的版本号，读不出时为 0 */
    public static int apkCodeByFile(String apkPath, Context context) {
        // getPackageArchiveInfo returns null for a missing or unreadable package, which maps to 0.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? 0 : info.versionCode;
    }

    /** 打开安装界面 */
    public static void install(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a context that is not an Activity, such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, "com.melnelix.peiyinkuangjapanese.FileProvider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
