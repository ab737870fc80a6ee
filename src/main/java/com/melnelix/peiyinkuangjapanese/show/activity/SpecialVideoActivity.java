/*
 * Shows one album's details: a cover image, a header with name, description, an optional creator
 * row and difficulty, and a two-column grid of its items. onCreate reads the album id and an
 * optional icon extra, builds the views and a PageLoadingView overlay, then posts message 2 so the
 * request starts from the handler. The reply arrives as message 1 in handleSpecialDetail, which
 * builds the header and list and removes the overlay. Failures go through the other handler codes
 * or the overlay's error state. When the icon extra is present, the cover is loaded at once and
 * window content transitions are used on entry and on back.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.SpecialGridViewAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.List;

import v3.ApiResponse;

@SuppressLint("WrongConstant")
public class SpecialVideoActivity extends BaseWhiteStatusActivity {

    /**
     * Read from the SPECIAL_ID extra and sent as setId; it is null if the extra is missing.
     */
    private String specialId;
    /**
     * Overlay shown until data arrives; it is set to null once hidden, which is why later uses
     * check for null.
     */
    private PageLoadingView loadingView;
    private SpecialGridViewAdapter adapter;
    /**
     * True when the intent carries an icon extra; in that case the cover comes from that extra
     * instead of from the response.
     */
    private boolean hasIcon;

    private SelectableRoundedImageView specialPhoto;

    private RecyclerView albumRecycler;


    /**
     * All network results, and the first request trigger, pass through this handler.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // Code -1 hands the overlay and the error number in arg1 to
                    // NetRequestFailManager.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.show(SpecialVideoActivity.this, R.string.network_error);
                    break;
                case 1:
                    handleSpecialDetail(msg.obj.toString());
                    break;
                case 2:
                    // Code 2 only starts the request; onCreate posts it so the request begins
                    // after setup has finished.
                    requestSpecialDetail();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content transitions must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        if (getIntent().hasExtra("icon")) {
            hasIcon = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                hasIcon = true;
                getWindow().requestFeature(android.view.Window.FEATURE_CONTENT_TRANSITIONS);
            }
        }

        // Extras are read first so specialId is ready before the request is queued.
        readIntentExtras();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_special_video);

        initViews();

        setupRecycler();

        //网络请求
        messageHandler.sendEmptyMessage(2);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Passing null clears every pending message and callback, so a late reply cannot reach
        // views of a destroyed activity.
        if (messageHandler != null)
            messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 获取参数
     */
    private void readIntentExtras() {
        specialId = getIntent().getStringExtra("SPECIAL_ID");
    }


    /**
     * Only SPECIAL_ID is set; callers that want the transition mode add the icon extra themselves.
     */
    public static Intent getStartIntent(Context context, String specialId) {
        Intent intent = new Intent(context, SpecialVideoActivity.class);
        intent.putExtra("SPECIAL_ID", specialId);
        return intent;
    }

    /**
     * 请求数据
     */
    private void requestSpecialDetail() {
        try {
            ApiResponse response = new ApiResponse();
            String disposableToken = SettingUtil.getUserToken();
            // The token is sent only when present, so the album can load without a signed-in user.
            if (!TextUtils.isEmpty(disposableToken)) {
                response.put("token", disposableToken);
            }

            response.put("setId", specialId);
            response.put("currentTime", GlobalUtil.getCurrentTime());

            // messageHandler routes reply code 1 to handleSpecialDetail.
            HttpUtil.sendPostEncode(response.toParams(),
                    "https://api.app.example/api/app/v1/vshow/selectSetById",
                    messageHandler,
                    1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRecycler() {
        albumRecycler.setHasFixedSize(true);
        // Two columns; the span lookup below lets the header fill a whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        albumRecycler.setLayoutManager(layoutManager);
        adapter = new SpecialGridViewAdapter(this);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // View type 0 (the header) takes every span, 2 of 2 here; each other item takes
                // one column.
                return adapter.getItemViewType(i) == 0 ? layoutManager.getSpanCount() : 1;
            }
        });
        // Gaps of 19 dp, including after the last row and on both outer column edges.
        albumRecycler.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(this, 19))
                .drawLastRowAfter(true)
                .drawFirstColBefore(true)
                .drawLastColAfter(true));
        albumRecycler.setAdapter(adapter);
    }


    /**
     * 处理数据
     */
    private void handleSpecialDetail(String body) {
        ApiResponse response = new ApiResponse(body);
        // Success is the literal code 0000; any other code switches the overlay to its load-error
        // view.
        if ("0000".equals(response.getCode())) {
            Object data = response.getData();
            // A success with no data means the album is missing: the overlay stays up with a
            // no-content message and nothing else is built.
            if (data == null) {
                if (loadingView != null) {
                    loadingView.showNoContentView(true, -1, "该专辑不存在或已下架");
                }
                return;
            }
            String setName = (String) response.getValue("setName", "");
            String setDesc = (String) response.getValue("setDesc", "");
            String coverPath = (String) response.getValue("coverPath", "");
            // Defaults to "0" so the integer parse below has a number when the key is missing.
            String difficultyLevel = (String) response.getValue("difficultyLevel", "0");
            String videoOwner = (String) response.getValue("videoOwner", "");
            //关联用户
            String userName = (String) response.getValue("userName", "");
            final String headPicture = (String) response.getValue("headPicture", "");

            // A new header view is inflated on every successful reply and set on the adapter.
            View header = View.inflate(this, R.layout.layout_specia_header, null);
            TextView mTvName = (TextView) header.findViewById(R.id.tv_video_name);
            TextView mTvDesc = (TextView) header.findViewById(R.id.tv_desc);
            TextView mTvOwner = (TextView) header.findViewById(R.id.tv_owner);
            ImageView mIvDetail = (ImageView) header.findViewById(R.id.iv_show_detail);
            CircleImageView mCivUserHead = (CircleImageView) header.findViewById(R.id.iv_user_head);
            TextView mTvUserName = (TextView) header.findViewById(R.id.tv_user_name);
            LinearLayout mLlMaterial = (LinearLayout) header.findViewById(R.id.ll_material);
            LinearLayout mLlBase = (LinearLayout) header.findViewById(R.id.ll_base);
            TextView mTvLevel = (TextView) header.findViewById(R.id.tv_level);
            //设置数据
            mTvName.setText(setName);

            // With an icon the cover was already loaded in initViews, so it is not loaded again
            // from coverPath.
            if (!hasIcon) {
                GlobalUtil.imageLoad(specialPhoto, "https://media.app.example" + coverPath);
            }
            mLlBase.setOrientation(LinearLayout.VERTICAL);
            // The creator row appears only when both name and avatar exist. The material row then
            // becomes full width, 20 dp high with no weight, and the level text gets 8 dp of top
            // padding to sit below it.
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(headPicture)) {
                mTvUserName.setText(userName);
                mCivUserHead.setBorderWidth(0);
                GlobalUtil.imageLoad(mCivUserHead, "https://media.app.example" + headPicture);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLlMaterial.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = DensityUtil.dip2px(this, 20);
                params.weight = 0;
                mLlMaterial.setLayoutParams(params);
                mLlMaterial.setVisibility(View.VISIBLE);
                mTvLevel.setPadding(0, DensityUtil.dip2px(this, 8), 0, 0);
            }
            mTvLevel.setText("难度：" + GeneralUtils.getDifficultyLevelStr(Integer.parseInt(difficultyLevel)));
            // Tapping the description area swaps which of the two text views is visible and flips
            // the arrow icon, playing the same animation in both directions.
            header.findViewById(R.id.ll_desc_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTvOwner.getVisibility() == View.GONE) {
                        mTvOwner.setVisibility(View.VISIBLE);
                        mTvDesc.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(SpecialVideoActivity.this, R.anim.anim_down_btn);
                        animation.setInterpolator(new LinearInterpolator());
                        mIvDetail.startAnimation(animation);
                        mIvDetail.setImageResource(R.mipmap.icon_show_video_detail_down_gray);
                    } else if (mTvOwner.getVisibility() == View.VISIBLE) {
                        mTvOwner.setVisibility(View.GONE);
                        mTvDesc.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(SpecialVideoActivity.this, R.anim.anim_down_btn);
                        animation.setInterpolator(new LinearInterpolator());
                        mIvDetail.startAnimation(animation);
                        mIvDetail.setImageResource(R.mipmap.icon_show_video_detail_up_gray);

                    }
                }
            });

            // The header is set first, then the item list from the response's list field.
            if (adapter != null) adapter.setHeaderView(header);
            List list = response.getList();
            adapter.setData(list);

            // Both texts get the same content: the owner line plus a newline only when videoOwner
            // is not empty, then the album description.
            mTvDesc.setText((TextUtils.isEmpty(videoOwner) ? "" : (videoOwner + "\n")) + "专辑简介：" + setDesc);
            mTvOwner.setText((TextUtils.isEmpty(videoOwner) ? "" : (videoOwner + "\n")) + "专辑简介：" + setDesc);

            // Removing the overlay last reveals the filled page.
            hideLoadingView();
        } else {
            if (loadingView != null) loadingView.setNetLoadError();
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.titleTt)).setText("专辑详情");
        albumRecycler = (RecyclerView) findViewById(R.id.rcv_album);

        specialPhoto = (SelectableRoundedImageView) findViewById(R.id.iv_special_photo);
        int width = DensityUtil.getDisplayWidth(this);
        int padding = DensityUtil.dip2px(this, 28);
        //图片高宽比
        ViewGroup.LayoutParams params = specialPhoto.getLayoutParams();
        // The cover is (screen width - 28 dp) wide and half that tall, a 2:1 frame: 1080 px at 3x
        // density gives 996 by 498 px.
        params.height = (int) ((width - padding) / 2d);
        params.width = width - padding;
        specialPhoto.setLayoutParams(params);
        // In transition mode the cover is loaded from the icon extra straight away, before any
        // response arrives.
        if (hasIcon) {
            String icon = getIntent().getStringExtra("icon");
            GlobalUtil.imageLoadNoDefault(specialPhoto, "https://media.app.example" + icon);
        }
        // The overlay starts loading at once and is added on top of fl_parent; its retry button
        // calls requestSpecialDetail directly instead of going through the handler.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();

        loadingView.setOnReLoadClickListener(() -> requestSpecialDetail());

        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);
    }

    /**
     * Stops, hides and detaches the overlay, then nulls the field so later calls and the null
     * checks elsewhere do nothing.
     */
    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // In transition mode on API 21 and up, finishAfterTransition plays the return transition
        // before closing; otherwise the default back handling runs.
        if (hasIcon) {
            if (Build.VERSION.SDK_INT >= 21) {
                finishAfterTransition();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }

}
