/*
 * Shows one combined-dubbing request, keyed by sponsorId, as a list. The list has a header with
 * the cover, video name, remark and the requester's profile, then paged participant rows, with an
 * entry built from the reply's top-level fields inserted at index 0. Every network reply comes
 * back on one Handler, which dispatches by msg.what to the detail, generate, subtitle and delete
 * handlers. handleDetailResult fills shared fields (userId, infoId, subTitleType, joinId, dubInfo,
 * isOther) that the preview, generate and share paths read later, so those paths depend on a
 * detail reply having arrived first. Tapping a row opens a video preview, with subtitles fetched
 * first when available; generating a product goes through an input dialog before
 * requestGenerateDub.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.NoResourcesActivity;
import com.melnelix.peiyinkuangjapanese.base.event.RemoveCombineEvent;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserDubCombinDetailAdapter;
import com.melnelix.peiyinkuangjapanese.show.model.DubEntity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperatePopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.VideoPreviewView;

import callback.OnSubItemClickListener;
import callback.ElementClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

/**
 * @describe 合成作品详情
 */
public class UserDubCombinDetailFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private UserDubCombinDetailAdapter adapter;
    /**
     * Rows shown by the adapter; on the first page it is replaced by the server list plus the
     * top-level entry at index 0, and showPreview reads it at the position given by the adapter's
     * preview listener.
     */
    private List<Map<String, Object>> dataList;
    private PageLoadingView loadingView;

    /**
     * 页码
     */
    private int pageNo = 1;

    /**
     * Read from the fragment arguments; the detail, generate and delete requests all send it, and
     * the removal event carries it.
     */
    private String sponsorId;
    private View rootView;//根布局
    private View headerView;
    private View headLayout;
    private SelectableRoundedImageView photoImage;
    private TextView videoNameText;// 视频名称
    private TextView remarkText;//视频描述
    private TextView descText;

    private SelectableRoundedImageView headImage;// 头像
    private ImageView levelImage;// 等级
    private TextView userNameText;// 用户名称
    private TextView signText;//个性签名
    private TextView joinCountText;//参与配音次数
    private String videoName;
    /**
     * Set from the detail reply; while it is empty the preview opens without asking for subtitles.
     */
    private String infoId;
    /**
     * Stored by the preview listener, together with position, so the REQUEST_JOIN_LIST branch of
     * the handler can open the right preview once the subtitle reply arrives.
     */
    private String selectedVideoPath;
    private int position;
    /**
     * Empty until the first detail reply, which turns a missing value into "0"; "0" makes the
     * preview skip the subtitle request.
     */
    private String subTitleType = "";
    private String userId;
    /**
     * Set to true in addOwnDubToList when the reply's userId differs from the signed-in user, and
     * never set back to false here. It picks the joinId that requestGenerateDub sends, the preview
     * button rules, the header text and the adapter's owner mode.
     */
    private boolean isOther;
    /**
     * Taken from the detail reply, then overwritten by the first row's joinId when a page has
     * rows; requestGenerateDub sends this value instead of its argument when isOther is true.
     */
    private String joinId;
    /**
     * Snapshot of the latest successful detail reply, used as the share payload; sharing does
     * nothing while it is null.
     */
    private Map<String, Object> dubInfo;

    /**
     * Opens DubActivity for the request's video with sponsorId and dub type 8; it is only wired to
     * the footer button that appears for the request's own user.
     */
    private void startDub(String videoId, View view) {
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("sponsorId", sponsorId);
        bundle.putInt("dubType", 8);
        startActivity(DubActivity.createIntent(getActivity(), bundle));
    }

    /**
     * Does nothing until a detail reply has set userId.
     */
    private void openOwnerHomePage(View view) {
        if (!TextUtils.isEmpty(userId)) {
            OtherPeopleHomePageActivity.start(getContext(), userId, SettingUtil.getUserId());
        }
    }

    /**
     * 分享菜单点击
     */
    private void onShareItemClick(OperateItem item) {
        handleShareOption(item.getId());
    }

    /**
     * 真正开始合成
     */
    private void requestGenerateDub(String joinId, String content) {
        //未登录时不请求
        ApiResponse apiResponse = null;
        // Without a stored token nothing is sent and nothing is shown, so the input dialog just
        // closes.
        final String token = SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken();

        if (TextUtils.isEmpty(token)) {
            return;
        }

        try {
            apiResponse = new ApiResponse();
            apiResponse.put("token", token);
            apiResponse.put("sponsorId", sponsorId);
            apiResponse.put("remark", content);
            // When isOther is true, the joinId from the detail reply is sent and the dialog's
            // argument is ignored; otherwise the joinId chosen from the row is used.
            if (isOther) {
                apiResponse.put("joinId", this.joinId);
            } else {
                apiResponse.put("joinId", joinId);
            }

            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            final String url = "https://api.dub.example/api/app/v1/vshowJoin/generateDubProduct";

            // The reply comes back on handler with what = 2 (REQUEST_GENERATE) and is parsed by
            // handleGenerateResult.
            ToastUtil.show("正在请求合成作品...");
            //进行合成请求
            HttpUtil.sendPostEncode(apiResponse.encode(), url, handler, 2, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载合配详情及参与列表
     */
    private void loadJoinList() {
        final String token = SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }

        try {
            ApiResponse response = new ApiResponse();
            response.put("token", token);
            response.put("sponsorId", sponsorId);
            response.put("currentTime", GlobalUtil.getCurrentTime());
            // onLoadMore advances pageNo before this call and onRefresh resets it to 1; pages hold
            // 8 rows, which matches the size check that enables load-more in handleDetailResult.
            response.putInt("pageno", pageNo);
            response.putInt("pagerows", 8);
            // The decoded reply comes back on handler as REQUEST_GET_DATA and is parsed by
            // handleDetailResult.
            final String url = "https://api.dub.example/api/app/v1/vshowJoin/selectDubJoinInfo";

            //进行详情请求
            HttpUtil.sendPostEncodeAndResultDecode(response.encode(), url, this.handler, REQUEST_GET_DATA, true, getCurrTag());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 请求编号
     */
    private static final int REQUEST_GET_DATA = 1;//获取详情信息
    private static final int REQUEST_GENERATE = 2;//合成
    private static final int REQUEST_JOIN_LIST = 3;//获取字幕信息
    private static final int REQUEST_DELETE = 6;//删除合配


    /**
     * Receives every network reply, plus the preloaded "data" argument, and dispatches by
     * msg.what. Case 0 shows a network-error toast only when obj is set; case -1 stops load-more
     * and lets NetRequestFailManager update the loading view using arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        ToastUtil.show(getActivity(), R.string.network_error);
                    }
                    break;
                case REQUEST_GET_DATA:
                    //网络回调
                    handleDetailResult(msg.obj.toString());
                    break;
                case REQUEST_GENERATE:
                    handleGenerateResult(msg.obj.toString());
                    break;
                case -1:
                    // 如果加载失败再次加载
                    refreshLayout.finishLoadmore();
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case REQUEST_JOIN_LIST:
                    //获取点击某一项的相关配音信息列表
                    ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
                        List<Map<String, Object>> list = apiResponse.getList();
                        // An empty or missing subtitle list still opens the preview, just without
                        // subtitles.
                        if (list == null || list.isEmpty()) {
                            showPreview(selectedVideoPath, videoName, position, null);
                            break;
                        }
                        // Converts the raw list of maps to JSON and back so Gson can bind each map
                        // to a DubEntity by field name.
                        Gson gson = new Gson();
                        String s = gson.toJson(list);
                        List<DubEntity> dubEntities = gson.fromJson(s, new TypeToken<List<DubEntity>>() {
                        }.getType());
                        //弹出播放视频
                        showPreview(selectedVideoPath, videoName, position, dubEntities);
                    } else if (ApiResponse.CODE_NO_PERMISSION.equals(apiResponse.getCode())) {
                        ToastUtil.showToast(R.string.user_permission_error);
                    } else {
                        ToastUtil.showToast(R.string.data_load_error);
                    }

                    break;
                case REQUEST_DELETE:
                    ApiResponse apiResponseD = new ApiResponse(msg.obj.toString());
                    ToastUtil.showLongToast(apiResponseD.getMessage());
                    // The server message is shown either way; only on success is the removal
                    // broadcast with sponsorId and the hosting activity closed.
                    if (ApiResponse.CODE_SUCCESS.equals(apiResponseD.getCode())) {
                        EventBus.getDefault().post(new RemoveCombineEvent(sponsorId));
                        getActivity().finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @param message 合成
     */
    private void handleGenerateResult(String message) {
        // A success reply without a dubId shows no dialog and does not reload.
        ApiResponse apiResponse = new ApiResponse(message);
        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
            if (apiResponse.get("dubId") != null) {
                // The dialog's view button opens the new product by dubId, and the page at the
                // current pageNo is requested again.
                showSuccessDialog("", "恭喜您,合成成功!", "查看作品", "好的", apiResponse.get("dubId").toString());

                //进行刷新
                loadJoinList();
            }
        } else if (ApiResponse.CODE_NO_PERMISSION.equals(apiResponse.getCode())) {
            ToastUtil.show(getActivity(), R.string.user_permission_error);

            // A permission failure also opens the login popup, anchored to the list.
            new LoginPopupWindow(getActivity()).show(recyclerView);
        } else {
            ToastUtil.show("合成失败，请稍候重试~");
        }
    }

    /**
     * Builds the adapter only once; later calls do nothing. Its listeners and owner mode are fixed
     * when it is first created, and later data goes through setmData or addAll. Owner mode
     * reflects isOther as set by the addOwnDubToList call that always runs just before the first
     * call.
     */
    private void initAdapter() {
        if (this.adapter == null) {
            SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            // Turning off change animations stops a changed row from cross-fading when it is
            // rebound.
            animator.setSupportsChangeAnimations(false);

            adapter = new UserDubCombinDetailAdapter(getActivity(), dataList);
            adapter.setPreviewListener(new ElementClickListener() {
                @Override
                public void onElementClick(String previewUrl, String coverPhoto, int position) {
                    selectedVideoPath = previewUrl;//将选中的视频地址保存起来
                    UserDubCombinDetailFragment.this.position = position;
                    //请求接口返回列表后再打开播放的视频
                    if ("0".equals(subTitleType)) {
                        showPreview(selectedVideoPath, videoName, UserDubCombinDetailFragment.this.position, null);
                    } else {
                        if (TextUtils.isEmpty(infoId)) {
                            showPreview(selectedVideoPath, videoName, UserDubCombinDetailFragment.this.position, null);
                        } else {
                            ActionRequests.requestAction(handler, infoId, REQUEST_JOIN_LIST);
                        }
                    }
                }
            });
            adapter.setGenerateListener(new OnSubItemClickListener() {
                @Override
                public void onClick(String content) {
                    // The value from the adapter is a joinId; it is passed to requestGenerateDub
                    // after the user writes an introduction.
                    showInputDialog("", "给你的作品来一句个性介绍吧：", "确定", "再考虑一下", content);
                }
            });

            adapter.setOwnerMode(isOther);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Returns at once when the fragment has no context. On success it stores the shared fields,
     * fills the header, builds or extends the list and rebuilds the footer. A permission failure
     * shows the login popup, a missing resource moves to the no-resources screen, and any other
     * code puts the loading view into its error state.
     */
    private void handleDetailResult(String response) {
        if (getContext() == null) {
            return;
        }
        ApiResponse apiResponse = new ApiResponse(response);
        // Load-more is finished before the code is checked, so the spinner stops on every reply.
        refreshLayout.finishLoadmore();
        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
            dismissLoading();

            final String videoId, coverPhoto, headPhoto, remark, desc, sex, name, level, count, ruleName, videoPath;
            coverPhoto = apiResponse.get("coverPath") == null ? "" : apiResponse.get("coverPath").toString();
            videoName = apiResponse.get("videoName") == null ? "" : apiResponse.get("videoName").toString();
            headPhoto = apiResponse.get("headPicture") == null ? "" : apiResponse.get("headPicture").toString();
            remark = apiResponse.get("remark") == null ? "" : apiResponse.get("remark").toString();
            // A missing signature becomes placeholder text, so signText is hidden only when the
            // server sends an empty string.
            desc = apiResponse.get("signature") == null ? "暂未设置签名" : apiResponse.get("signature").toString();
            sex = apiResponse.get("sex") == null ? "0" : apiResponse.get("sex").toString();
            name = apiResponse.get("userName") == null ? "" : apiResponse.get("userName").toString();
            userId = apiResponse.get("userId") == null ? "" : apiResponse.get("userId").toString();
            level = apiResponse.get("levelIcon") == null ? "" : apiResponse.get("levelIcon").toString();
            count = apiResponse.get("joinCount") == null ? "" : apiResponse.get("joinCount").toString();
            videoId = apiResponse.get("videoId") == null ? "" : apiResponse.get("videoId").toString();
            ruleName = apiResponse.get("ruleName") == null ? "" : apiResponse.get("ruleName").toString();
            videoPath = apiResponse.get("videoFilePath") == null ? "" : apiResponse.get("videoFilePath").toString();
            infoId = apiResponse.get("infoId") == null ? "" : apiResponse.get("infoId").toString();
            subTitleType = apiResponse.get("subTitleType") == null ? "0" : apiResponse.get("subTitleType").toString();
            joinId = apiResponse.get("joinId") == null ? "" : apiResponse.get("joinId").toString();

            // The map is reused and cleared, so a later reply never keeps keys from an earlier
            // one; both share targets read it.
            if (dubInfo == null) {
                dubInfo = new HashMap<>();
            } else {
                dubInfo.clear();
            }
            dubInfo.put("coverPath", coverPhoto);
            dubInfo.put("videoName", videoName);
            dubInfo.put("headPicture", headPhoto);
            dubInfo.put("remark", remark);
            dubInfo.put("signature", desc);
            dubInfo.put("ruleSex", sex);
            dubInfo.put("userName", name);
            dubInfo.put("userId", userId);
            dubInfo.put("videoId", videoId);
            dubInfo.put("levelIcon", level);
            dubInfo.put("ruleName", ruleName);
            dubInfo.put("videoFilePath", videoPath);
            dubInfo.put("joinId", joinId);
            dubInfo.put("sponsorId", sponsorId);
            dubInfo.put("infoId", infoId);
            dubInfo.put("subTitleType", subTitleType);

            // Image fields in the reply are relative paths and are appended to the media host.
            GlobalUtil.imageLoad(headImage, "https://media.dub.example" + headPhoto);
            GlobalUtil.imageLoad(levelImage, "https://media.dub.example" + level);
            joinCountText.setText(count + "人参与配音");
            GeneralUtils.drawableLeft(joinCountText, R.mipmap.icon_dub_combine_count);
            if (TextUtils.isEmpty(desc)) {
                signText.setVisibility(View.GONE);
            } else {
                signText.setText(desc);
                signText.setVisibility(View.VISIBLE);
            }

            // Only "1" selects the girl icon; a missing sex defaults to "0" and gets the boy icon.
            if (sex.equals("1")) {//妹纸
                GeneralUtils.drawableRight(userNameText, R.mipmap.icon_sex_girl_big);
            } else {
                GeneralUtils.drawableRight(userNameText, R.mipmap.icon_sex_boy_big);
            }
            userNameText.setText(name);

            //加载列表
            if (apiResponse.getList() == null) {//如果为空显示头部部分
                // When the reply carries no list at all, the rows are just the top-level entry and
                // load-more is turned off.
                addOwnDubToList(apiResponse);
                initAdapter();
                bindHeader(coverPhoto, videoName, remark);
                refreshLayout.setEnableLoadmore(false);
            } else {
                List<Map<String, Object>> list = apiResponse.getList() == null ? new ArrayList<>() : apiResponse.getList();

                if (!list.isEmpty()) {
                    joinId = list.get(0).get("joinId").toString();
                }
                if (pageNo == 1) {//第一次
                    // On the first page the server list becomes dataList and the top-level entry
                    // goes to index 0; for example, 8 server rows give the adapter 9 rows.
                    dataList = list;
                    addOwnDubToList(apiResponse);
                    initAdapter();
                    adapter.setmData(dataList);

                    bindHeader(coverPhoto, videoName, remark);
                } else {
                    adapter.addAll(list);
                }
                // The size check counts only the server rows, not the inserted entry: 8 rows keep
                // load-more on, while 5 rows mark the last page and turn it off.
                refreshLayout.setEnableLoadmore(list.size() >= 8);
            }

            // A new footer is inflated and passed to setFoot on every successful reply, later
            // pages included.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_combine_detail_bottom, null, true);
            View tv_dub_del = view.findViewById(R.id.tv_dub_del);
            View tv_dub_myself = view.findViewById(R.id.tv_dub_myself);
            View ll_parent = view.findViewById(R.id.ll_parent);
            // The footer matches the refresh layout's measured width, and the delete button takes
            // half the screen width.
            LayoutUtils.setLayoutWidth(ll_parent, refreshLayout.getMeasuredWidth());
            LayoutUtils.setLayoutWidth(tv_dub_del, ScreenUtils.getScreenWidth() / 2);
            tv_dub_del.setOnClickListener(v -> {
                confirmDelete(v);
            });
            // The dub-myself button appears only when the signed-in user is the request's user.
            if (SettingUtil.getUserId().equals(userId)) {
                tv_dub_myself.setVisibility(View.VISIBLE);
                tv_dub_myself.setOnClickListener(v -> {
                    startDub(videoId, v);

                });
            } else {
                tv_dub_myself.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.setFoot(view);
            }

        } else if (ApiResponse.CODE_NO_PERMISSION.equals(apiResponse.getCode())) {
            ToastUtil.show(getActivity(), R.string.user_permission_error);

            new LoginPopupWindow(getActivity()).show(recyclerView);
            dismissLoading();
        } else if (ApiResponse.CODE_NO_RESOURCES.equals(apiResponse.getCode())) {
            // A missing resource replaces this screen with the no-resources page and closes the
            // hosting activity.
            dismissLoading();
            //跳转没有资源页面
            NoResourcesActivity.start(getContext());
            getActivity().finish();
        } else {
            // The list is left as it is; the loading view's reload button calls loadJoinList
            // again. Once dismissLoading has run, loadingView is null and nothing is shown.
            if (loadingView != null)
                loadingView.setNetLoadError();
        }

    }

    /**
     * Fills the header views and attaches headerView to the adapter; the description depends on
     * isOther, so this runs after addOwnDubToList has set it.
     */
    private void bindHeader(String coverPhoto, String videoName, String remark) {
        GlobalUtil.imageLoad(photoImage, "https://media.dub.example" + coverPhoto);
        videoNameText.setText(videoName);
        remarkText.setText(remark);

        if (adapter != null) {
            adapter.setHeader(headerView);
        }

        if (isOther) {
            descText.setText(MyApplication.getContext().getResources().getString(R.string.dub_combine_other));
        } else {
            descText.setText(MyApplication.getContext().getResources().getString(R.string.dub_combine_me));
        }
    }

    /**
     * Must run after rootView is inflated and before any reply is handled, because the handler and
     * handleDetailResult use the views it looks up. The loading view covers the list until
     * dismissLoading removes it. Refresh is disabled on the layout, so paging is driven by
     * load-more.
     */
    private void initView() {
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        FrameLayout flParent = rootView.findViewById(R.id.fl_parent);
        flParent.addView(loadingView);
        recyclerView = rootView.findViewById(R.id.rcv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        loadingView.setOnReLoadClickListener(() -> loadJoinList());
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more is ignored until a first page has set dataList.
                if (dataList != null) {
                    pageNo = pageNo + 1;
                    loadJoinList();
                }
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                loadJoinList();
            }
        });

        headerView = View.inflate(getActivity(), R.layout.header_dub_combine_detail, null);
        headLayout = headerView.findViewById(R.id.fl_head);
        photoImage = headerView.findViewById(R.id.iv_photo);
        FrameLayout mFrameLayout = headerView.findViewById(R.id.fl_cover_photo);
        videoNameText = headerView.findViewById(R.id.tv_video_name);
        remarkText = headerView.findViewById(R.id.tv_remark);
        descText = headerView.findViewById(R.id.tv_desc);

        headImage = headerView.findViewById(R.id.iv_head_pic);
        levelImage = headerView.findViewById(R.id.iv_level);
        userNameText = headerView.findViewById(R.id.tv_user_name);
        signText = headerView.findViewById(R.id.tv_user_sign);
        joinCountText = headerView.findViewById(R.id.tv_join_count);
        // The cover frame is the display width minus 28dp wide and width / 1.8 tall; for example,
        // a 1080px display at density 3 gives 1080 − 84 = 996px wide and 553px tall.
        int displayWidth = DensityUtil.getDisplayWidth(getActivity()) - DensityUtil.dip2px(getActivity(), 28.0F);
        LayoutUtils.setLayoutParams(mFrameLayout, displayWidth, (int) (displayWidth / 1.8));
        headLayout.setOnClickListener(v -> openOwnerHomePage(v));

    }

    /**
     * Builds a row from the top-level reply fields, using the same keys as the server rows, and
     * inserts it at index 0 of dataList, creating the list if needed. Each call inserts one more
     * row, so it runs only for the first page or a reply without a list.
     */
    private void addOwnDubToList(ApiResponse apiResponse) {
        Map<String, Object> aimItem = new HashMap<>();
        String headPhoto, user, user_id, videoPath, dubStatus, joinId, infoId, subTitleType;
        headPhoto = apiResponse.get("headPicture") == null ? "" : apiResponse.get("headPicture").toString();
        user = apiResponse.get("userName") == null ? "" : apiResponse.get("userName").toString();
        user_id = apiResponse.get("userId") == null ? "" : apiResponse.get("userId").toString();
        videoPath = apiResponse.get("videoFilePath") == null ? "" : apiResponse.get("videoFilePath").toString();
        dubStatus = apiResponse.get("dubStatus") == null ? "" : apiResponse.get("dubStatus").toString();
        joinId = apiResponse.get("joinId") == null ? "" : apiResponse.get("joinId").toString();
        infoId = apiResponse.get("infoId") == null ? "" : apiResponse.get("infoId").toString();
        subTitleType = apiResponse.get("subTitleType") == null ? "0" : apiResponse.get("subTitleType").toString();
        aimItem.put("headPicture", headPhoto);
        aimItem.put("userName", user);
        aimItem.put("userId", user_id);
        aimItem.put("videoFilePath", videoPath);
        aimItem.put("dubStatus", dubStatus);
        aimItem.put("joinId", joinId);
        aimItem.put("infoId", infoId);
        aimItem.put("subTitleType", subTitleType);

        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        if (!user_id.equals(SettingUtil.getUserInfo(MyApplication.getContext()).getUserId())) {
            isOther = true;
        }
        dataList.add(0, aimItem);
    }

    /**
     * 处理分享
     */
    private void handleShareOption(int id) {
        // Needs a built adapter, which means at least one successful detail reply. Ids 1 and 2
        // pick the two share targets and any other id does nothing; a signed-out user gets the
        // login popup instead.
        if (adapter == null) {
            return;
        }

        if (id == 1) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                if (dubInfo != null) {
                    FansSelectActivity.startShare(getContext(), "选择分享", true,
                            TIMSendMessageUtils.getShareDubJoinMessage(dubInfo), false, "");
                }
            } else {
                showLoginPopup();
            }

        } else if (id == 2) {
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserId())) {
                if (dubInfo != null) {
                    startActivity(ShareChooseListActivity.createIntent(getContext(), true, TIMSendMessageUtils.
                            getShareDubJoinMessage(dubInfo)));
                }
            } else {
                showLoginPopup();
            }

        }

    }

    /**
     * 演示信息输入框
     *
     * @param title         提示主题
     * @param message       内容
     * @param str1          按钮提示
     * @param str2          取消按钮
     * @param targetJoinId  合成所用的参与ID
     */
    private void showInputDialog(String title, String message, String str1, String str2, String targetJoinId) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        View contentView = View.inflate(getActivity(), R.layout.layout_edt_view, null);
        final EditText editText = contentView.findViewById(R.id.edt_input);
        editText.setHint("");
        //直接获取焦点
        editText.setFocusableInTouchMode(true);
        //输入最大长度500
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        builder.setExtendView(contentView);
        // The typed text, which may be empty, is sent with targetJoinId to requestGenerateDub; the
        // negative button only closes the dialog.
        builder.setPositiveButton(str1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String obj = editText.getText().toString();
                requestGenerateDub(targetJoinId, obj);

            }
        });
        builder.setNegativeButton(str2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 播放视频
     *
     * @param videoPath 视频播放地址
     * @param title     视频名称
     */
    private void showPreview(String videoPath, String title, int position, List<DubEntity> dubEntities) {
        // Chooses the preview's bottom button from the tapped row and isOther. On another user's
        // request, only the signed-in user's own row gets "生成作品", and not when its dubStatus is
        // "2". On the user's own request, other users' rows get "合成作品" unless sponsorStatus is
        // "1".
        VideoPreviewView previewView = new VideoPreviewView(getActivity(), videoPath, title);
        Map<String, Object> map = dataList.get(position);
        String userIDItem, dubStatus, sponsorStatus;
        userIDItem = map.get("userId") == null ? "" : map.get("userId").toString();
        dubStatus = map.get("dubStatus") == null ? "" : map.get("dubStatus").toString();
        sponsorStatus = map.get("sponsorStatus") == null ? "" : map.get("sponsorStatus").toString();
        // Shadows the userId field with the signed-in user's id; position must be a valid index
        // into dataList.
        String userId = SettingUtil.getUserInfo(MyApplication.getContext()).getUserId();


        if (isOther) {
            //控制合成按钮显示
            if (!TextUtils.isEmpty(userIDItem) && userId.equals(userIDItem)) {
                //dubStatus =2的不显示
                if (dubStatus.equals("2")) {
                    previewView.setBtnViewVisibility(View.GONE);
                } else {
                    previewView.setBottomViewText("生成作品");
                }
            } else {
                previewView.setBtnViewVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(userIDItem) && userId.equals(userIDItem)) {
                previewView.setBtnViewVisibility(View.GONE);
            } else if ("1".equals(sponsorStatus)) {
                //已经发起合配不显示了
                previewView.setBtnViewVisibility(View.GONE);
            } else {
                previewView.setBottomViewText("合成作品");
            }
        }

        previewView.initPlayView();
        previewView.setListener(new VideoPreviewView.OnBottomItemClickListener() {
            @Override
            public void onClick() {
                // The row is read again at click time, so the joinId comes from the list as it is
                // then.
                Map<String, Object> map = dataList.get(position);
                String joinIdItem = map.get("joinId") == null ? "" : map.get("joinId").toString();
                showInputDialog("", "给你的作品来一句个性介绍吧：", "确定", "再考虑一下", joinIdItem);
            }
        });
        // Each subtitle entry becomes a DiySubTitle holding its begin time, end time and text.
        if (dubEntities != null) {
            List<DiySubTitle> list = new ArrayList<>();
            for (DubEntity dubEntity : dubEntities) {
                list.add(new DiySubTitle(dubEntity.getBeginTime(), dubEntity.getEndTime(), dubEntity.getSubTitleContent()));
            }
            previewView.startPreview(recyclerView, list);
        } else {
            previewView.startPreview(recyclerView);
        }

    }

    /**
     * 点击成功跳转
     */
    private void showSuccessDialog(String title, String message, String str1, String str2, String dubId) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(str1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //点击确定查看作品进行视频播放跳转
                startActivity(UserDubVideoDetailActivity.createDetailIntent(getActivity(), dubId));
            }
        });
        builder.setNegativeButton(str2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @SuppressLint("WrongConstant")
    private void dismissLoading() {
        // Acts only while loadingView is set: it removes the view from fl_parent and clears the
        // field, so later calls do nothing.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout flParent = rootView.findViewById(R.id.fl_parent);
            flParent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    private void showLoginPopup() {
        new LoginPopupWindow(getActivity()).show(recyclerView);
    }

    /**
     * Creates no view when the arguments lack a sponsorId. A non-empty "data" argument is treated
     * as a detail reply that has already been fetched; otherwise the first page is requested.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            sponsorId = getArguments().getString("sponsorId");
        }
        if (TextUtils.isEmpty(sponsorId)) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_user_dub_combin, null);
        initView();
        String data = getArguments().getString("data");
        if (TextUtils.isEmpty(data)) {
            loadJoinList();
        } else {
            // The message is posted rather than handled directly, so it is processed after
            // onCreateView has returned rootView.
            handler.obtainMessage(REQUEST_GET_DATA, data).sendToTarget();
        }
        return rootView;
    }

    /**
     * Deletion goes through a confirmation dialog, and the reply is handled by the handler's
     * REQUEST_DELETE case.
     */
    private void confirmDelete(View view) {
        GeneralUtils.showToastDialog(getContext(), "您确定要删除此合配发起吗？", "删除之后将不可恢复，请谨慎操作！", "取消", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActionRequests.requestDelete(handler, sponsorId, REQUEST_DELETE);
            }
        });
    }

    /**
     * Public entry point for the hosting screen; the chosen item's id goes to handleShareOption,
     * which does nothing before the adapter exists.
     */
    public void showShareWindow() {
        OperatePopupWindow shareWindow = new OperatePopupWindow(getContext(), 0);
        shareWindow.setTitle("分享到");
        shareWindow.setOperateListener(item -> {
            onShareItemClick(item);
        });

        shareWindow.show(recyclerView);
    }
}
