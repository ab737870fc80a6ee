/*
 * Edits a competition's prize list, at most ten rows, received in the "data" extra and handed back
 * by posting an AddAwardInfoEvent rather than an activity result. Tapping a row's image records
 * its position and opens ImageGridActivity for a result, and onActivityResult writes the first
 * chosen path into that row. Confirm checks each row's title, description and image in that order,
 * stops at the first gap and scrolls to it. onCreate must load the list before initView, which
 * reads it, and build the adapter last, after the views exist.
 */
package com.melnelix.peiyinkuangjapanese.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import c1.d_2;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.PickerImageLoader;
import com.melnelix.peiyinkuangjapanese.base.event.AddAwardInfoEvent;
import com.melnelix.peiyinkuangjapanese.competition.adapter.CompetitionAwardRcvAdapter;
import com.melnelix.peiyinkuangjapanese.competition.modle.AwardInfo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;

import callback.CollectChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DubCompetitionAwardActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Holds the prizes passed in; the adapter is built on this list and its getData is what gets
     * validated and posted.
     */
    private ArrayList<AwardInfo> awards;

    private void loadAwards() {
        Intent intent = getIntent();
        if (intent == null) return;
        // Without the extra an empty list is used, so the screen opens on the no-data view.
        awards = intent.hasExtra("data") ? intent.getParcelableArrayListExtra("data") : new ArrayList<>();
    }

    private void setupImagePicker() {
        // Run again on every image tap, so these settings are applied before each launch of the
        // picker.
        d_2 imagePicker = d_2.l();
        imagePicker.H(new PickerImageLoader());
        imagePicker.I(false);
        imagePicker.O(true);
        imagePicker.C(true);
        imagePicker.L(false);
        imagePicker.M(1);
        imagePicker.P(CropImageView.Style.RECTANGLE);
        imagePicker.F(800);
        imagePicker.E(800);
        imagePicker.J(1000);
        imagePicker.K(1000);
    }

    private void setupRecycler() {
        awardAdapter = new CompetitionAwardRcvAdapter(this, awards);
        awardAdapter.setAwardListener(new CollectChangeListener() {
            @Override
            public void onClick(int position) {
                // Remembered so onActivityResult knows which row receives the image; only one pick
                // is in flight at a time.
                selectedPosition = position;
                setupImagePicker();
                d_2.l().M(1);
                Intent intent = new Intent(DubCompetitionAwardActivity.this, ImageGridActivity.class);
                // Request code 7 is the one onActivityResult checks for.
                startActivityForResult(intent, 7);
            }
        });
        rcvAwards.setLayoutManager(new LinearLayoutManager(this));
        rcvAwards.setHasFixedSize(true);
        rcvAwards.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 8), true));
        rcvAwards.setAdapter(awardAdapter);
    }

    public static void start(Context oct, ArrayList<AwardInfo> data) {
        if (oct == null) return;
        Intent intent = new Intent(oct, DubCompetitionAwardActivity.class);
        intent.putParcelableArrayListExtra("data", data);
        oct.startActivity(intent);
    }

    /**
     * save awards
     */
    private void submitAwards() {
        // An empty list is posted as a null payload, and the screen still closes.
        List<AwardInfo> data = awardAdapter.getData();
        if (data.isEmpty())
            EventBus.getDefault().post(new AddAwardInfoEvent(null));
        else {
            // The first row missing a field stops the whole save; nothing is posted and the screen
            // stays open.
            for (int i = 0; i < (data.size()); i++) {
                AwardInfo info = data.get(i);
                if (TextUtils.isEmpty(info.getTitle())) {
                    ToastUtil.showToast("请填写奖项名称!");
                    rcvAwards.scrollToPosition(i);
                    return;
                }
                if (TextUtils.isEmpty(info.getName())) {
                    ToastUtil.showToast("请填写奖品描述!");
                    rcvAwards.scrollToPosition(i);
                    return;
                }
                if (TextUtils.isEmpty(info.getImageUrl())) {
                    ToastUtil.showToast("请添加奖品图片!");
                    rcvAwards.scrollToPosition(i);
                    return;
                }
            }
            // Posted only once every row has all three fields, then the screen closes.
            EventBus.getDefault().post(new AddAwardInfoEvent(data));
        }
        finish();
    }

    private RecyclerView rcvAwards;
    private TextView addButton;
    private View noDataView;
    private CompetitionAwardRcvAdapter awardAdapter;

    private void initView() {
        rcvAwards = findViewById(R.id.rcv);
        addButton = findViewById(R.id.tv_add);
        noDataView = findViewById(R.id.ll_no_data);
        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setText("大赛奖品");
        RelativeLayout btnFl = findViewById(R.id.rl_btn);
        TextView textView = new TextView(this);
        textView.setText("确定");
        textView.setTextSize(16);
        textView.setTextColor(GeneralUtils.getColors(R.color.black));
        btnFl.addView(textView);
        btnFl.setOnClickListener(this);
        ((SimpleItemAnimator) rcvAwards.getItemAnimator()).setSupportsChangeAnimations(false);
        // A null or empty list shows the empty view until the first row is added.
        if (awards == null || awards.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
            rcvAwards.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            rcvAwards.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        addButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must match before the picker's result list is read.
        if (resultCode == 1004) {
            if (data != null && requestCode == 7) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // Only the first image is used; an empty or missing list leaves the row unchanged.
                if (images != null && !images.isEmpty()) {
                    awardAdapter.setAwardPath(selectedPosition, images.get(0).path);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                int size = awardAdapter.getData().size();
                // Ten rows already present means the limit is reached; at size 9 the tenth row is
                // added.
                if (size > 9)
                    ToastUtil.showToast("大赛奖品数量已到上限10！");
                else {
                    noDataView.setVisibility(View.GONE);
                    rcvAwards.setVisibility(View.VISIBLE);
                    awardAdapter.add(new AwardInfo());
                    // The old size is the new row's index, so size 9 scrolls to row 9, the row
                    // just added.
                    rcvAwards.scrollToPosition(size);
                }
                break;
            case R.id.rl_btn:
                submitAwards();
                break;
        }
    }

    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_competition_award);
        loadAwards();
        initView();
        setListener();
        setupRecycler();
    }
}
