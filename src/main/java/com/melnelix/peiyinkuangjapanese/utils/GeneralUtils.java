/*
 * Static helpers shared by the app's screens: time and label formatting, copying values between
 * objects and out of maps, loading drawables, colors, dimensions and strings through
 * MyApplication.getAppContext(), permission prompts, dialogs, popups and snackbars, routing ad
 * clicks to screens, and keyboard, media-scan and process control. No instance state is kept; the
 * two static fields only cache a reflected field for fixLeak across calls. The permission helpers
 * go through showSingleDialog2, so the system request starts only after the user taps the agree
 * button and its result arrives later through a callback. The dialog helpers each fill a builder
 * with title, message, button texts, listeners and color, then create and show the dialog at once.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import storage.AppContextHolder;
import storage.PermissionChecker;
import storage.StoragePermissionPaths;
import app.store.JsonPath;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.ui.welcome.activity.AdvDetailHtml5Activity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.DubCompetitionDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.activity.DynamicReportActivity;
import com.melnelix.peiyinkuangjapanese.ui.elective.activity.CourseIntroduceActivity;
import com.melnelix.peiyinkuangjapanese.ui.elective.activity.CourseListActivity;
import com.melnelix.peiyinkuangjapanese.ui.pay.activity.CourseVipDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.BaseVideoSearchActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.SpecialVideoActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.MultipleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.MultipleChoiceDialog2;
import com.melnelix.peiyinkuangjapanese.view.dialog.SingleShowToastDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用的工具集合
 */
@SuppressLint("WrongConstant")
public class GeneralUtils {
    /**
     * Reflected field found by fixLeak. It is static, so once a lookup succeeds every later call
     * in the process reuses it instead of searching again.
     */
    private static Field field;
    /**
     * Gate for fixLeak: when false, fixLeak returns before touching InputMethodManager. It starts
     * true and only fixLeak can clear it.
     */
    private static boolean hasField = true;

    /**
     * Maps a stored login-type code to a display line made of a fixed prefix and a method label.
     * Only codes 0, 3, 4 and 5 produce text; any other code, such as 1 or 2, leaves the builder
     * empty and returns "".
     */
    public static String getLastLoginTypeStr(int lastLoginType) {
        StringBuilder sb = new StringBuilder();
        switch (lastLoginType) {
            case 0:
                sb.append("上次登录方式：");
                sb.append("账号密码登录");
                break;

            case 3:
                sb.append("上次登录方式：");
                sb.append("微信登录");
                break;

            case 4:
                sb.append("上次登录方式：");
                sb.append("微博登录");
                break;

            case 5:
                sb.append("上次登录方式：");
                sb.append("华为登录");
                break;
        }
        return sb.toString();
    }

    //格式化数据为 00
    private static String formatStr(int src) {
        // Pads only single digits: 7 gives "07", 42 gives "42", and 125 gives "125" with nothing
        // cut off. Values below zero come back unpadded.
        return (src >= 0 && src <= 9) ? ("0" + src) : ("" + src);
    }

    //传递秒数获取格式化时间
    public static String secondsFormat(int secondsAll, boolean isChinese) {
        // Splits total seconds into minutes and seconds with no hour part, so 125 gives "02:05"
        // (or "02分05秒" when isChinese) and 3725 gives "62:05".
        if (isChinese) {
            return formatStr(secondsAll / 60) + "分" + formatStr(secondsAll % 60) + "秒";
        }
        return formatStr(secondsAll / 60) + ":" + formatStr(secondsAll % 60);
    }

    //传递毫秒数获取格式化时间
    public static String secondsFormat(long longSecond, boolean isChinese) {
        // Milliseconds become whole seconds by integer division, dropping the fraction: 125999 ms
        // becomes 125 s and formats as "02:05". Second counts above Integer.MAX_VALUE wrap when
        // cast to int.
        int secondsAll = (int) (longSecond / 1000);
        if (isChinese) {
            return formatStr(secondsAll / 60) + "分" + formatStr(secondsAll % 60) + "秒";
        }
        return formatStr(secondsAll / 60) + ":" + formatStr(secondsAll % 60);
    }

    /**
     * 复制文本内容到剪贴板
     *
     * @param context
     * @param copyText
     */
    public static void copyContent(Context context, String copyText) {
        // Delegates with a default success toast text.
        copyContent(context, copyText, "☺ 已复制到剪贴板~");
    }

    /**
     * 复制文本内容到剪贴板
     *
     * @param context
     * @param copyText
     */
    public static void copyContent(Context context, String copyText, String message) {
        // A null text copies nothing and shows no toast; an empty string is still copied.
        if (copyText == null) {
            return;
        }
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb == null) {
            return;
        }
        // Replaces the whole clipboard with plain text; the toast is shown only once this point is
        // reached.
        cmb.setText(copyText);
        ToastUtil.showToast(message);
    }

    /**
     * 反射方式，复制对象间的属性，默认必须有getter、setter方法，否则不进行相应的属性复制
     * <p>
     * 比较耗费性能，尽量不要大量的，高频率的使用
     *
     * @param otherBean      属性来源
     * @param bean           目标属性
     * @param otherBeanClass 来源类
     * @param beanClass      目标类
     * @param <T>
     * @param <K>
     * @return
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public static <T, K> T mergeByPublicMethod(K otherBean,
                                               T bean,
                                               Class<K> otherBeanClass,
                                               Class<T> beanClass) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // A null source returns null without touching bean. Every public method of beanClass whose
        // name starts with "set" is indexed by the rest of its name; then each public "get" method
        // of otherBeanClass whose suffix is in that index is invoked, and its result is passed to
        // the setter. Example: a source getNickName() returning "a" and a target
        // setNickName(String) lead to setNickName("a") on bean.
        if (otherBean == null) {
            return null;
        }
        Map<String, Method> setName = new HashMap<>();
        Method[] methods = beanClass.getMethods();
        for (Method beanMethod : methods) {
            if (beanMethod.getName().startsWith("set")) {
                // Overloaded setters share one suffix key, so only the last one returned by
                // getMethods() is kept for that property. Properties exposed only through "is"
                // getters are not copied, because only the "get" prefix is matched.
                setName.put(beanMethod.getName().substring(3), beanMethod);
            }
        }
        methods = otherBeanClass.getMethods();
        for (Method otherBeanMethod : methods) {
            if (otherBeanMethod.getName().startsWith("get")) {
                // Inherited getters take part too, since getMethods() includes superclass members.
                // A getter whose result does not fit the setter's parameter makes invoke throw
                // IllegalArgumentException, which ends the copy with bean only partly filled.
                if (setName.containsKey(otherBeanMethod.getName().substring(3))) {
                    //赋值
                    setName.get(otherBeanMethod.getName().substring(3))
                            .invoke(bean, otherBeanMethod.invoke(otherBean));
                }
            }
        }
        // Returns the same instance that was passed in, now changed in place.
        return bean;
    }

    /**
     * 通过反射，直接复制属性
     *
     * @param otherBean      来源对象
     * @param beanClass      来源class类对象
     * @param otherBeanClass 目标class类对象
     * @return
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public static <T, K> T copyByMethod(K otherBean,
                                        Class<K> beanClass,
                                        Class<T> otherBeanClass) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Here beanClass describes the source object and otherBeanClass the type being created;
        // the call below passes them to mergeByPublicMethod in that source-then-target order.
        if (otherBean == null) {
            return null;
        }
        //通过空构造器创建另外一个bean类
        T another = otherBeanClass.newInstance();
        // Class.newInstance needs an accessible no-argument constructor on the target type; the
        // new object is then filled through the setter matching above.
        return mergeByPublicMethod(otherBean, another, beanClass, otherBeanClass);
    }

    /**
     * 给TextView设置左侧图片
     *
     * @param textView
     * @param leftId
     */
    public static void drawableLeft(TextView textView, int leftId) {
        // Loads the resource through the application context, with Context.getDrawable from
        // Lollipop on and the Resources call before it. setCompoundDrawables replaces all four
        // positions, so any top, right or bottom drawable already on the view is cleared.
        Drawable left;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            left = MyApplication.getAppContext().getDrawable(leftId);
        } else {
            left = MyApplication.getAppContext().getResources().getDrawable(leftId);
        }
        //必须设置图片大小，否则不显示
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        textView.setCompoundDrawables(left, null, null, null);
    }

    /**
     * 设置drawableLeft
     *
     * @param textView
     * @param left
     */
    public static void drawableLeft(TextView textView, Drawable left) {
        // The drawable is used as given, so the caller must have set its bounds or it will not
        // draw; the other three positions are cleared.
        textView.setCompoundDrawables(left, null, null, null);
    }

    /**
     * 给TextView设置右侧图片
     *
     * @param textView
     * @param rightId
     */
    public static void drawableRight(TextView textView, int rightId) {
        // Same loading path as drawableLeft; only the right position is filled and the other three
        // are cleared.
        Drawable right;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            right = MyApplication.getAppContext().getDrawable(rightId);
        } else {
            right = MyApplication.getAppContext().getResources().getDrawable(rightId);
        }
        //必须设置图片大小，否则不显示
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        textView.setCompoundDrawables(null, null, right, null);
    }

    /**
     * 设置drawableRight
     *
     * @param textView
     * @param right
     */
    public static void drawableRight(TextView textView, Drawable right) {
        // The caller must set bounds beforehand; the other positions are cleared.
        textView.setCompoundDrawables(null, null, right, null);
    }

    /**
     * 录音获取权限判定
     *
     * @param recordCallback 调用权限的回调结果集
     * @return true表示已经获取成功，否则拒绝
     */
    public static boolean applyRecordAudioPower(Context context, String tips, PermissionUtils.SimpleCallback recordCallback) {
        // Returns true at once when recording is already allowed. Otherwise it shows a
        // non-cancelable consent dialog and returns false right away; the system request starts
        // only when the user taps agree, and its outcome reaches recordCallback later. Rejecting
        // passes no listener, so this method starts no request in that case.
        boolean isGranted = PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO);
        if (!isGranted) {
            showSingleDialog2(context,
                    "权限申请",
                    tips,
                    "我同意",
                    "拒绝",
                    false,
                    (DialogInterface dialog, int which) -> {
                        // The consent dialog is dismissed first, so it is gone before the system
                        // permission prompt appears.
                        dialog.dismiss();
                        PermissionUtils.permission(Manifest.permission.RECORD_AUDIO)
                                .callback(recordCallback).request();
                    }, null);

            return false;
        }
        return true;
    }

    /**
     * 获取sdcard读写权限
     *
     * @param recordCallback 调用权限的回调结果集
     * @return true表示已经获取成功，否则拒绝
     */
    public static boolean applyExternalStoragePower(Context context, String tips, PermissionUtils.SimpleCallback recordCallback) {
        // 优先判断是否已有存储权限
        if (PermissionChecker.isGranted(AppContextHolder.get(), context)) {
            // The PermissionChecker test runs first and returns early; only when it fails is the
            // permission list built and checked with PermissionUtils.
            return true;
        }
        // The dialog callback captures this same array, so the request asks for exactly the
        // permissions that were just checked. The method returns false while the dialog is up;
        // results reach recordCallback later.
        final String[] permissions = StoragePermissionPaths.getPermissions(context, 0);
        boolean isGranted = PermissionUtils.isGranted(permissions);
        if (!isGranted) {
            showSingleDialog2(context,
                    "权限申请",
                    tips,
                    "我同意",
                    "拒绝",
                    false,
                    (DialogInterface dialog, int which) -> {
                        dialog.dismiss();
                        PermissionUtils.permission(permissions)
                                .callback(recordCallback).request();
                    }, null);

            return false;
        }
        return true;
    }

    /**
     * 申请权限
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean applyPermissionTips(Context context, String tips, DialogInterface.OnClickListener listener, String... permission) {
        // Unlike the two methods above, this one requests nothing itself: the caller's listener
        // runs on agree and must start the request. The return value is only the grant state at
        // call time.
        boolean isGranted = PermissionUtils.isGranted(permission);
        if (!isGranted) {
            showSingleDialog2(context,
                    "权限申请",
                    tips,
                    "我同意",
                    "拒绝",
                    false,
                    listener,
                    null);
        }

        return isGranted;
    }

    //开始广告事件跳转
    public static void startShowAdvJumpEvent(Context curContext, String adAddress, String adUrl) {
        // A null context is ignored, but adAddress must be non-null because switching on a null
        // String throws NullPointerException. Unlisted values do nothing.
        if (curContext == null) return;
        switch (adAddress) {
            case "video"://视频
                // For "video", "course" and "courseList" the context is cast to Activity and
                // finished after the next screen starts, so curContext must be an Activity for
                // those values or a ClassCastException follows. "set" and "combinationCourse"
                // leave the caller open.
                curContext.startActivity(VideoDetailActivity.getJumpIntent(curContext, adUrl, true));
                ((Activity) curContext).finish();
                break;
            case "set"://专题
                curContext.startActivity(SpecialVideoActivity.getJumpIntent(curContext, adUrl));
                break;
            case "course"://课程
                curContext.startActivity(CourseIntroduceActivity.getJumpIntent(curContext, adUrl, true));
                ((Activity) curContext).finish();
                break;
            case "courseList"://课程列表
                curContext.startActivity(IndexActivity.getJumpIntent(curContext, "StudyFragment", false));
                ((Activity) curContext).finish();
                break;
            case "combinationCourse"://组合课程
                CourseVipDetailActivity.start(curContext, adUrl, "组合课程");
                break;
            default:
                break;
        }
    }

    //广告事件跳转
    public static void advJumpEvent(Context context, String advType, String skip) {
        // Routes by the ad type code, passed as a string; advType must be non-null for the switch,
        // and unlisted codes do nothing. No branch here finishes the caller.
        if (context == null) return;
        switch (advType) {
            case "5"://视频
                context.startActivity(VideoDetailActivity.getJumpIntent(context, skip));
                break;
            case "3"://课程
                // The course screen gets the id directly as the "courseId" extra rather than
                // through a factory method.
                Intent intent1 = new Intent(context, CourseIntroduceActivity.class);
                intent1.putExtra("courseId", skip);
                context.startActivity(intent1);
                break;
            case "2"://html
                // An empty or null skip value opens nothing for html ads.
                if (!TextUtils.isEmpty(skip)) {
                    AdvDetailHtml5Activity.start(context, skip, null);
                }
                break;
            case "9"://配音比赛
                DubCompetitionDetailActivity.start(context, skip);
                break;
            case "4"://专题
                context.startActivity(SpecialVideoActivity.getJumpIntent(context, skip));
                break;
            case "1"://组合课程
                CourseVipDetailActivity.start(context, skip, "组合课程");
                break;
            case "8"://课程列表
                context.startActivity(CourseListActivity.getJumpIntent(context, skip, "课程列表"));
                break;
            case "6"://视频搜索结果
                try {
                    // For search ads, skip holds a JSON object whose type, typeId and labelId
                    // values are passed on as strings. JSONObject.get throws JSONException when a
                    // key is absent, and the constructor throws it for text that is not JSON;
                    // either case lands in the catch, which shows the unknown-error toast instead
                    // of opening search.
                    JSONObject jsonObject = new JSONObject(skip);
                    BaseVideoSearchActivity.start(context,
                            jsonObject.get("type") == null ? "" : jsonObject.get("type").toString(),
                            jsonObject.get("typeId") == null ? "" : jsonObject.get("typeId").toString(),
                            jsonObject.get("labelId") == null ? "" : jsonObject.get("labelId").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(context, R.string.unknow);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 给TextView设置四周的图片，-1 表示不设置
     *
     * @param textView
     * @param leftId
     * @param topId
     * @param rightId
     * @param bottomId
     */
    public static void drawableAll(TextView textView, int leftId, int topId, int rightId, int bottomId) {
        // Each id goes through getDrawable, where -1 yields null; a null position clears whatever
        // drawable was there.
        textView.setCompoundDrawables(getDrawable(leftId),
                getDrawable(topId),
                getDrawable(rightId),
                getDrawable(bottomId));
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private static Drawable getDrawable(int drawable) {
        // -1 marks "no drawable". Unlike getDrawables, this always uses Resources.getDrawable and
        // sizes the result to its minimum width and height.
        if (drawable == -1) {
            return null;
        }
        Drawable drawable1 = MyApplication.getAppContext().getResources().getDrawable(drawable);
        if (drawable1 == null) {
            return null;
        }
        //必须设置图片大小，否则不显示
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        return drawable1;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public static Drawable getDrawables(@DrawableRes int drawableId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The drawable comes back without bounds; callers that pass it to setCompoundDrawables
            // must set bounds themselves.
            return MyApplication.getAppContext().getDrawable(drawableId);
        } else {
            return MyApplication.getAppContext().getResources().getDrawable(drawableId);
        }
    }

    /**
     * 获取课程难度等级的描述
     *
     * @param time
     * @return
     */
    public static String getDifficultyLevelStr(int time) {
        // Levels 1 to 5 map to fixed labels; any other value, including 0, returns "".
        String ret = "";
        switch (time) {
            case 1:
                ret = "入门级";
                break;
            case 2:
                ret = "简单";
                break;
            case 3:
                ret = "普通";
                break;
            case 4:
                ret = "有点难";
                break;
            case 5:
                ret = "高难";
                break;
        }
        return ret;
    }

    public static int getColors(@ColorRes int color) {
        // Context.getColor is used from Marshmallow on, and the Resources call before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return MyApplication.getAppContext().getColor(color);
        } else {
            return MyApplication.getAppContext().getResources().getColor(color);
        }
    }

    public static int getDimens(@DimenRes int dimenId) {
        // getDimensionPixelSize converts the dimension to whole pixels for the current density.
        return MyApplication.getAppContext().getResources().getDimensionPixelSize(dimenId);
    }

    public static String getString(@StringRes int res) {
        // Resolved with the application context's resources, not an activity's.
        return MyApplication.getAppContext().getResources().getString(res);
    }

    /**
     * 从Context中找出所在的Activity，找不到返回null
     *
     * @param context
     * @return
     */
    public static Activity getActivity(Context context) {
        // Walks down wrapper chains: an Activity wrapped in a ContextThemeWrapper is found after
        // one getBaseContext step. The loop returns null as soon as it reaches a context that is
        // not a ContextWrapper, so an Application or Service context, whose base is not an
        // Activity, yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 获取默认的存储目录
     *
     * @return
     */
    public static String getDefaultStorageDirectory() {
        // From Android R on the path is the app's external files folder, falling back to its internal
        // data folder when that is empty.
        // Older systems use the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String path = PathUtils.getExternalAppFilesPath();
            return TextUtils.isEmpty(path) ? PathUtils.getInternalAppDataPath() : path;
        }
        // Returns only a path string; no directory is created or checked.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 新版本的提示弹窗
     *
     * @param fragmentManager
     * @param tag              设置弹窗的唯一标识
     * @param shouTitle
     * @param extendView
     * @param clickRightToFind
     */
    public static void showNewSingleDialog(FragmentManager fragmentManager,
                                           String tag,
                                           String shouTitle,
                                           String extendView,
                                           String clickRightToFind) {
        // A null manager does nothing. The tag identifies the dialog: an existing
        // SingleShowToastDialog under that tag is removed first, so at most one such dialog stays
        // per tag. A fragment of another type under the same tag is left in place.
        if (fragmentManager == null) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment instanceof SingleShowToastDialog) {
            // 先把旧弹窗给干掉
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
        // 再把新弹窗给弹出来
        SingleShowToastDialog.getInstance(true, shouTitle, extendView, clickRightToFind)
                .show(fragmentManager, tag);
    }

    /**
     * 新版本的提示弹窗
     *
     * @param context
     * @param tag              设置弹窗的唯一标识
     * @param shouTitle
     * @param extendView
     * @param clickRightToFind
     */
    public static void showNewSingleDialog(Context context,
                                           String tag,
                                           String shouTitle,
                                           String extendView,
                                           String clickRightToFind) {
        // Contexts that are not a FragmentActivity, including an application context, show
        // nothing.
        if (context instanceof FragmentActivity) {
            showNewSingleDialog(((FragmentActivity) context).getSupportFragmentManager(),
                    tag,
                    shouTitle,
                    extendView,
                    clickRightToFind);
        }

    }

    /**
     * 弹出系统弹框信息
     *
     * @param context
     * @param tips
     */
    public static void showSingleDialog(Context context, String tips) {
        // Shows a message-only dialog; the chained title overload gets a null title and so leaves
        // the title unset.
        showSingleDialog(context, null, tips);
    }

    /**
     * 弹出系统弹框信息
     *
     * @param context
     * @param tips
     * @param listener
     */
    public static void showSingleDialog(Context context, String tips, DialogInterface.OnClickListener listener) {
        // Unlike the title overloads, this one hands the caller's listener to the button instead
        // of a built-in dismiss.
        showSingleDialog(context, tips, "知道了", listener);
    }

    /**
     * Fills in a default button text; the four-argument overload makes that button dismiss.
     */
    public static void showSingleDialog(Context context, String title, String tips) {
        showSingleDialog(context, title, tips, "我知道了");
    }

    /**
     * 提示弹框信息
     *
     * @param context
     * @param title
     * @param tips
     * @param negativeTips
     */
    public static void showSingleDialog(Context context, String title, String tips, String negativeTips) {
        // Pink-themed single-button dialog whose only button dismisses it. A null or empty title
        // leaves the builder's title unset.
        MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(context);
        //设置内容
        builder.setMessage(tips);
        builder.setNegativeButton(negativeTips, (d, w) -> d.dismiss());
        builder.setColorId(R.color.mainPink);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        MultipleChoiceDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 弹出系统弹框信息
     *
     * @param context
     * @param negativeTips
     * @param listener
     */
    public static void showSingleDialog(Context context, String tips, String negativeTips, DialogInterface.OnClickListener listener) {
        // Same pink styling as above, but the caller's listener handles the button and no title is
        // set.
        MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(context);
        //设置内容
        builder.setMessage(tips);
        builder.setNegativeButton(negativeTips, listener);
        builder.setColorId(R.color.mainPink);
        MultipleChoiceDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 弹出系统弹框信息
     *
     * @param context
     * @param negativeTips
     * @param listener
     */
    public static void showSingleDialog(Context context, String tips, String negativeTips, boolean isCancelable, DialogInterface.OnClickListener listener) {
        // Differs from the pink overloads by the mainBlue color, the icon and a cancelable flag
        // chosen by the caller.
        MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(context);
        //设置内容
        builder.setMessage(tips);
        builder.setNegativeButton(negativeTips, listener);
        builder.setIconSource(R.mipmap.img_double_choice);
        builder.setColorId(R.color.mainBlue);
        builder.setIsCancelable(isCancelable);
        MultipleChoiceDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 弹出系统弹框信息
     *
     * @param context
     * @param negativeTips
     * @param listener
     */
    public static void showSingleDialog(Context context, String title, String tips, String negativeTips, boolean isCancelable, DialogInterface.OnClickListener listener) {
        // Like the overload above but with a title and without the icon; the title is passed on
        // even when null or empty.
        MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(context);
        //设置内容
        builder.setTitle(title);
        builder.setMessage(tips);
        builder.setNegativeButton(negativeTips, listener);
        builder.setColorId(R.color.mainBlue);
        builder.setIsCancelable(isCancelable);
        MultipleChoiceDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 权限选择对话框
     *
     * @param context
     * @param tips
     */
    public static void showPermissionDialog(Context context, String tips) {
        // Non-cancelable two-button dialog: the positive action dismisses and opens the settings
        // page through PermissionUtils.jumpToSetting; the negative one only dismisses.
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(context);
        builder.setMessage(tips)
                .setIsCancelable(false)
                .setPositiveButton("去设置",
                        (dialog, which) -> {
                            dialog.dismiss();
                            //跳转到系统设置权限页面
                            PermissionUtils.jumpToSetting(context);
                        })
                .setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                }).create().show();

    }

    /**
     * 弹出系统弹框信息
     *
     * @param context
     * @param negativeTips
     * @param listener
     */
    public static void showSingleDialog2(Context context, String title, String tips, String negativeTips, String rejectTips, boolean isCancelable, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener rejectListener) {
        // Two-action dialog used by the permission helpers: the "negative" slot carries the agree
        // text and its listener, and the separate reject slot carries the refuse text. A null
        // rejectListener is passed through unchanged.
        MultipleChoiceDialog2.Builder builder = new MultipleChoiceDialog2.Builder(context);
        builder.setTitle(title);
        builder.setMessage(tips);
        builder.setNegativeButton(negativeTips, listener);
        builder.setRejectButton(rejectTips, rejectListener);
        builder.setIconSource(R.mipmap.img_double_choice);
        builder.setColorId(R.color.mainBlue);
        builder.setIsCancelable(isCancelable);
        MultipleChoiceDialog2 dialog = builder.create();
        dialog.show();
    }

    /**
     * <p>Title: showToastDialog</p>
     * <p>Description: 显示公共左边弹框 </p>
     *
     * @param context
     * @param title
     * @param tips
     * @param left
     * @param right
     * @param listener
     */
    public static void showToastDialog(Context context,
                                       String title,
                                       String tips,
                                       String left,
                                       String right,
                                       DialogInterface.OnClickListener listener) {
        // Delegates with isLeftOk false, so left is the dismiss-only button and right runs
        // listener.
        showToastDialog(context, title, tips, left, right, false, listener);
    }

    /**
     * <p>Title: showToastDialog</p>
     * <p>Description: 显示公共左边弹框 </p>
     *
     * @param context
     * @param title
     * @param tips
     * @param left
     * @param right
     * @param listener
     */
    public static void showToastDialog(Context context,
                                       String title,
                                       String tips,
                                       String left,
                                       String right,
                                       View extendView,
                                       DialogInterface.OnClickListener listener) {
        // A null context shows nothing. extendView goes to the builder as extra content; the left
        // button only dismisses and the right one runs listener.
        if (context == null) {
            return;
        }

        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(tips);
        builder.setExtendView(extendView);
        builder.setNegativeButton(left, (d, w) -> d.dismiss());
        builder.setPositiveButton(right, listener);
        DoubleChoiceDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * <p>Title: showToastDialog</p>
     * <p>Description: 显示公共左边弹框 </p>
     *
     * @param context
     * @param title
     * @param tips
     * @param left
     * @param right
     * @param listener
     */
    public static void showToastDialog(Context context,
                                       String title,
                                       String tips,
                                       String left,
                                       String right,
                                       boolean isLeftOk,
                                       DialogInterface.OnClickListener listener) {
        if (context == null) {
            return;
        }

        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(tips);
        //取消按钮直接关闭弹框，确认按钮响应事件；isLeftOk 时左右文字互换
        builder.setLeftOk(isLeftOk);
        // Example: with left "确定", right "取消" and isLeftOk true, the listener is bound to "确定" and
        // the dismiss-only button shows "取消".
        builder.setNegativeButton(isLeftOk ? right : left, (d, w) -> d.dismiss());
        builder.setPositiveButton(isLeftOk ? left : right, listener);
        DoubleChoiceDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * <p>Title: showToastDialog</p>
     * <p>Description: 显示公共左边弹框 </p>
     *
     * @param context
     * @param title
     * @param tips
     * @param left
     * @param right
     * @param listener
     * @return
     */
    public static DoubleChoiceDialog showToastDialog(Context context,
                                                     String title,
                                                     String tips,
                                                     String left,
                                                     String right,
                                                     DialogInterface.OnClickListener listener,
                                                     DialogInterface.OnClickListener nativeListener) {
        // Returns the dialog so the caller can keep and dismiss it later; a null context returns
        // null and shows nothing. Both buttons use caller-supplied listeners instead of a built-in
        // dismiss.
        if (context == null) {
            return null;
        }

        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(tips);
        builder.setNegativeButton(left, nativeListener);
        builder.setPositiveButton(right, listener);
        DoubleChoiceDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * 弹窗
     *
     * @param context
     * @param title
     * @param tips
     * @param left
     * @param right
     * @param listener
     * @param cancelable
     */
    public static void showToastDialog(Context context,
                                       String title,
                                       String tips,
                                       String left,
                                       String right,
                                       DialogInterface.OnClickListener listener,
                                       boolean cancelable) {
        // Same as the basic two-button overload with cancelable passed on; the left button only
        // dismisses and the right one runs listener.
        if (context == null) {
            return;
        }

        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(tips);
        builder.setIsCancelable(cancelable);
        builder.setNegativeButton(left, (d, w) -> d.dismiss());
        builder.setPositiveButton(right, listener);
        DoubleChoiceDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 根据课程id获取书名
     *
     * @param courseId
     * @return
     */
    public static String getBookTitleById(String courseId) {
        // The lookup table is rebuilt on every call from string resources, so the course ids live
        // in resources. An id not in the table, or null, returns "". If two resources hold the
        // same id, the later put wins.
        String bookName;
        Map<String, String> courseNameMap = new HashMap<>();
        courseNameMap.put(getString(R.string.course_upper_id), "初级上册");
        courseNameMap.put(getString(R.string.course_lower_id), "初级下册");
        courseNameMap.put(getString(R.string.course_seven_grade_id), "七年级");
        courseNameMap.put(getString(R.string.course_eighth_grade_id), "八年级");
        courseNameMap.put(getString(R.string.course_ninth_grade_id), "九年级");
        courseNameMap.put(getString(R.string.compulsory_course_one), "必修 (一)");
        courseNameMap.put(getString(R.string.compulsory_course_two), "必修 (二)");
        courseNameMap.put(getString(R.string.compulsory_course_three), "必修 (三)");
        bookName = courseNameMap.get(courseId);

        return bookName == null ? "" : bookName;
    }

    /**
     * 获取随机名称：前缀 + 当前时间 + "_" + 随机数
     *
     * @param profix 返回结果前缀
     * @return 随机名称
     */
    public static String getRandomName(String profix) {
        if (TextUtils.isEmpty(profix)) {

            // The name is the prefix, then a 14-digit local timestamp (yyyyMMddHHmmss), "_" and a
            // number from 0 to 99. The prefix is left out when null or empty; for example, prefix
            // "rec" gives "rec", the timestamp, "_", then a number such as 42. With only 100
            // suffixes, names made within the same second can repeat.
            return DateUtil.longToString(new Date().getTime(), "yyyyMMddHHmmss") + "_" + new Random().nextInt(100);
        } else {
            return profix + DateUtil.longToString(new Date().getTime(), "yyyyMMddHHmmss") + "_" + (int) (Math.random() * 100);
        }
    }

    /**
     * 获取标签
     *
     * @param context
     * @return
     */
    public static long getTagByContext(Context context) {
        // Returns the BaseActivity's tag; a null context or any other context type gives -1. That
        // includes an Activity not derived from BaseActivity and a wrapped context, since no
        // unwrapping is done.
        long tag = -1;
        if (context != null) {
            if (context instanceof BaseActivity) {
                return ((BaseActivity) context).getTag();
            }
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getV(Map map, String key, T defaultVal) {
        // Reads map[key] and converts it to the runtime type of defaultVal, chosen by simple class
        // name. A missing key or a null value returns defaultVal. defaultVal must be non-null: its
        // class picks the conversion and is the cast target, and a null default ends in the catch
        // and comes back as null.
        Object v = map.get(key);
        if (v == null) {

            return defaultVal;
        }
        try {
            String valType = v.getClass().getSimpleName();
            String destType = defaultVal.getClass().getSimpleName();
            // The same simple class name means no conversion. Otherwise the target type is coded 0
            // to 5 for String, Integer, Boolean, Float, Long and Double.
            if (valType.equals(destType)) {
                return (T) defaultVal.getClass().cast(v);
            }
            int type = -1;
            switch (destType) {
                case "String":
                    type = 0;
                    break;
                case "Integer":
                    type = 1;
                    break;
                case "Boolean":
                    type = 2;
                    break;
                case "Float":
                    type = 3;
                    break;
                case "Long":
                    type = 4;
                    break;
                case "Double":
                    type = 5;
                    break;
            }
            if (type == 0) {
                // String target: Boolean values fall back to the default, and anything else
                // becomes String.valueOf(v), for example 12 to "12".
                if ("Boolean".equals(valType)) {

                    return defaultVal;
                } else {

                    return (T) defaultVal.getClass().cast(String.valueOf(v));
                }
            } else if (type == 1) {
                if ("Boolean".equals(valType)) {

                    return defaultVal;
                } else if ("Float".equals(valType)) {

                    // Integer target rounds floating values: 3.7 (Double) gives 4, 2.5f gives 3.
                    // Other types go through text: "12.9" parses to 12.9 and truncates to 12,
                    // while "abc" throws NumberFormatException, which the catch below turns into
                    // defaultVal.
                    return (T) defaultVal.getClass().cast((int) Math.round((float) v));
                } else if ("Double".equals(valType)) {

                    return (T) defaultVal.getClass().cast((int) Math.round((double) v));
                } else {

                    return (T) defaultVal.getClass().cast((int) Double.parseDouble(String.valueOf(v)));
                }
            } else if (type == 2) {
                // Boolean target accepts only Strings, through Boolean.parseBoolean: "true" in any
                // letter case gives true, and any other text gives false. Numbers give the
                // default.
                if ("String".equals(valType)) {

                    return (T) defaultVal.getClass().cast(Boolean.parseBoolean(String.valueOf(v)));
                } else {

                    return defaultVal;
                }
            } else if (type == 3) {
                if ("Boolean".equals(valType)) {

                    return defaultVal;
                } else {

                    // Float target parses the text form: Integer 5 becomes "5", then 5.0f.
                    return (T) defaultVal.getClass().cast(Float.parseFloat(String.valueOf(v)));
                }
            } else if (type == 4) {
                if ("Boolean".equals(valType)) {

                    return defaultVal;
                } else if ("Float".equals(valType)) {

                    // Long from Float rounds to int first and then parses the text, so 2.5f
                    // becomes 3 and then 3L. Double rounds straight to long, and other values are
                    // truncated after parsing, so "7.9" gives 7L.
                    return (T) defaultVal.getClass().cast(Long.parseLong(String.valueOf((int) Math.round((float) v))));
                } else if ("Double".equals(valType)) {

                    return (T) defaultVal.getClass().cast(Math.round((double) v));
                } else {

                    return (T) defaultVal.getClass().cast((long) Double.parseDouble(String.valueOf(v)));
                }
            } else if (type == 5) {
                if ("Boolean".equals(valType)) {

                    return defaultVal;
                } else {

                    // Double target parses the text form, for example Long 10 gives 10.0; Boolean
                    // gives the default.
                    return (T) defaultVal.getClass().cast(Double.parseDouble(String.valueOf(v)));
                }
            }
        } catch (Exception e) {
            // Any conversion or cast failure prints to standard output and returns defaultVal
            // instead of throwing.
            System.out.println("异常了");

            return defaultVal;
        }

        // Reached only when the default's type is none of the six handled names. This cast sits
        // outside the try, so it throws ClassCastException when v is of another class.
        return (T) defaultVal.getClass().cast(v);
    }

    /**
     * 获取字符串,通过多个key, 例如key1,key2，如果key1不存在，那么使用key2
     *
     * @param map  字典
     * @param keys 参数
     * @return
     */
    public static String getStringV(Map map, String... keys) {
        // Keys are tried in order and the first one present wins, even when its value is null.
        // With keys "a","b" and map {b:"x"} the result is "x", but with {a:null,b:"x"} it is "",
        // because getV returns the "" default for a. No key present returns "".
        for (String s : keys) {
            if (map.containsKey(s)) {
                return getV(map, s, "");
            }
        }

        return "";
    }

    public static void showSoftInputFromWindow(Context context, EditText editText) {
        // Toggles the keyboard, asks it to show for editText, then moves focus to the field. A
        // missing input method service returns early, so the field is not focused either.
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) return;
        //切换软键盘开关
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        //显示软键盘
        manager.showSoftInput(editText, 4);
        editText.requestFocus();
    }

    public static void killProcess(String process) {
        // Kills every running process whose name equals process, as listed by ActivityManager; no
        // match, a null manager or a null list does nothing. process must be non-null because
        // equals is called on it. Process.killProcess only affects processes the caller's uid is
        // allowed to signal.
        ActivityManager am = (ActivityManager) MyApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am != null ? am.getRunningAppProcesses() : null;
        if (runningApps == null) {

            return;
        }
        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            if (process.equals(proInfo.processName)) {
                Process.killProcess(proInfo.pid);
            }
        }
    }

    public static void hideSoftInputWindow(Context context, View view) {
        //隐藏键盘
        InputMethodManager inMethodManage = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inMethodManage == null) {
            return;
        }
        // Hides only when the input method is active; view must be attached to a window so
        // getWindowToken gives a token for the hide request.
        if (inMethodManage.isActive()) {
            inMethodManage.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 深度复制列表
     *
     * @param src 要复制的列表
     * @return 一个复制出来的列表
     * @throws IOException
     * @throws ClassNotFoundException
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        //这个类可以用内存的流来写对象和读对象
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // Round-trips the list through Java serialization in memory. The list, every element and
        // everything they reference must be Serializable, or NotSerializableException is thrown.
        // The result holds new objects that share no references with src.
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        //从内存缓冲区中读取二进制数据，然后以对象的方式读取，拿到一个复制的对象
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);

        // The cast is unchecked; readObject returns a list of the same class that was written.
        return (List<T>) in.readObject();
    }

    /**
     * 华为 EMUI 系统上清除 InputMethodManager 持有的 View 引用，避免内存泄漏
     */
    public static void fixLeak(Context context) {
        // Runs only when StatusBarUtil.getEmuiVersion() is non-empty, so on other devices it
        // returns here without any reflection.
        if (TextUtils.isEmpty(StatusBarUtil.getEmuiVersion())) {

            return;
        }
        String[] arr = new String[]{"mLastSrvView"};
        if (!hasField) {

            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String param : arr) {
            try {
                // The field is looked up once and cached in the static field. A failed lookup
                // throws before anything is cached, is logged below, and is tried again on the
                // next call. Once found, the field on this InputMethodManager is made accessible
                // and set to null, dropping the view it held.
                if (field == null)
                    field = imm.getClass().getDeclaredField(param);
                if (field == null)
                    hasField = false;
                if (field != null) {
                    field.setAccessible(true);
                    field.set(imm, null);
                }
            } catch (Throwable ignore) {
                // Any reflection failure, including security or access errors, is swallowed after
                // a debug log.
                LogUtil.d("华为系统内存泄漏检测中断");
            }
        }
    }

    public static void toReport(Context context, TUIMessageBean msg) {
        // A null context or message shows a failure toast and stops. Otherwise the report payload
        // is a map of messageId and messageInfo, turned into JSON by JsonPath.mapToJson.
        if (context == null || msg == null) {
            ToastUtils.showLong("举报失败，请稍后重试!");
            return;
        }
        String messageId = msg.getId();
        Map map = new HashMap();
        map.put("messageId", messageId);
        V2TIMMessage v2TIMMessage = msg.getV2TIMMessage();
        int msgType = msg.getMsgType();
        String toStr = "";
        // msgType picks which element's toString() describes the message, with a fixed type label
        // when that element is null; unlisted types leave messageInfo as "". getV2TIMMessage()
        // must be non-null for the listed types.
        switch (msgType) {
            case 0://文本
                toStr = v2TIMMessage.getTextElem() == null ? "文本类型" : v2TIMMessage.getTextElem().toString();
                break;
            case 32://图片
                toStr = v2TIMMessage.getImageElem() == null ? "图片类型" : v2TIMMessage.getImageElem().toString();
                break;
            case 48://音频
                toStr = v2TIMMessage.getSoundElem() == null ? "音频类型" : v2TIMMessage.getSoundElem().toString();
                break;
            case 64://视频
                toStr = v2TIMMessage.getVideoElem() == null ? "视频类型" : v2TIMMessage.getVideoElem().toString();
                break;
            case 80://文件
                toStr = v2TIMMessage.getFileElem() == null ? "文件类型" : v2TIMMessage.getFileElem().toString();
                break;
            case 128://自定义
                toStr = v2TIMMessage.getCustomElem() == null ? "自定义类型" : v2TIMMessage.getCustomElem().toString();
                break;
            default:
                break;
        }
        map.put("messageInfo", toStr);
        String json = JsonPath.mapToJson(map);
        LogUtil.i("举报的内容:" + json);
        // Opens the report screen for the message sender with the JSON payload and the fixed value
        // 3.
        DynamicReportActivity.start(context, msg.getSender(), json, 3);
    }

    /**
     * 检测是否勾选同意协议
     *
     * @param checkBox
     */
    public static boolean isCanLogin(CheckBox checkBox) {
        // The agreement toast appears only when the box is unchecked, so callers can simply return
        // on false.
        if (checkBox.isChecked()) {

            return true;
        } else {
            ToastUtils.showLong("勾选同意《用户使用协议》和《隐私政策》才能进行登录!");

            return false;
        }
    }

    public static boolean isChar(String img) {
        // True only when the first character is an ASCII letter: "Abc" gives true, "1a" false, "é"
        // false, and null or empty false.
        if (TextUtils.isEmpty(img)) {
            return false;
        }
        try {
            char c = img.charAt(0);
            return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 提示关注成功
     *
     * @param context
     */
    public static void showFollowSnackToast(View targetView, Context context, String headPic, String nickName) {
        if (context == null || targetView == null || headPic == null || nickName == null) {
            return;
        }
        // First shows an empty snackbar on targetView, then inflates the custom row.
        // SnackbarUtils.addView attaches to the snackbar most recently shown through
        // SnackbarUtils, so show() has to come before addView.
        SnackbarUtils.with(targetView)
                .setBgColor(Color.parseColor("#B3000000"))
                .setMessageColor(Color.parseColor("#B3000000"))
                .setDuration(0)
                .show();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_snake_bar_follow, null);
        CircleImageView imageView = view.findViewById(R.id.iv_head_pic);
        TextView textView = view.findViewById(R.id.tv_content);
        // headPic is a path appended to a fixed base address before loading; nickName fills the
        // thank-you text.
        GlobalUtil.imageLoadNoDefault(imageView, "https://cdn.example" + headPic);
        String content = String.format("%s：多谢关注！", nickName);
        textView.setText(content);

        // The row is 44 dp tall, converted to pixels for the current density, full width and
        // centered.
        int height = DensityUtil.dip2px(MyApplication.getAppContext(), 44);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.gravity = Gravity.CENTER;
        SnackbarUtils.addView(view, layoutParams);
    }

    /**
     * 提示点赞成功
     *
     * @param context
     */
    public static void showPraiseSnackToast(View targetView, Context context, String headPic, String nickName) {
        if (context == null || targetView == null || headPic == null || nickName == null) {
            return;
        }
        // Built the same way as showFollowSnackToast; only the message text differs. All four
        // arguments must be non-null, or nothing is shown.
        SnackbarUtils.with(targetView)
                .setBgColor(Color.parseColor("#B3000000"))
                .setMessageColor(Color.parseColor("#B3000000"))
                .setDuration(0)
                .show();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_snake_bar_follow, null);
        CircleImageView imageView = view.findViewById(R.id.iv_head_pic);
        TextView textView = view.findViewById(R.id.tv_content);
        GlobalUtil.imageLoadNoDefault(imageView, "https://cdn.example" + headPic);
        String content = String.format("%s：非常感谢你的点赞！", nickName);
        textView.setText(content);

        int height = DensityUtil.dip2px(MyApplication.getAppContext(), 44);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.gravity = Gravity.CENTER;
        SnackbarUtils.addView(view, layoutParams);
    }

    /**
     * 更新媒体库
     *
     * @param file 媒体文件
     */
    public static void updateMedia(File file) {
        try {
            // From KitKat on, the file is scanned first and, once the scan completes, a scan-file
            // broadcast is sent for the uri the scanner reported. Older systems send a
            // media-mounted broadcast for the file uri instead. Any exception, such as one from a
            // null file, is logged and dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 通知图库更新
                MediaScannerConnection.scanFile(MyApplication.getAppContext(),
                        new String[]{file.getAbsolutePath()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                // The broadcast goes out only after the scan finishes, using the
                                // uri passed to this listener.
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                mediaScanIntent.setData(uri);
                                MyApplication.getAppContext().sendBroadcast(mediaScanIntent);
                                LogUtil.i("发送广播刷新媒体库");
                            }
                        });
            } else {
                MyApplication.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    public static void showTwoSelectPopup(Context context,
                                          View targetView,
                                          String firstSelect,
                                          String secondSelect,
                                          OnBtnClickListener btnClickListener,
                                          OnBtnClickListener secondListener) {
        // Inflates a bottom sheet with two options and a cancel button, relabels the first two,
        // and shows it at the bottom of targetView's window. Both listeners must be non-null; each
        // is called with "" after the popup is dismissed.
        View contentView = View.inflate(context, R.layout.popwind_group_member_operate, null);
        TextView btnInvite = contentView.findViewById(R.id.btn_invite);
        TextView btnDelete = contentView.findViewById(R.id.btn_delete);
        TextView btnCancel = contentView.findViewById(R.id.btn_cannel);

        btnInvite.setText(firstSelect);
        btnInvite.setTextColor(GeneralUtils.getColors(R.color.mainPink));
        btnDelete.setTextColor(GeneralUtils.getColors(R.color.mainPink));
        btnDelete.setText(secondSelect);

        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popupstyle_bottom);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The dismiss listener restores full alpha on every close path, matching the 0.7 dim
        // applied just before showing.
        popupWindow.setFocusable(true);
        //设置pop透明效果
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //pop关闭监听
        popupWindow.setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(context, 1f));

        //取消按钮
        btnCancel.setOnClickListener((v) -> popupWindow.dismiss());
        // Dismiss runs before the callback, so the callback runs with the popup gone and the
        // dismiss listener's alpha reset already applied.
        btnInvite.setOnClickListener((v) -> {
            popupWindow.dismiss();
            btnClickListener.onClick("");
        });
        btnDelete.setOnClickListener((v) -> {
            popupWindow.dismiss();
            secondListener.onClick("");
        });
        //弹出时背景变暗
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
        //弹出 PopupWindow
        popupWindow.showAtLocation(targetView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 分辨字符是否为emoji表情
     *
     * @param codePoint
     * @return
     */
    public static boolean isEmojiCharacter(char codePoint) {
        // Because && binds tighter than ||, the test reads: not 0, tab, LF or CR, and below 0x20
        // or above 0xD7FF, and outside 0xE000–0xFFFD, or the final range. Traces: 'a' (0x61) gives
        // false, tab (0x9) false, 0x1F true, 0xE000 false, and a surrogate half such as 0xD83D
        // true, which is how emoji stored as UTF-16 pairs get flagged.
        return (codePoint != 0x0) &&
                (codePoint != 0x9) &&
                (codePoint != 0xA) &&
                (codePoint != 0xD) &&
                ((codePoint < 0x20) || (codePoint > 0xD7FF)) &&
                !((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * 设置选择符到输入文本的末尾
     *
     * @param content
     */
    public static void setSelectionToEnd(EditText content) {
        // Delegates to the Editable overload.
        setSelectionToEnd(content.getText());
    }

    /**
     * 设置选择符到输入文本的末尾
     *
     * @param content
     */
    public static void setSelectionToEnd(Editable content) {
        // Places a collapsed caret after the last character; an empty text gives position 0.
        Selection.setSelection(content, content.toString().length());
    }

    /**
     * 设置循环列表动画是否执行
     *
     * @param rcvView
     * @param isDefAnim
     */
    public static void setRcvDefaultAnim(RecyclerView rcvView, boolean isDefAnim) {
        if (rcvView == null) {
            return;
        }
        // A null animator leaves the view unchanged. A non-null one must be a SimpleItemAnimator
        // for the cast. Passing false stops the change animation played on notifyItemChanged, and
        // true restores it.
        RecyclerView.ItemAnimator itemAnimator = rcvView.getItemAnimator();
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(isDefAnim);
        }
    }

    /**
     * 刷新加载组件可继续加载的控制
     *
     * @param refreshLayout
     * @param listSize      返回的列表记录长度
     * @param pageSize      当前页参数的页码长度
     */
    public static void setRefreshCanLoad(SmartRefreshLayout refreshLayout,
                                         int listSize,
                                         int pageSize) {
        if (refreshLayout == null) {
            return;
        }
        // A page shorter than pageSize means the last page was reached. With pageSize 20, a list
        // of 15 items marks no more data, while 20 items enables both manual and automatic
        // load-more.
        if (listSize < pageSize) {
            //不允许加载更多
            refreshLayout.setNoMoreData(true);
        } else {
            //允许加载更多
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.setEnableAutoLoadMore(true);
        }
    }

    /**
     * 刷新加载组件可继续加载的控制
     *
     * @param refreshLayout
     * @param listSize      返回的列表记录长度
     */
    public static void setRefreshCanLoad(SmartRefreshLayout refreshLayout, int listSize) {
        // Uses a page size of 20.
        setRefreshCanLoad(refreshLayout, listSize, 20);
    }

    /**
     * 打开应用市场
     *
     * @param context
     * @param marketUrl 应用市场地址
     */
    public static void gotoAppMarket(Context context, String marketUrl) {
        if (context == null) {
            return;
        }
        try {
            // NEW_TASK lets this start from a non-Activity context. Any exception while parsing or
            // launching, including ActivityNotFoundException when nothing handles the uri, shows
            // the no-market toast.
            Uri uri = Uri.parse(marketUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showLong("您的手机没有安装Android应用市场");
        }
    }

    /**
     * 打开应用市场
     *
     * @param context
     * @param packageName
     */
    public static void gotoAppMarket2(Context context, String packageName) {
        if (context == null) {
            return;
        }
        try {
            // The intent from AppStoreUtils is forced to ACTION_VIEW before launching; failures
            // show the same toast.
            Intent appStoreIntent = AppStoreUtils.getAppStoreIntent(packageName);
            appStoreIntent.setAction(Intent.ACTION_VIEW);
            context.startActivity(appStoreIntent);
        } catch (Exception e) {
            ToastUtils.showLong("您的手机没有安装Android应用市场");
        }
    }

    /**
     * 打开隐私政策页面
     *
     * @param context
     */
    public static void gotoPrivacyProtocolActivity(Context context) {
        if (context == null) {
            return;
        }
        // The page address comes from a string resource, and the title is fixed.
        AdvDetailHtml5Activity.start(context, getString(R.string.privacyProtocol), "《隐私政策》");
    }

    /**
     * 打开用户使用协议页面
     *
     * @param context
     */
    public static void gotoUserProtocolActivity(Context context) {
        if (context == null) {
            return;
        }
        // Same as the privacy page, with the agreement resource and title.
        AdvDetailHtml5Activity.start(context, getString(R.string.user_agreement), "《用户使用协议》");
    }

    /**
     * 启动服务，失败时只记录日志
     *
     * @param context
     * @param intent
     */
    public static void startService(Context context, Intent intent) {
        try {
            // Any failure to start, for example IllegalStateException when the platform refuses to
            // start a service while the app is in the background, is printed and logged rather
            // than thrown.
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("后台服务启动失败!");
        }
    }

}
