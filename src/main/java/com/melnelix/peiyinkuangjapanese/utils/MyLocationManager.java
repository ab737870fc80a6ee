/*
 * Decides whether the device is outside mainland China by reverse-geocoding its location and
 * reports one boolean through OnLocalResult. checkUploadType and updateLocal check location
 * permission and GPS, and may show consent or GPS dialogs that lead back into startLocal. toLocal
 * picks a provider, starts a timeout, and either geocodes the last known location or waits for one
 * update. showLocation geocodes off the main thread and posts the verdict back to the main
 * handler. toResult first tears down the timeout and listener through onDestroy, then delivers the
 * callback at most once per instance, guarded by isReturn.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MyLocationManager {
    /**
     * Timeout used when isSpeedUp is false: 3 × 1000 = 3000 ms.
     */
    private static final int WAIT_TIME = 3 * 1000;//定位请求等待时间
    /**
     * Timeout used when isSpeedUp is true: 5000 ms.
     */
    private static final int WAIT_LONG_TIME = 5 * 1000;//定位请求等待时间

    private LocationManager locationManager;
    /**
     * Set on the first fix so later listener callbacks do not geocode again.
     */
    private boolean isLocal;
    /**
     * Unregisters itself on the first fix and nulls the field, so onDestroy and showLocation skip
     * their removeUpdates calls afterwards.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (null != locationManager) {
                if (null != locationListener) {
                    locationManager.removeUpdates(locationListener);
                    locationListener = null;
                }
            }
            if (!isLocal) {
                isLocal = true;
                showLocation(location);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };
    private final Activity activity;
    /**
     * When true, every path that would locate goes straight to a false result instead.
     */
    private boolean isAMap;
    /**
     * isReturn becomes true once the callback has fired. isSpeedUp comes from the "ip_local"
     * preference and picks the timeout and whether GPS-off shows a dialog.
     */
    private boolean isReturn, isSpeedUp;
    private OnLocalResult onLocalResult;
    /**
     * Pending timeout task; non-null means a countdown is scheduled on the main handler.
     */
    private Runnable runnable;

    /**
     * 加速上传选点方式
     */
    private int type;

    /**
     * Leaves onLocalResult null, so results are dropped until setOnLocalResult is called; isReturn
     * stays false until then.
     */
    public MyLocationManager(Activity activity) {
        this.activity = activity;
    }

    public MyLocationManager(Activity activity, boolean isAMap, OnLocalResult onLocalResult) {
        this.activity = activity;
        this.isAMap = isAMap;
        this.onLocalResult = onLocalResult;
    }

    public MyLocationManager(Activity activity, OnLocalResult onLocalResult) {
        this.activity = activity;
        this.onLocalResult = onLocalResult;
    }

    /**
     * Reports false directly; no location lookup happens here.
     */
    private void initAMapLocation() {
        toResult(false);
    }

    private void showGPSDialog(final String message) {
        if (activity.isFinishing()) {
            return;
        }
        // Shown 800 ms later on the main-thread handler. The activity state is checked again when
        // it runs. The dialog cannot be cancelled, so the user must pick a button and a
        // result is always reached.
        OkHttpUtils.getInstance().getPostMainThread().postDelayed(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            new DoubleChoiceDialog.Builder(activity)
                .setIsCancelable(false)
                .setMessage(message)
                .setPositiveButton("重新定位", (dialog, which) -> {
                    // GPS is checked again on tap: if it is still off, the dialog stays open and
                    // only a toast appears.
                    if (PermissionUtils.gpsIsOPen(activity)) {
                        dialog.dismiss();
                        startLocal();
                    } else {
                        ToastUtil.showLongToast("手机位置信息（GPS）服务没有开启!");
                    }
                })
                .setNegativeButton("不加速", (dialog, which) -> {
                    dialog.dismiss();
                    toResult(false);
                }).create().show();
        }, 800);
    }

    /**
     * Geocoder.getFromLocation blocks on a lookup, so it runs on a new thread. An IOException
     * reports false, and other outcomes are posted to the main handler. An empty, "CN" or "cn"
     * country code gives false and any other code gives true, for example "JP" → toResult(true).
     */
    private synchronized void showLocation(Location location) {
        new Thread(() -> {
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        List<Address> addressList;
        try {
            addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();
            OkHttpUtils.getInstance().getPostMainThread().post(this::initAMapLocation);
            return;
        }
        OkHttpUtils.getInstance().getPostMainThread().post(() -> {
        if (null == addressList || addressList.isEmpty()) {
            // Removes updates only if the listener still exists; after the first fix it has
            // already unregistered itself.
            if (null != locationManager) {
                if (null != locationListener) {
                    locationManager.removeUpdates(locationListener);
                }
            }
            initAMapLocation();
        } else {
            String countryCode = addressList.get(0).getCountryCode();
            LogUtil.i("countryCode = " + countryCode);
            if (TextUtils.isEmpty(countryCode) || "CN".equals(countryCode) || "cn".equals(countryCode)) {
                toResult(false);
            } else {
                toResult(true);
            }
        }
        });
        }).start();
    }

    /**
     * Geocodes on the calling thread. Only an empty code or uppercase "CN" counts as false here,
     * so "cn" would yield true.
     */
    private void showLocation(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        List<Address> addressList;
        try {
            addressList = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
            toResult(false);
            return;
        }
        if (null == addressList || addressList.isEmpty()) {
            toResult(false);
        } else {
            String countryCode = addressList.get(0).getCountryCode();
            LogUtil.i("countryCode = " + countryCode);
            if (TextUtils.isEmpty(countryCode) || "CN".equals(countryCode)) {
                toResult(false);
            } else {
                toResult(true);
            }
        }
    }

    /**
     * Requests coarse location permission. If it is granted with GPS on, location starts. If GPS
     * is off, the dialog returns here through "重新定位", repeating until GPS is on or the user
     * declines. A denial shows a toast and reports false.
     */
    private void startLocal() {
        PermissionUtils.permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        if (PermissionUtils.gpsIsOPen(activity)) {
                            if (isAMap) {
                                initAMapLocation();
                            } else {
                                toLocal();
                            }
                        } else {
                            showGPSDialog("如果您当前处于海外环境的话可以打开手机GPS后点击重新定位体验加速");
                        }
                    }

                    @Override
                    public void onDenied() {
                        ToastUtil.showLongToast("定位权限被拒，开启普通上传！如您需要加速上传服务请到应用设置中心赋予应用定位权限!");
                        toResult(false);
                    }
                }).request();
    }

    /**
     * Prefers the network provider over GPS. For example, enabled providers [passive, gps] select
     * gps. With neither enabled, the result is false at once.
     */
    @SuppressLint("MissingPermission")
    private void toLocal() {
        LogUtil.i("获取定位服务");

        if (locationManager == null) {
            //获取定位服务
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager == null) {
            initAMapLocation();
            return;
        }

        //获取当前可用的位置控制器
        List<String> list = locationManager.getProviders(true);
        String provider;
        if (list.contains(LocationManager.NETWORK_PROVIDER)) {
            //是否为网络位置控制器
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (list.contains(LocationManager.GPS_PROVIDER)) {
            //是否为GPS位置控制器
            provider = LocationManager.GPS_PROVIDER;
        } else {
            initAMapLocation();
            return;
        }

        // Started before the lookup, so the timeout also bounds a slow geocode or a fix that never
        // arrives.
        countDown();

        // A cached fix skips waiting entirely and goes straight to geocoding.
        Location location = locationManager.getLastKnownLocation(provider);

        if (location != null) {
            showLocation(location);
        } else {
            //监视地理位置变化
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
        }
    }

    /**
     * Schedules at most one timeout. When it fires, toResult(false) sets isReturn, so a later
     * geocode verdict is ignored.
     */
    private void countDown() {
        if (null == runnable) {
            Handler handler = OkHttpUtils.getInstance().getPostMainThread();
            runnable = () -> {
                toResult(false);
            };
            handler.postDelayed(runnable, isSpeedUp ? WAIT_LONG_TIME : WAIT_TIME);
        }
    }

    /**
     * Removes the exact Runnable instance posted in countDown, then clears it so countDown can
     * schedule again.
     */
    private void cancelCountDown() {
        if (runnable != null) {
            OkHttpUtils.getInstance().getPostMainThread().removeCallbacks(runnable);
            runnable = null;
        }
    }

    /**
     * Cleanup runs before the guard, so even a duplicate late call stops the timer and the
     * listener. If onLocalResult is null, isReturn stays false.
     */
    private synchronized void toResult(boolean isHMT) {
        onDestroy();

        if (isReturn) {
            return;
        }
        if (onLocalResult != null) {
            isReturn = true;
            onLocalResult.onResult(isHMT);
        }
    }

    /**
     * Also callable from the owning Activity to stop the timer and location updates when it is
     * torn down.
     */
    public void onDestroy() {
        cancelCountDown();
        if (null != locationManager) {
            if (null != locationListener) {
                locationManager.removeUpdates(locationListener);
                // locationManager is cleared only in this branch; with the listener already null,
                // it is kept for reuse by toLocal.
                locationManager = null;

            }
        }
        if (null != locationListener) {
            locationListener = null;
        }
    }

    public void setOnLocalResult(OnLocalResult onLocalResult) {
        this.onLocalResult = onLocalResult;
    }

    /**
     * With permission and GPS on, it locates whatever the switch says. With permission but GPS
     * off, it shows the dialog only if speed-up is on, otherwise false. Without permission, it
     * asks for consent only if speed-up is on, otherwise false.
     */
    public void checkUploadType() {
        isSpeedUp = SPUtils.getInstance().getBoolean("ip_local", false);
        /* 用户已授予定位权限 */
        if (PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (PermissionUtils.gpsIsOPen(activity)) {
                if (isAMap) {
                    initAMapLocation();
                } else {
                    toLocal();
                }
            } else {
                if (isSpeedUp) {
                    showGPSDialog("如果您当前处于海外环境的话可以打开开启手机GPS后点击重新定位体验加速");
                } else {
                    toResult(false);
                }
            }
        } else if (isSpeedUp) {
            // Consent dialog, not cancelable: agreeing leads to the system permission request
            // through startLocal, and refusing reports false.
            GeneralUtils.showSingleDialog2(activity, "权限申请", "由于您打开了海外加速功能开关，" + activity.getResources().getString(R.string.apply_location_permission_desc), "我同意", "拒绝", false, (dialog, which) -> {
                dialog.dismiss();
                startLocal();
            }, (dialog, which) -> {
                dialog.dismiss();
                ToastUtil.showLongToast("定位权限被拒，开启普通上传！");
                toResult(false);
            });
        } else {
            toResult(false);
        }
    }

    /**
     * Type 0 does nothing. Type 1 requires permission first and prompts for GPS. Type 2 checks
     * only GPS and reports false if it is off. Both reset type to 0, so each request is handled
     * once.
     */
    public void updateLocal() {
        if (type == 0) {
            return;
        }
        if (type == 1) {
            type = 0;
            if (PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (PermissionUtils.gpsIsOPen(activity)) {
                    if (isAMap) {
                        initAMapLocation();
                    } else {
                        toLocal();
                    }
                } else {
                    showGPSDialog("您需要打开手机位置信息(GPS)以获得相应地区的服务器进行加速上传!");
                }
            } else {
                toResult(false);
            }
        } else if (type == 2) {
            type = 0;
            if (PermissionUtils.gpsIsOPen(activity)) {
                if (isAMap) {
                    initAMapLocation();
                } else {
                    toLocal();
                }
            } else {
                toResult(false);
            }
        }
    }

    /**
     * 定位结果回调（是否位于海外），只执行一遍
     */
    public interface OnLocalResult {
        /**
         * True only when a non-empty, non-CN country code was found. Every refusal, timeout,
         * geocoding failure or missing provider gives false.
         */
        void onResult(boolean isHMT);
    }
}
