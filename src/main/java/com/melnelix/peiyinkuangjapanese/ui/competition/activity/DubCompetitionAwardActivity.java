/*
 * Edits a competition's list of prizes, up to 10 entries, each needing a name, a description and
 * an image, and hands the result back over EventBus instead of an activity result. The list comes
 * from the "data" extra or starts empty, and the adapter then holds the working copy. tv_add
 * appends blank entries. Tapping an entry stores its position in index and opens a single-image
 * cropping picker, and onActivityResult writes the chosen path back into that entry. The confirm
 * button validates every entry, posts AddAwardInfoEvent and closes the page.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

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

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.AddAwardInfoEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.base.UniversalImageDisplayer;
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.CompetitionAwardRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.competition.modle.AwardInfo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DubCompetitionAwardActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private RecyclerView rcv;
    private TextView tv_add;
    private CompetitionAwardRcvAdapter adapter;
    /**
     * The request code is checked in onActivityResult so that only picker results update an entry.
     */
    private static final int CHOOCE_PHOTO = 7;//选择图片请求码
    /**
     * Position of the entry whose image is being picked; it is set before the picker opens and
     * read when the result returns.
     */
    private int index;
    private View ll_no_data;
    private ArrayList<AwardInfo> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_competition_award);
        getJumpData();
        initView();
        setListener();
        setAdapter();

    }

    private void getJumpData() {
        Intent intent = getIntent();
        if (intent == null)return;
        // Without the extra the screen starts with an empty list rather than null.
        if (intent.hasExtra("data")){
            list = intent.getParcelableArrayListExtra("data");
        }else {
            list = new ArrayList<>();
        }
    }

    private void initView() {

        rcv = findViewById(R.id.rcv);
        tv_add = findViewById(R.id.tv_add);
        ll_no_data = findViewById(R.id.ll_no_data);

        TextView tv_title = findViewById(R.id.titleTt);
        tv_title.setText("大赛奖品");
        RelativeLayout rl_btn = findViewById(R.id.rl_btn);
        TextView tv_status = new TextView(this);
        tv_status.setText("确定");
        tv_status.setTextSize(16);
        tv_status.setTextColor(GeneralUtils.getColors(R.color.black));
        rl_btn.addView(tv_status);
        rl_btn.setOnClickListener(this);

        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);

        // An empty list shows the placeholder view instead of the list; tapping tv_add later
        // switches back.
        if (list == null || list.isEmpty()){
            ll_no_data.setVisibility(View.VISIBLE);
            rcv.setVisibility(View.GONE);
        }else {
            ll_no_data.setVisibility(View.GONE);
            rcv.setVisibility(View.VISIBLE);
        }
    }

    private void setAdapter() {
        adapter = new CompetitionAwardRcvAdapter(this,list);
        adapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The picker result carries no position, so the tapped position must be kept here
                // until onActivityResult.
                index = position;
                initImagePicker();
                ImagePicker.getInstance().setSelectLimit(1);
                Intent intent = new Intent(DubCompetitionAwardActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, CHOOCE_PHOTO);
            }
        });
        rcv.setLayoutManager(new LinearLayoutManager(this));
        rcv.setHasFixedSize(true);
        rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this,8),true));
        rcv.setAdapter(adapter);

    }

    private void initImagePicker(){
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new UniversalImageDisplayer());   //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(false); //是否按矩形区域保存
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        // The crop box is 800×800 px, and the saved file is scaled to 1000×1000 px.
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    private void setListener() {
        tv_add.setOnClickListener(this);
    }

    public static void start(Context context,ArrayList<AwardInfo> list){
        if (context == null)return;
        Intent intent = new Intent(context,DubCompetitionAwardActivity.class);
        intent.putParcelableArrayListExtra("data",list);
        context.startActivity(intent);
    }

    private void submitData(){
        List<AwardInfo> data = adapter.getData();
        // An empty list is posted as null rather than as an empty list, so receivers must treat
        // null as "no prizes".
        if (data.isEmpty()){
            EventBus.getDefault().post(new AddAwardInfoEvent(null));
        }else {
            // Validation stops at the first incomplete entry and scrolls to it; nothing is posted
            // and the page stays open.
            for (int i = 0; i < data.size(); i++) {
                AwardInfo awardInfo = data.get(i);
                if (TextUtils.isEmpty(awardInfo.getAwardName())){
                    ToastUtil.showToast("请填写奖项名称!");
                    rcv.scrollToPosition(i);
                    return;
                }

                if (TextUtils.isEmpty(awardInfo.getAwardDesc())){
                    ToastUtil.showToast("请填写奖品描述!");
                    rcv.scrollToPosition(i);
                    return;
                }


                if (TextUtils.isEmpty(awardInfo.getAwardPath())){
                    ToastUtil.showToast("请添加奖品图片!");
                    rcv.scrollToPosition(i);
                    return;
                }
            }

            EventBus.getDefault().post(new AddAwardInfoEvent(data));
        }

        // Reached only after an event has been posted, whether null or the full list.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a different request leaves every entry unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == CHOOCE_PHOTO){
            // Only the first selection is used, matching the limit of 1.
            ArrayList<ImageItem> imageList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (imageList != null && !imageList.isEmpty()){
                ImageItem imageItem = imageList.get(0);
                adapter.updateImaUrl(index,imageItem.path);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_btn:
                submitData();
                break;

            case R.id.tv_add:
                int size = adapter.getData().size();
                // A size above 9 means 10 entries already exist. At size 9 the tenth entry is
                // added at position 9, which scrollToPosition(size) then shows as the new last
                // row.
                if (size > 9){
                    ToastUtil.showToast("大赛奖品数量已到上限10！");
                }else {
                    ll_no_data.setVisibility(View.GONE);
                    rcv.setVisibility(View.VISIBLE);
                    adapter.add(new AwardInfo());
                    rcv.scrollToPosition(size);
                }
                break;
        }
    }
}
