/*
 * Runs an app update flow, starting at checkUpdateInfo. It shows either a dismissible two-button
 * prompt or a non-cancelable one-button prompt. Confirming calls isToInstall, which reuses an APK
 * already at saveFileName when its version code and MD5 pass, or deletes it and calls
 * showDownloadDialog. That method builds the progress dialog once and starts downloadApk, which
 * streams progress into the shared builder, checks the MD5 on success and passes the file to the
 * system installer. The fields requestCall, builder and downloadDialog carry state between these
 * calls.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.content.FileProvider;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.model.UpdateInfo;
import com.telriro.commonlib.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.request.RequestCall;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.MultipleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.SingleChoiceProgressDialog;

import java.io.File;

import okhttp3.Call;

public class UpdateManager {
	private Context mContext;

	// 下载地址
	private String downloadurl;
	// 更新描述
	private String updateMsg = "有新课程哦，请点击下载~";
	// 更新类型
	private int updateType;

	// 版本号
	private int version;

	// 更新信息
	private UpdateInfo info;

	/* 下载保存路径 */
	private static final String saveFileName = GlobalUtil.APK_FILE_PATH;

	/**
	 * Created once in showDownloadDialog and then reused; the download callbacks dismiss it on
	 * success or error.
	 */
	private SingleChoiceProgressDialog downloadDialog;

	/**
	 * Non-null while a download is running. While it is set, downloadApk only re-shows the dialog.
	 * Each callback resets it to null so the next call starts a fresh request.
	 */
	private RequestCall requestCall;

	/**
	 * Kept as a field because download progress is pushed through builder.setProgressBar, not
	 * through the dialog.
	 */
	private SingleChoiceProgressDialog.Builder builder;

	public UpdateManager(Context context, UpdateInfo info) {
		this.mContext = context;
		this.info = info;

		this.downloadurl = info.getDownloadurl();
		this.updateType = info.getUpdateType();
		this.version = info.getVersion();

		// A null or empty server description falls back to a fixed default message.
		if (!TextUtils.isEmpty(info.getAppContent())) {
			this.updateMsg = info.getAppContent();
		} else {
			this.updateMsg = "有新功能,新课程上线!";
		}
	}

	/**
	 * This constructor leaves info null, so matchesExpectedMd5 accepts any downloaded file without
	 * hashing it.
	 */
	public UpdateManager(Context context, String downloadurl, String updateMsg, int updateType,int version) {
		this.mContext = context;
		this.downloadurl = downloadurl;
		this.updateType = updateType;
		this.version = version;
		if (updateMsg == null || "".equals(updateMsg)) {
			this.updateMsg = "有新功能,新课程上线!";
		} else {
			this.updateMsg = updateMsg;
		}
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
        if (requestCall == null) {
            LogUtil.i("downloadurl:"+downloadurl);
            // The returned RequestCall is stored so the dialog's cancel button can abort this
            // download.
            requestCall = HttpUtil.downLoadFile(downloadurl, saveFileName, new MyFileCallBack() {
                @Override
                public void inProgress(float progress, long currLength, long totalLength, int id) {
                    // Scales progress by 100 and truncates it, so 0.375 becomes 37.
                    builder.setProgressBar((int) (progress * 100));
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e(e.toString());
                    // Clearing the call lets a retry start a new download instead of only
                    // re-showing the dialog.
                    requestCall = null;
                    ToastUtil.show(mContext, "下载失败，请重试~");
                    downloadDialog.dismiss();
                }

                @Override
                public void onCancel(Call call, int id) {
                    requestCall = null;
                    // Removes the partial file so a later isToInstall cannot treat a truncated APK
                    // as reusable.
                    File file = new File(saveFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                @Override
                public void onResponse(File response, int id) {
                    requestCall = null;
                    downloadDialog.dismiss();
                    File apkfile = new File(saveFileName);
                    // A mismatching file is deleted. A missing file falls through to installApk,
                    // which then returns without doing anything.
                    if (apkfile.exists() && !matchesExpectedMd5(apkfile)) {
                        apkfile.delete();
                        ToastUtil.show(mContext, "下载失败，请重试~");
                        return;
                    }
                    installApk();
                }
            });
        } else{
            downloadDialog.show();
        }

	}

	/**
	 * 校验安装包MD5与服务器下发的MD5是否一致
	 */
	private boolean matchesExpectedMd5(File apkfile) {
		// With no info or an empty expected hash, the file is accepted unchecked. A hashing
		// exception returns false, so onResponse deletes the file. The comparison uses
		// case-sensitive String.equals.
		String expected = info == null ? null : info.getFileMd5();
		if (TextUtils.isEmpty(expected)) {
			return true;
		}
		try {
			return expected.equals(MD5Util.md5(apkfile));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}

		install(apkfile);
	}

	/**
	 * 打开安装界面
	 */
	private void install(File apkfile) {
		if(Build.VERSION.SDK_INT >= 24){//判读版本是否在7.0以上
			//参数1 上下文, 参数2 在AndroidManifest中的android:authorities值, 参数3  共享的文件
			Uri apkUri = FileProvider.getUriForFile(mContext, "com.melnelix.peiyinkuangjapanese.FileProvider", apkfile);
			Intent install = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed because mContext may not be an Activity.
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//赋予临时读取权限
			install.setDataAndType(apkUri, "application/vnd.android.package-archive");
			mContext.startActivity(install);
		}else{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Example: server version 12, cached APK 12, installed app 11, MD5 matching. The first check
	 * passes (12 is not below 12), codeByFile > vCode holds and the hashes are equal, so
	 * installApk runs with no download.
	 */
	private void isToInstall(){
		File apkfile = new File(saveFileName);
		if (apkfile.exists()) {//如果更新的安装包存在
			try {
                int codeByFile = FileUtil.apkCodeByFile(saveFileName, mContext);
                // A cached APK older than the server's version is stale and is always replaced.
                if (codeByFile < version){//安装包版本号小于服务器版本号,删除重新下载
                    apkfile.delete();
                    showDownloadDialog();
                }else{//安装包版本号不小于服务器版本号
                    PackageManager pm = mContext.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
                    int vCode = packageInfo.versionCode;//当前版本号
                    // The "newer than installed" and "same as installed" branches behave
                    // identically: reuse on an MD5 match, otherwise re-download.
                    if(codeByFile > vCode){
                        String fileMd5 = MD5Util.md5(apkfile);
                        if (fileMd5.equals(info.getFileMd5())){//MD5一致,不必重复下载
                            installApk();
                        }else{//MD5不一致,删除重新下载
                            apkfile.delete();
                            showDownloadDialog();
                        }
                    }else if (codeByFile == vCode){//安装包版本号等于当前版本号
                        String fileMd5 = MD5Util.md5(apkfile);
                        if (fileMd5.equals(info.getFileMd5())) {//MD5一致,不必重复下载
                            installApk();
                        } else {//MD5不一致,删除重新下载
                            apkfile.delete();
                            showDownloadDialog();
                        }
                    }else {//安装包版本号小于当前版本号
                        apkfile.delete();
                        showDownloadDialog();
                    }
                }
			} catch (Exception e) {
                apkfile.delete();
                showDownloadDialog();
			}
		}else{//apk不存在,直接下载
			showDownloadDialog();
		}
	}

	private void showCustomDialog(String title, String message, String buttonName0, String buttonName1) {
		DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(buttonName0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes and the update proceeds only when GlobalUtil.getPermission
				// returns false; otherwise the dialog stays open.
				if (!GlobalUtil.getPermission(mContext)){
					dialog.dismiss();
					isToInstall();
				}
			}
		});
		builder.setNegativeButton(buttonName1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Fires on dismissal from either button, so pending launch pictures are requested whether
		// or not the user updates.
		builder.setDismissListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyApplication.getInstance().downloadPendingLaunchPictures();
			}
		});

		DoubleChoiceDialog temp = builder.create();
		temp.show();
	}

	/**
	 * 显示下载进度的dialog
	 */
	private void showDownloadDialog() {
		// The first call builds the builder and dialog. Later calls reuse the existing dialog
		// through the else branch.
		if (downloadDialog == null && builder == null) {
			builder = new SingleChoiceProgressDialog.Builder(mContext);
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// 取消下载
					if (requestCall != null)
						requestCall.cancel();
				}
			});

			downloadDialog = builder.create();
			// Back only shows a hint toast. Returning false leaves the key to default handling.
			downloadDialog.setOnKeyListener((dialog, keyCode, event) -> {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					ToastUtil.show(mContext, "点击菜单“检查更新”查看进度");
				}
				return false;
			});

			// The dialog and builder exist before downloadApk runs, so progress callbacks always
			// have a builder to update.
			downloadDialog.show();
			// 下载安装包
			downloadApk();
		} else if (downloadDialog != null) {
			downloadDialog.show();
			// If a download is still running, downloadApk only re-shows the dialog rather than
			// starting a second request.
			downloadApk();
		}
	}

	/**
	 * 检查版本
	 */
	public void checkUpdateInfo() {
		// Only 0 means optional; any other value takes the forced path.
		if (updateType == 0) {//非强制更新
			showCustomDialog("", updateMsg, "立即更新", "下次再说");
		} else {//强制更新
			showCustomDialog(updateMsg, "更新版本");
		}
	}

	/**
	 * Forced-update prompt: it has a single button and cannot be cancelled, so the user cannot
	 * dismiss it without the button proceeding.
	 */
	private void showCustomDialog(String messageStr, String buttonName1) {
		MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(mContext);
		builder.setMessage(messageStr);
		builder.setNegativeButton(buttonName1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!GlobalUtil.getPermission(mContext)) {
					dialog.dismiss();
					isToInstall();
				}
			}
		});
		builder.setColorId(R.color.mainPink);
		builder.setIsCancelable(false);
		MultipleChoiceDialog create = builder.create();
		create.show();
	}
}
