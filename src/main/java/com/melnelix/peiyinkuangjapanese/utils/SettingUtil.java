/*
 * Keeps the app's settings and the signed-in user's profile in several SharedPreferences files,
 * and copies the "dub" SQLite database to and from the folder in GlobalUtil.DB_CACHE_PATH. Most
 * profile fields live in the FILE_NAME file and are reached either through
 * Context.getSharedPreferences or through SPUtils.getInstance(FILE_NAME); clearUserInfo empties
 * both. Some methods take the application context from MyApplication, while others need the
 * caller's Context. Backup and restore share the backup name "dub.db" and copy whole files with
 * FileChannel.transferTo, so each run replaces the previous copy.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateUserInfoEvent;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Every member is static and no instance state is kept, so all values live either in preference
 * files or on disk.
 */
public class SettingUtil {
    /**
     * Preference file that holds the profile fields and the generic pairs from putParam/getParam
     * and saveInfo/getInfo, so clearing it removes all of them together.
     */
    public static final String FILE_NAME = "userInfo";
    public static final String CAN_DUB_RECOMMEND = "canDubRecommend";
    public static final String CAN_SUPERIOR_RECOMMEND = "canSuperiorRecommend";

    /**
     * 保存数据库草稿箱到 SD卡
     */
    public static void backupDraftsToSDCard(Activity activity) {
        // The database path comes from the activity, so a null activity ends the call with nothing
        // written.
        if (activity == null) {
            return;
        }
        //配音数据库
        File dbFile = new File(activity.getDatabasePath("dub") + ".db");
        //判断数据库文件是否存在
        if (!dbFile.exists()) {
            // With no live database there is nothing to copy, and any earlier backup is left as it
            // was.
            return;
        }

        // Declared outside the try so the finally block can close whichever channel was opened;
        // either may still be null if an exception fires before it is created.
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            //存储到SD卡的文件夹
            File cacheFolder = new File(GlobalUtil.DB_CACHE_PATH);
            if (!cacheFolder.exists()) {
                // The return value of mkdirs is ignored; if the folder can't be made, opening the
                // output stream below throws and the catch logs it.
                cacheFolder.mkdirs();
            }
            // 存储到SD卡的数据表命名
            File backup = new File(GlobalUtil.DB_CACHE_PATH, "dub.db");
            //文件不存在时创建文件
            if (!backup.exists()) {
                backup.createNewFile();
            }
            inChannel = new FileInputStream(dbFile).getChannel();
            // Opening a FileOutputStream truncates the old backup, so the copy replaces it rather
            // than adding to it.
            outChannel = new FileOutputStream(backup).getChannel();
            // Copies bytes from offset 0 up to the source's size at this moment straight from
            // channel to channel.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            LogUtil.e("数据表备份成功");
        } catch (Exception e) {
            LogUtil.e("copy dataBase to SD error.");
            e.printStackTrace();
        } finally {
            // Runs whether or not the copy worked, so the file handles opened above are released.
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                LogUtil.e("file close error.");
                e.printStackTrace();
            }
        }
    }


    /**
     * 恢复草稿箱备份数据表
     */
    public static void getBackupDrafts(Activity activity) {
        //sd卡上的数据表备份
        File backup = new File(GlobalUtil.DB_CACHE_PATH, "dub.db");
        //判断sd卡上的数据表文件是否存在
        if (!backup.exists()) {
            // With no backup on external storage, restore does nothing and the live database is
            // untouched.
            return;
        }
        //恢复数据表之前先保证版本信息正确
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(backup, null);
        // The backup is opened as a database first and its stored version is capped at 6. A backup
        // at version 8 is set to 6, and one at 5 stays at 5. Because the exists check passed,
        // openOrCreateDatabase opens the file here and doesn't create it.
        if (db.getVersion() > 6) {
            db.setVersion(6);
        }
        // Closed before the byte copy so no database handle is held on the file while it is read
        // through a stream.
        db.close();

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        //真实的数据表
        File copyFile = new File(activity.getDatabasePath("dub") + ".db");
        try {
            //文件不存在时创建文件
            if (!copyFile.exists()) {
                copyFile.createNewFile();
            }

            inChannel = new FileInputStream(backup).getChannel();
            // Truncates the live database before the transfer writes the backup's bytes into it.
            outChannel = new FileOutputStream(copyFile).getChannel();

            inChannel.transferTo(0, inChannel.size(), outChannel);
            LogUtil.e("数据表恢复成功");
        } catch (Exception e) {
            // Errors are logged and swallowed as in the backup method, with the same log text.
            LogUtil.e("copy dataBase to SD error.");
            e.printStackTrace();
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                LogUtil.e("file close error.");
                e.printStackTrace();
            }
        }
    }


    /**
     * 普通键值存储
     *
     * @param key   key
     * @param value value
     */
    public static void putParam(String key, @NonNull Object value) {
        // Picks the writer by the value's runtime class name. Literal 5 autoboxes to Integer and
        // goes to putInt, while 5L goes to putLong. A Double such as 1.0 matches no case, so
        // nothing is stored and apply still runs on an empty edit. A null value throws here before
        // any write.
        String valueType = value.getClass().getSimpleName();
        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        switch (valueType) {
            case "String":
                editor.putString(key, (String) value);
                break;
            case "Integer":
                editor.putInt(key, (Integer) value);
                break;
            case "Long":
                editor.putLong(key, (Long) value);
                break;
            case "Float":
                editor.putFloat(key, (Float) value);
                break;
            case "Boolean":
                editor.putBoolean(key, (Boolean) value);
                break;
        }
        // apply updates memory at once and writes to disk in the background, whereas the setters
        // that call commit block until the write ends.
        editor.apply();
    }

    /**
     * 普通键值存储
     *
     * @param key          key
     * @param defaultValue default return value
     * @return 返回值
     */
    public static Object getParam(String key, Object defaultValue) {
        // The default's type picks the getter, so it must match what was stored under the key.
        // Reading an int key with a String default makes SharedPreferences throw
        // ClassCastException. A default of any other type is returned as is, without reading the
        // file.
        String valueType = defaultValue.getClass().getSimpleName();
        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        switch (valueType) {
            case "String":
                return sp.getString(key, (String) defaultValue);
            case "Integer":
                return sp.getInt(key, (Integer) defaultValue);
            case "Long":
                return sp.getLong(key, (Long) defaultValue);
            case "Float":
                return sp.getFloat(key, (Float) defaultValue);
            case "Boolean":
                return sp.getBoolean(key, (Boolean) defaultValue);
            default:
                return defaultValue;
        }
    }

    /**
     * Uses the application context and a separate file, "questionUpdataTime"; commit writes
     * synchronously on the calling thread.
     */
    public static void setUpdateTime(long time, String key) {
        SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences("questionUpdataTime", Context.MODE_PRIVATE).edit();
        editor.putLong(key, time);
        editor.commit();
    }

    public static long getUpdateTime(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("questionUpdataTime", Context.MODE_PRIVATE);
        // Returns 0 for a key that was never set.
        return sp.getLong(key, 0);
    }

    /**
     * Same as the application-context overload, except that it uses the caller's context and does
     * nothing when that context is null.
     */
    public static void setUpdateTime(Context context, long time, String key) {
        if (context == null){
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("questionUpdataTime", Context.MODE_PRIVATE).edit();
        editor.putLong(key, time);
        editor.commit();
    }

    /**
     * A single flag in its own file, written synchronously; the getter below returns false when
     * nothing was stored.
     */
    public static void setIsDropOldVersionTable(Context context, boolean dropOldVersion) {
        SharedPreferences.Editor editor = context.getSharedPreferences("dropOldVersionTable", Context.MODE_APPEND).edit();
        editor.putBoolean("dropOldVersion", dropOldVersion);
        editor.commit();
    }

    public static boolean getIsDropOldVersionTable(Context context) {
        SharedPreferences sp = context.getSharedPreferences("dropOldVersionTable", Context.MODE_APPEND);
        return sp.getBoolean("dropOldVersion",false);
    }

    /**
     * Keeps one response string under "result", replacing the previous one; the getter returns ""
     * when none was saved.
     */
    public static void setShowIndexResponse(Context context, String response) {
        SharedPreferences.Editor editor = context.getSharedPreferences("showIndexResponse", Context.MODE_APPEND).edit();
        editor.putString("result", response);
        editor.commit();
    }

    public static String getShowIndexResponse(Context context) {
        SharedPreferences sp = context.getSharedPreferences("showIndexResponse", Context.MODE_APPEND);
       return sp.getString("result", "");
    }

    /**
     * Same layout as the show-index cache, but in a separate file, so the two responses never
     * overwrite each other.
     */
    public static void setSpeakIndexResponse(Context context, String response) {
        SharedPreferences.Editor editor = context.getSharedPreferences("speakIndexResponse", Context.MODE_APPEND).edit();
        editor.putString("result", response);
        editor.commit();
    }

    public static String getSpeakIndexResponse(Context context) {
       // A null context gives the same "" result as a missing value.
       if (context == null){
           return "";
       }
        SharedPreferences sp = context.getSharedPreferences("speakIndexResponse", Context.MODE_APPEND);
        return sp.getString("result", "");
    }

    /**
     * 用obj对应的键值存对应的userInfo
     */
    public static void saveUserInfo(UserInfo userInfo, Context context) {
        if (context == null) {
            return;
        }
        // Writes the fields carried by UserInfo. The keys level, userSig, directMessage,
        // directMessageTitle, toDirectMessageTitle, groupCreateOrAdd and groupCreateOrAddTitle
        // aren't touched here, so their stored values survive.
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("username", userInfo.getUserName());
        editor.putString("userid", userInfo.getUserId());
        // The head picture is stored under "portrait", the key getHeadPicture and getUserInfo
        // read.
        editor.putString("portrait", userInfo.getHeadPicture());
        editor.putString("identity", userInfo.getIdentity());
        editor.putString("email", userInfo.getEmail());
        editor.putString("phone", userInfo.getPhone());
        editor.putLong("expirytime", userInfo.getExpiryTime());
        editor.putString("buyVip", userInfo.getBuyVip());
        editor.putString("loginWay", userInfo.getLoginWay());
        editor.putString("userToken", userInfo.getUserToken());
        editor.putLong("tokenExpire", userInfo.getTokenExpire());
        editor.putString("bgImage", userInfo.getBgImage());
        editor.putString("rongCloudToken", userInfo.getRongCloudToken());
        editor.putString("pwdIden", userInfo.getPwdIden());
        editor.putString("signature", userInfo.getSignature());
        editor.putString("faceSurround", userInfo.getFaceSurround());
        editor.putString("sex", userInfo.getSex());
        editor.putInt("timberAuthenticate", userInfo.getTimberAuthenticate());
        // commit blocks until the write finishes, so a read right after this call sees the new
        // profile.
        editor.commit();
    }

    /**
     * Stores one string field under any key in the profile file and applies it asynchronously.
     */
    public static void saveUserInfoByOne(String key, String content, Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, content);
        editor.apply();
    }

    /**
     * Unlike the UserInfo overload, this one also writes userSig.
     */
    public static void saveUserInfo(Context context, String userName, String identity, String userId
            , String portrait, String email, String phone, long expiryTime, String buyVip, String loginWay, String userToken
            , long tokenExpire, String bgImage, String rongCloudToken, String pwdIden, String signature, String sex, int userLevel, int timberAuthenticate, String userSig, String faceSurround) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("username", userName);
        editor.putString("identity", identity);
        editor.putString("userid", userId);
        editor.putString("portrait", portrait);
        editor.putString("email", email);
        editor.putString("phone", phone);
        editor.putLong("expirytime", expiryTime);
        editor.putString("buyVip", buyVip);
        editor.putString("loginWay", loginWay);
        editor.putString("userToken", userToken);
        editor.putLong("tokenExpire", tokenExpire);
        editor.putString("bgImage", bgImage);
        editor.putString("rongCloudToken", rongCloudToken);
        editor.putString("pwdIden", pwdIden);
        editor.putString("signature", signature);
        editor.putString("faceSurround", faceSurround);
        editor.putString("sex", sex);
        editor.putString("userSig", userSig);
        // -1 means the level is unknown. A userLevel of 3 stores level 3, while -1 keeps the
        // stored level, or getUserInfo's default of 1 if none was ever stored.
        if (userLevel != -1) {
            editor.putInt("level", userLevel);
        }
        editor.putInt("timberAuthenticate", timberAuthenticate);
        editor.commit();
    }

    /**
     * The map keys differ from the stored keys: userName goes to username, userId to userid and
     * headPicture to portrait. rongCloudToken isn't written by this overload. Unlike the other two
     * overloads, it writes the message and group fields.
     */
    public static void saveUserInfo(Context context, Map parase) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("username", GeneralUtils.getStringV(parase,"userName"));
        editor.putString("identity",  GeneralUtils.getStringV(parase,"identity"));
        editor.putString("userid",  GeneralUtils.getStringV(parase,"userId"));
        editor.putString("portrait",  GeneralUtils.getStringV(parase,"headPicture"));
        editor.putString("email",  GeneralUtils.getStringV(parase,"email"));
        editor.putString("phone",  GeneralUtils.getStringV(parase,"phone"));
        // Passes 0L as the default for both time fields. getUserInfo's own default for these keys
        // is -1, but since a value is always written here, later reads return the stored number.
        editor.putLong("expirytime",  GeneralUtils.getV(parase,"expiryTime",0L));
        editor.putString("buyVip",  GeneralUtils.getStringV(parase,"buyVip"));
        editor.putString("loginWay",  GeneralUtils.getStringV(parase,"loginWay"));
        editor.putString("userToken",  GeneralUtils.getStringV(parase,"userToken"));
        editor.putLong("tokenExpire",  GeneralUtils.getV(parase,"tokenExpire",0L));
        editor.putString("bgImage",  GeneralUtils.getStringV(parase,"bgImage"));
        editor.putString("pwdIden",  GeneralUtils.getStringV(parase,"pwdIden"));
        editor.putString("signature",  GeneralUtils.getStringV(parase,"signature"));
        editor.putString("sex",  GeneralUtils.getStringV(parase,"sex"));
        editor.putString("userSig",  GeneralUtils.getStringV(parase,"userSig"));
        editor.putString("faceSurround", GeneralUtils.getStringV(parase,"faceSurround"));
        // A -1 default means a map without userLevel leaves the stored level as it is.
        int userLevel =  GeneralUtils.getV(parase,"userLevel",-1);
        if (userLevel != -1) {
            editor.putInt("level", userLevel);
        }
        // These flags are given 1 as the default, which matches getUserInfo's default for them.
        editor.putInt("timberAuthenticate",  GeneralUtils.getV(parase,"timberAuthenticate",1));
        editor.putInt("directMessage",  GeneralUtils.getV(parase,"directMessage",1));
        editor.putString("directMessageTitle",  GeneralUtils.getStringV(parase,"directMessageTitle"));
        editor.putString("toDirectMessageTitle",  GeneralUtils.getStringV(parase,"toDirectMessageTitle"));
        editor.putInt("groupCreateOrAdd",  GeneralUtils.getV(parase,"groupCreateOrAdd",1));
        editor.putString("groupCreateOrAddTitle",  GeneralUtils.getStringV(parase,"groupCreateOrAddTitle"));
        // Uses apply, while the other two profile overloads commit synchronously.
        editor.apply();
    }


    /**
     * Only String, Boolean and Integer are written. A Long or a null content fails all three
     * checks, so nothing is stored.
     */
    public static void saveInfo(Context context, String key, Object content) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
            if (content instanceof String) {
                editor.putString(key, content.toString());

            } else if (content instanceof Boolean) {
                editor.putBoolean(key, (Boolean) content);

            } else if (content instanceof Integer) {
                editor.putInt(key, (Integer) content);
            }
            editor.apply();
        }
    }

    /**
     * Mirrors saveInfo's three types. Any other default type, or a null default, returns null
     * rather than the default itself.
     */
    public static Object getInfo(Context context, String key, Object defaultInfo) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultInfo instanceof String) {
            return sp.getString(key, (String) defaultInfo);
        } else if (defaultInfo instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultInfo);
        } else if (defaultInfo instanceof Integer) {
            return sp.getInt(key, (Integer) defaultInfo);

        } else {
            return null;
        }
    }

    public static void saveLevel(int level, Context context) {
        if (context != null) {
            int userLevel = level;
            // Uses the same -1 "unknown" value as the saveUserInfo overloads, so saveLevel(-1,
            // ctx) writes nothing.
            if (userLevel != -1) {
                SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
                editor.putInt("level", userLevel);
                editor.apply();
            }
        }
    }

    public static void saveSignature(String signature, Context context) {
        if (context != null) {
            // The context is only checked for null; the write goes through SPUtils under the
            // profile file name.
            SPUtils.getInstance(FILE_NAME).put("signature", signature);
        }
    }



    /**
     * 保存性别
     *
     * @param sex     性别
     * @param context 上下文
     */
    public static void saveSex(String sex, Context context) {
        if (context != null) {
            SPUtils.getInstance(FILE_NAME).put("sex", sex);
        }
    }

    /**
     * 获取用户头像链接
     *
     * @return 用户头像链接
     */
    public static String getHeadPicture() {
        // Returns "" when no profile has been saved or after clearUserInfo.
        return SPUtils.getInstance(FILE_NAME).getString("portrait", "");
    }

    /**
     * 获取用户UID
     *
     * @return 用户UID
     */
    public static String getUserId() {
        return SPUtils.getInstance(FILE_NAME).getString("userid", "");
    }


    /**
     * 获取用户token
     *
     * @return 用户token
     */
    public static String getUserToken() {
        // An empty string is returned when no token has been stored.
        return SPUtils.getInstance(FILE_NAME).getString("userToken", "");
    }

    public static void clearUserInfo(Context context) {
        if (context == null) {
            return;
        }
        // Clears every key in the profile file, including putParam and saveInfo values and not
        // only profile fields, then clears the SPUtils instance of the same name as well.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        SPUtils.getInstance(FILE_NAME).clear();
    }

    /**
     * Builds the key per user: userId "42" becomes "result_42", so responses cached for different
     * users are kept side by side.
     */
    public static void setDynamicResponse(String userId, Context context, String result) {
        SharedPreferences.Editor editor = context.getSharedPreferences("dynamicResponse", Context.MODE_APPEND).edit();
        editor.putString("result_" + userId, result);
        editor.apply();
    }

    public static String getDynamicResponse(String userId, Context context) {
        SharedPreferences sp = context.getSharedPreferences("dynamicResponse", Context.MODE_APPEND);
        return sp.getString("result_" + userId, "");
    }

    /**
     * Missing keys get defaults: "" for strings, -1 for both times, "0" for sex, and 1 for level,
     * timberAuthenticate, directMessage and groupCreateOrAdd.
     */
    public static UserInfo getUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        UserInfo userInfo = new UserInfo();
        userInfo.setUserName(sp.getString("username", ""));
        userInfo.setIdentity(sp.getString("identity", ""));
        userInfo.setUserId(sp.getString("userid", ""));
        userInfo.setHeadPicture(sp.getString("portrait", ""));
        userInfo.setEmail(sp.getString("email", ""));
        userInfo.setPhone(sp.getString("phone", ""));
        userInfo.setBuyVip(sp.getString("buyVip", ""));
        userInfo.setExpiryTime(sp.getLong("expirytime", -1));
        userInfo.setLoginWay(sp.getString("loginWay", ""));
        userInfo.setUserToken(sp.getString("userToken", ""));
        userInfo.setTokenExpire(sp.getLong("tokenExpire", -1));
        userInfo.setBgImage(sp.getString("bgImage", ""));
        userInfo.setRongCloudToken(sp.getString("rongCloudToken", ""));
        userInfo.setPwdIden(sp.getString("pwdIden", ""));
        userInfo.setSignature(sp.getString("signature", ""));
        userInfo.setSex(sp.getString("sex", "0"));
        userInfo.setUserLevel(sp.getInt("level", 1));
        userInfo.setTimberAuthenticate(sp.getInt("timberAuthenticate", 1));
        userInfo.setUserSig(sp.getString("userSig",""));
        userInfo.setFaceSurround(sp.getString("faceSurround",""));
        userInfo.setDirectMessage(sp.getInt("directMessage",1));
        userInfo.setDirectMessageTitle(sp.getString("directMessageTitle",""));
        userInfo.setToDirectMessageTitle(sp.getString("toDirectMessageTitle",""));
        userInfo.setGroupCreateOrAdd(sp.getInt("groupCreateOrAdd",1));
        userInfo.setGroupCreateOrAddTitle(sp.getString("groupCreateOrAddTitle",""));
        return userInfo;
    }

    public static void savePlaySetting(Context mContext, boolean isOpen) {
        if (mContext != null) {
            // A separate "userSettings" file with one boolean, written synchronously; the getter
            // below returns false until it is set.
            SharedPreferences sp = mContext.getSharedPreferences("userSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("isOpen", isOpen);
            edit.commit();
        }
    }

    public static boolean getPlaySetting(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("userSettings", Context.MODE_PRIVATE);
        return sp.getBoolean("isOpen", false);
    }

    public static void isCanShowAd(boolean canShowAd) {
        // The setter has the same name as the getter and is told apart by its boolean parameter;
        // the value goes to SPUtils.getInstance() with no file name.
        SPUtils.getInstance().put("isCanShowAd", canShowAd);
    }

    public static boolean isCanShowAd() {
        // Returns true when the flag was never stored.
        return SPUtils.getInstance().getBoolean("isCanShowAd", true);
    }

    public static void isCoherentDubTips(boolean isShow) {
        SPUtils.getInstance().put("isCoherentDubTips", isShow);
    }
    public static boolean isCoherentDubTips() {
        // Returns false until the flag is first set.
        return SPUtils.getInstance().getBoolean("isCoherentDubTips", false);
    }

    public static void setSellCombinationCourseIden(boolean b) {
        SPUtils.getInstance().put("sellCombinationCourseIden", b);
    }

    public static boolean getSellCombinationCourseIden() {
        // Returns false until the flag is first set.
        return SPUtils.getInstance().getBoolean("sellCombinationCourseIden", false);
    }

    public static void setFirstOpen(Context context, int version) {
        // Stores an int version number; getFirstOpen returns 0 when none was saved.
        SharedPreferences.Editor editor = context.getSharedPreferences("oldVersion", Context.MODE_APPEND).edit();
        editor.putInt("oldVersion", version);
        editor.commit();
    }

    public static int getFirstOpen(Context context) {
        SharedPreferences sp = context.getSharedPreferences("oldVersion", Context.MODE_APPEND);
        return sp.getInt("oldVersion", 0);
    }

    public static void setFirstOpenService(Context context, int version) {
        // Works the same way as setFirstOpen, but in its own file under the key "version", with 0
        // returned when nothing is stored.
        SharedPreferences.Editor editor = context.getSharedPreferences("firstOpenServiceVersion", Context.MODE_APPEND).edit();
        editor.putInt("version", version);
        editor.commit();
    }

    public static int getFirstOpenService(Context context) {
        SharedPreferences sp = context.getSharedPreferences("firstOpenServiceVersion", Context.MODE_APPEND);
        return sp.getInt("version", 0);
    }

    public static String getToDirectMessageTitle() {
        // Reads through getParam, which uses the profile file that saveUserInfo(Map) writes this
        // title to; the "" default selects getString.
        return getParam("toDirectMessageTitle","").toString();
    }

    public static String getDirectMessageTitle() {
        return getParam("directMessageTitle","").toString();
    }

    public static int getDirectMessage() {
        // The default 1 boxes to Integer, so getParam calls getInt, and the cast unboxes the
        // result.
        return (int)getParam("directMessage",1);
    }



    /**
     * 发送修改用户信息的广播
     *  @param target 要求修改的目标
     * @param isCanRefresh 是否能刷新
     */
    public static void postUpdateInfoEvent(int target, boolean isCanRefresh) {
        // Posts the event on the default EventBus instance. Subscribers to UpdateUserInfoEvent
        // receive it on the thread set by each one's thread mode.
        UpdateUserInfoEvent updateUserInfoEvent = new UpdateUserInfoEvent(target, isCanRefresh);
        EventBus.getDefault().post(updateUserInfoEvent);
    }
}
