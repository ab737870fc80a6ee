/*
 * Shows one album ("set"): a cover image, a header with name, uploader, difficulty and a
 * description that can be toggled, and a two-column grid of items. onCreate reads the set id and
 * checks for the optional "icon" extra, then sizes the cover, adds a loading overlay and builds
 * the grid. It then posts SEND_REQUEST to its own handler, which sends the selectSetById request.
 * A SHOW_SET reply goes to setSetData, which inflates a new header, gives it and the item list to
 * the adapter, and removes the overlay. The "icon" extra turns on share mode: the cover comes from
 * the extra, content transitions are requested before super.onCreate, and back finishes after the
 * transition.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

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
import android.view.Window;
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
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.SpecialGridViewAdapter;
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

import app.store.JsonStore;

@SuppressLint("WrongConstant")
public class SpecialVideoActivity extends BaseWhiteStatusActivity {
    /**
     * Intent extra key for the set id; it is written by both getJumpIntent overloads and read by
     * getJumpData.
     */
    private static final String SPECIAL_ID = "SPECIAL_ID";
    /**
     * Reply code for the set request, while SEND_REQUEST is a message the activity posts to itself
     * to start the request.
     */
    private static final int SHOW_SET=1;
    private static final int SEND_REQUEST=2;

    private RecyclerView rcv_album;
    private String specialId;
    private SpecialGridViewAdapter sgvAdapter;
    private PageLoadingView loadingView;
    private SelectableRoundedImageView ivSpecialPhoto;
    /**
     * Set in onCreate before setView runs, because setView and setSetData decide from this flag
     * where the cover image comes from.
     */
    private boolean isShare;

    private void getJumpData(){
         specialId=getIntent().getStringExtra(SPECIAL_ID);
    }

    public static Intent getJumpIntent(Context context, String specialId) {
        Intent specialVideoIntent = new Intent(context, SpecialVideoActivity.class);
        specialVideoIntent.putExtra(SPECIAL_ID, specialId);
        return specialVideoIntent;
    }

    /**
     * Adds the cover path under "icon"; the presence of that extra alone puts the page in share
     * mode.
     */
    public static Intent getJumpIntent(Context context, String specialId,String shareUrl) {
        Intent specialVideoIntent = new Intent(context, SpecialVideoActivity.class);
        specialVideoIntent.putExtra(SPECIAL_ID, specialId);
        specialVideoIntent.putExtra("icon", shareUrl);
        return specialVideoIntent;
    }

    private void sendRequest(){
        try {
            JsonStore js=new JsonStore();
            String token= SettingUtil.getUserToken();
            // The token is added only when it is non-empty, so a request without a login omits it.
            if (!TextUtils.isEmpty(token)) {
                js.putPojo("token", token);
            }
            js.putPojo("setId",specialId);
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // The reply is delivered to handler with what SHOW_SET; 0 and -1 are the error codes
            // that handler handles.
            HttpUtil.sendPostEncode(js.toJson(),
                    "https://api.dubapp.example/api/app/v1/vshow/selectSetById", handler, SHOW_SET,
                    true,getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdapter() {
        rcv_album.setHasFixedSize(true);
        // Two spans per row.
        final GridLayoutManager gvManager = new GridLayoutManager(SpecialVideoActivity.this, 2);
        rcv_album.setLayoutManager(gvManager);
        sgvAdapter=new SpecialGridViewAdapter(this);
        gvManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize( final int position) {
                // the header (view type 0) spans the whole row
                if (sgvAdapter.getItemViewType(position) == 0) {
                    return gvManager.getSpanCount();
                } else{
                    // Every non-header item takes one of the two spans, so items sit two per row
                    // below the full-width header.
                    return 1;
                }
            }
        });
        // Spacing of 19 dp, also drawn after the last row, before the first column and after the
        // last column, so the outer edges get the same gap.
        GridItemDecoration gridDecoration = new GridItemDecoration(DensityUtil.dip2px(this, 19));
        gridDecoration.drawLastRowAfter(true).drawFirstColBefore(true).drawLastColAfter(true);
        rcv_album.addItemDecoration(gridDecoration);
        rcv_album.setAdapter(sgvAdapter);
    }

    /**
     * Handles both network replies and the self-posted SEND_REQUEST; onDestroy clears every
     * pending message.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SHOW_SET:
                    setSetData(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.show(SpecialVideoActivity.this, R.string.network_error);
                    break;
                case -1:
                    // On -1, the loading overlay and msg.arg1 are handed to NetRequestFailManager.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case SEND_REQUEST:
                    // onCreate posts this message, so the request is sent from the message queue
                    // after onCreate has returned.
                    sendRequest();
                    break;
            }
        }
    };

    private void setSetData(String jsonString) {
        JsonStore js=new JsonStore(jsonString);
        // On a non-success code the overlay, if still attached, switches to its network-error
        // state.
        if ("0000".equals(js.getRtCode())) {
            // A success reply with no outPojo means the set is missing, so a no-content message is
            // shown and the overlay stays up.
            if(js.getOutPojo()==null){
                if (loadingView != null) {
                    loadingView.showNoContentView(true, -1, "该专辑不存在或已下架");
                }
                return;
            }
            // A fresh header is inflated on every successful reply and replaces the adapter's
            // header.
            View headerView=View.inflate(SpecialVideoActivity.this,R.layout.layout_specia_header,null);
            String setName=(String) js.getPojoConverted("setName","");
            String setDesc=(String) js.getPojoConverted("setDesc","");
            String icon=(String) js.getPojoConverted("coverPath","");
            // Defaults to "0" so the parseInt below has a number when the field is absent;
            // non-numeric text would make parseInt throw NumberFormatException.
            String level=(String) js.getPojoConverted("difficultyLevel","0");
            String owner=(String) js.getPojoConverted("videoOwner","");
            String showTagName=(String) js.getPojoConverted("userName","");
            String headPicture=(String) js.getPojoConverted("headPicture","");
            TextView tvSpeciaName=(TextView) headerView.findViewById(R.id.tv_video_name);
            tvSpeciaName.setText(setName);
            View llDescAll=headerView.findViewById(R.id.ll_desc_all);
            TextView tvDesc=(TextView) headerView.findViewById(R.id.tv_desc);
            TextView tvOwner=(TextView) headerView.findViewById(R.id.tv_owner);
            ImageView ivShowDetail=(ImageView) headerView.findViewById(R.id.iv_show_detail);
            CircleImageView ivUserHead=(CircleImageView) headerView.findViewById(R.id.iv_user_head);
            TextView tvUserName=(TextView) headerView.findViewById(R.id.tv_user_name);
            LinearLayout llMaterial=(LinearLayout) headerView.findViewById(R.id.ll_material);
            LinearLayout llBase=(LinearLayout) headerView.findViewById(R.id.ll_base);
            TextView tvLevel=(TextView) headerView.findViewById(R.id.tv_level);
            // In share mode setView already loaded the cover from the intent extra, so the reply's
            // coverPath is ignored.
            if (!isShare) {
                GlobalUtil.imageLoad(ivSpecialPhoto, "https://media.dubapp.example" + icon);
            }
            llBase.setOrientation(LinearLayout.VERTICAL);
            // The uploader row appears only when both name and avatar are present; it then gets
            // full width, a fixed 20 dp height and zero weight, and the level text moves down 8
            // dp.
            if (!TextUtils.isEmpty(showTagName) && !TextUtils.isEmpty(headPicture)) {
                tvUserName.setText(showTagName);
                ivUserHead.setBorderWidth(0);
                GlobalUtil.imageLoad(ivUserHead, "https://media.dubapp.example"+headPicture);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llMaterial.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = DensityUtil.dip2px(this, 20);
                params.weight = 0;
                llMaterial.setLayoutParams(params);
                llMaterial.setVisibility(View.VISIBLE);
                tvLevel.setPadding(0, DensityUtil.dip2px(this, 8), 0, 0);
            }
            tvLevel.setText("难度：" + GeneralUtils.getDifficultyLevelStr(Integer.parseInt(level)));
            // Tapping the description area swaps which of tvOwner and tvDesc is visible, plays the
            // arrow animation and flips the arrow icon between down and up.
            llDescAll.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (tvOwner.getVisibility() == View.GONE) {
                                tvOwner.setVisibility(View.VISIBLE);
                                tvDesc.setVisibility(View.GONE);
                                Animation operatingAnim = AnimationUtils.loadAnimation(SpecialVideoActivity.this, R.anim.anim_down_btn);
                                LinearInterpolator lin = new LinearInterpolator();
                                operatingAnim.setInterpolator(lin);
                                ivShowDetail.startAnimation(operatingAnim);
                                ivShowDetail.setImageResource(R.mipmap.icon_show_video_detail_down_gray);
                            } else if (tvOwner.getVisibility() == View.VISIBLE) {
                                tvOwner.setVisibility(View.GONE);
                                tvDesc.setVisibility(View.VISIBLE);
                                Animation operatingAnim = AnimationUtils.loadAnimation(SpecialVideoActivity.this, R.anim.anim_down_btn);
                                LinearInterpolator lin = new LinearInterpolator();
                                operatingAnim.setInterpolator(lin);
                                ivShowDetail.startAnimation(operatingAnim);
                                ivShowDetail.setImageResource(R.mipmap.icon_show_video_detail_up_gray);
                            }
                        }
                    }
            );

            // The header has to be set before setList so the adapter builds its rows with the
            // header at position 0.
            if (sgvAdapter != null) {
                sgvAdapter.setHeaderView(headerView);
            }
            List list = js.getOutList();
            sgvAdapter.setList(list);
            // Both text views get the same text: the owner line if present, then the intro label
            // and description; owner "A" and description "B" give "A\n专辑简介：B".
            tvDesc.setText((TextUtils.isEmpty(owner)? "": owner+"\n") +
                    "专辑简介：" + setDesc);
            tvOwner.setText((TextUtils.isEmpty(owner)? "": owner+"\n") +
                    "专辑简介：" + setDesc);
            // The overlay is removed only after a successful reply that contains data.
            stopPageLoading();
        } else {
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    private void setView(){
        TextView tvActName = (TextView) findViewById(R.id.titleTt);
        tvActName.setText("专辑详情");
        rcv_album = (RecyclerView) findViewById(R.id.rcv_album);
        ivSpecialPhoto=(SelectableRoundedImageView) findViewById(R.id.iv_special_photo);

        // The cover is the display width minus 28 dp wide and half that tall; with 1080 px at
        // density 3 that gives 996 by 498 px.
        int maxSize = DensityUtil.getDisplayWidth(this);
        int margin = DensityUtil.dip2px(this, 28);
        ViewGroup.LayoutParams layoutParams1 = ivSpecialPhoto.getLayoutParams();
        layoutParams1.height = (maxSize - margin) / 2;
        layoutParams1.width = maxSize - margin;
        ivSpecialPhoto.setLayoutParams(layoutParams1);
        // Share mode loads the cover from the intent extra at once, without a default placeholder.
        if (isShare) {
            String extra = getIntent().getStringExtra("icon");
            GlobalUtil.imageLoadNoDefault(ivSpecialPhoto, "https://media.dubapp.example" + extra);
        }

        //初始化PageLoadingView
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        // The retry button calls sendRequest directly rather than going through the handler.
        loadingView.setOnReLoadClickListener(() -> sendRequest());
        FrameLayout parentView = (FrameLayout) findViewById(R.id.fl_parent);
        // The overlay is added inside fl_parent so it covers the content until stopPageLoading
        // removes it.
        parentView.addView(loadingView);
    }

    private void stopPageLoading(){
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout parentView = (FrameLayout) findViewById(R.id.fl_parent);
            parentView.removeView(loadingView);
            // Set to null so the null checks in setSetData skip an overlay that has already been
            // removed.
            loadingView = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this check runs before
        // super.onCreate and setContentView.
        if (getIntent().hasExtra("icon")) {
            isShare = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                isShare = true;
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            }
        }
        getJumpData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_video);
        setView();
        setAdapter();
        // The first request goes through the handler as SEND_REQUEST rather than a direct call.
        handler.sendEmptyMessage(SEND_REQUEST);
    }

    @Override
    public void onBackPressed() {
        // In share mode on Lollipop and later, finishAfterTransition runs the return transition
        // before the activity closes.
        if (isShare) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                finishAfterTransition();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Clears a queued SEND_REQUEST or pending replies so no callback touches the views
            // after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
