/*
 * Shows the current user's dubbing works on three swipeable pages (published, group dubs, drafts),
 * with a tab bar kept in step with a second row of header count labels. onCreate reads the start
 * page and group-dub count from the launch Intent, binds the views, then builds the pager. The
 * draft count comes from scanning the draft folder on disk. Reselecting the first tab, or tapping
 * the header label of the page already shown, opens a bottom popup whose choices are posted on
 * EventBus as DubSelectEvent for the list pages to filter or sort by.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.androidkun.xtablayout.XTabLayout;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.adapter.BaseFragmentPagerAdapter;
import com.melnelix.peiyinkuangjapanese.base.event.DubSelectEvent;
import com.melnelix.peiyinkuangjapanese.base.TabPagerLinker;
import com.melnelix.peiyinkuangjapanese.show.activity.ShareToMakeMoneyDetailActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.DubSelectRcvAdapter;
import com.melnelix.peiyinkuangjapanese.show.fragment.DraftsBoxFragment;
import com.melnelix.peiyinkuangjapanese.show.fragment.UserDubCombinListFragment;
import com.melnelix.peiyinkuangjapanese.show.fragment.UserDubListFragment;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import callback.OnDubClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifImageView;

import draft.DraftManager;

@SuppressLint("WrongConstant")
public class MyDubListActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Group-dub count passed in by start(); setupPager writes it into the page-1 header label.
     */
    private int dubJoinCount;
    /** 进来跳转到哪页pager 0已发布 1我的合配 2草稿箱 */
    private int toPosition;

    /**
     * Tapping either the back icon or the group name finishes the activity.
     */
    private ImageView returnView;
    private TextView groupNameView;
    /**
     * Hidden in initView, but still given a click listener that opens
     * ShareToMakeMoneyDetailActivity.
     */
    private GifImageView moreView;

    /** 已发布 */
    private TextView publishedTabView;
    /** 已参与 */
    private TextView unpublishedTabView;
    /** 草稿数量 */
    private TextView draftsTabView;
    /**
     * Label for count slot 3 of setTabCount; it has a click listener, but onClick has no case for
     * it, so taps fall through to default.
     */
    private TextView myListensView;
    /** 已发布配音总tab */
    private TextView tabTextView;

    /**
     * Anchor for the filter popup: it shows at the bottom the first time and drops down below this
     * header on later opens.
     */
    private RelativeLayout headLayout;
    private XTabLayout tabLayout;
    private ViewPager2 contentPager;
    /**
     * Held in page order 0 to 2, matching the titles, toPosition, and the header label indexes
     * used by setTabCount and updateTabColor.
     */
    private ArrayList<Fragment> fragments;
    /** 草稿数量 */
    private int draftCount;


    /** 已发布popup */
    private PopupWindow popupWindow;


    /**
     * Both extras default to 0, so a plain launch opens the published page with a group-dub count
     * of 0.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        dubJoinCount = intent.getIntExtra("dubJoinCount", 0);
        toPosition = intent.getIntExtra("toPosition", 0);
    }

    //自定义tab按钮
    private View createTabView() {
        // Inflated with no parent because the tab becomes its owner. The inner text view is kept
        // in tabTextView so updateTabColor can recolor it later.
        View customTabView = LayoutInflater.from(this).inflate(R.layout.item_tablayout_imageview, null);
        tabTextView = customTabView.findViewById(android.R.id.text1);
        return customTabView;
    }

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only message code 0 is handled; it shows a network-error toast, and any other code
            // is ignored.
            if(msg.what == 0){
                ToastUtil.show(R.string.network_error);
            }
        }
    };
    //创建popupWindow
    private void buildDubSelectPopup() {
        // Skips building a window on an activity that is going away, since showing it there would
        // fail.
        if (isFinishing()) {
            return;
        }

        if (popupWindow != null) {
            popupWindow.showAtLocation(headLayout, Gravity.BOTTOM, 0, 0);
            return;
        }

        View contentView = View.inflate(this, R.layout.popupwind_dub_select, null);
        // The last argument makes the popup focusable, so it takes input and is dismissed by an
        // outside touch or Back.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        RecyclerView rcvTag = contentView.findViewById(R.id.rcv_tag);
        RecyclerView rcvOrder = contentView.findViewById(R.id.rcv_order);

        // Each grid uses 3 columns. Auto-measure is forced on so the grid's height wraps its items
        // inside a WRAP_CONTENT popup.
        GridLayoutManager layoutManager = new GridLayoutManager(MyDubListActivity.this, 3) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        GridLayoutManager layoutManager2 = new GridLayoutManager(MyDubListActivity.this, 3) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        layoutManager2.setRecycleChildrenOnDetach(true);
        layoutManager2.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        GridLayoutManager layoutManager3 = new GridLayoutManager(MyDubListActivity.this, 3) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        layoutManager3.setRecycleChildrenOnDetach(true);
        layoutManager3.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        // Adds 19dp of spacing between the 3 columns. These decorations are added once only
        // because building happens only while popupWindow is null.
        rcvTag.addItemDecoration(new GridSpacingItemDecoration(3,
                DensityUtil.dip2px(this, 19), true, false));
        rcvOrder.addItemDecoration(new GridSpacingItemDecoration(3,
                DensityUtil.dip2px(this, 19), true, false));

        rcvTag.setLayoutManager(layoutManager);
        rcvOrder.setLayoutManager(layoutManager3);

        String[] array2 = getResources().getStringArray(R.array.dub_type2);
        List<Map<String, Object>> data2 = new ArrayList<>();
        // typeId is the row index as a string. For example, the second entry of dub_type2 gets
        // typeId "1" and the hot icon; only indexes 1 to 3 get icons.
        for (int i = 0; i < array2.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("typeName", array2[i]);
            map.put("typeId", String.valueOf(i));
            if (i == 1) {
                map.put("icon", R.mipmap.icon_dub_hot_arange);
            } else if (i == 2) {
                map.put("icon", R.mipmap.icon_dub_combine_small);
            } else if (i == 3) {
                map.put("icon", R.mipmap.icon_dub_top_blue);
            }
            data2.add(map);
        }

        DubSelectRcvAdapter adapter = new DubSelectRcvAdapter(this, data2);
        adapter.setOnTypeClickListener(new OnDubClickListener() {
            @Override
            public void onClick(String typeId, int groupId) {
                // The last argument, 0, marks this as a type choice; the order list below posts 2.
                // Subscribers tell the two lists apart by this value.
                EventBus.getDefault().post(new DubSelectEvent(SettingUtil.getUserId(), typeId, groupId, 0));
                popupWindow.dismiss();
            }
        });

        String[] array4 = getResources().getStringArray(R.array.dub_order);
        List<Map<String, Object>> data4 = new ArrayList<>();
        // Order entries carry only a name and their index as typeId, with no icons.
        for (int i = 0; i < array4.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("typeName", array4[i]);
            map.put("typeId", String.valueOf(i));
            data4.add(map);
        }


        DubSelectRcvAdapter adapter4 = new DubSelectRcvAdapter(this, data4);
        adapter4.setOnTypeClickListener(new OnDubClickListener() {
            @Override
            public void onClick(String typeId, int groupId) {
                EventBus.getDefault().post(new DubSelectEvent(SettingUtil.getUserId(), typeId, groupId, 2));
                popupWindow.dismiss();
            }
        });

        rcvTag.setAdapter(adapter);
        rcvOrder.setAdapter(adapter4);


        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setFocusable(true);
        // Gives the popup a transparent background drawable.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the window alpha to 1 on every dismiss, whether it came from a choice,
                // Cancel or an outside touch.
                PopUpWindowUtil.setBackgroundAlpha(MyDubListActivity.this, 1f);
            }
        });
        popupWindow.showAtLocation(headLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The list is raw and each item is cast to CharSequence, so i must be a valid index into
     * titles.
     */
    private static void setTabTitle(ArrayList arrayList, XTabLayout.Tab tab, int i) {
        tab.setText((CharSequence) arrayList.get(i));
    }

    /** 设置pager */
    private void setupPager() {
        // The fragment order here sets the page positions. Only the published page gets the userId
        // argument.
        fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        String id = SettingUtil.getUserId();
        Fragment fragment = new UserDubListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", id);
        fragment.setArguments(bundle);
        fragments.add(fragment);

        UserDubCombinListFragment fragment3 = new UserDubCombinListFragment();
        fragments.add(fragment3);

        DraftsBoxFragment fragment1 = new DraftsBoxFragment();
        fragments.add(fragment1);

        titles.add("已发布");
        titles.add("我的合配");
        titles.add("草稿箱");

        BaseFragmentPagerAdapter mAdapter = new BaseFragmentPagerAdapter(this, fragments);
        contentPager.setAdapter(mAdapter);
        // The linker builds one tab per adapter page and titles each tab from titles by position.
        TabPagerLinker mediator = new TabPagerLinker(tabLayout, contentPager, (tabl, iPosition) -> setTabTitle(titles, tabl, iPosition));
        mediator.link();
        // countDraftsBox must run before the draft label is set, because it fills draftCount.
        countDraftsBox();
        setTabCount(2, draftCount);
        setTabCount(1, dubJoinCount);

        // Only the first tab gets the custom view with the icon. When the activity opens on page
        // 0, that tab and its header label start pink here.
        XTabLayout.Tab tabOne = tabLayout.getTabAt(0);
        if (tabOne != null) {

            //自定义tab选项
            tabOne.setCustomView(createTabView());
            if (toPosition == 0) {
                if (tabTextView != null) {
                    tabTextView.setTextColor(GeneralUtils.getColors(R.color.mainPink));
                    publishedTabView.setTextColor(GeneralUtils.getColors(R.color.mainPink));
                }
            }
        }

        //添加tab选择切换监听器
        tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                updateTabColor(tab, true);

                int mPosition = tab.getPosition();//获取当前选择的position
                // Guards against the -1 position for a tab with no position before the pager is
                // moved.
                if (mPosition == -1) {
                    //-1代表没选中
                    return;
                }
                contentPager.setCurrentItem(mPosition);
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
                updateTabColor(tab, false);
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
                // Only the published tab reopens the filter popup when reselected; the other tabs
                // do nothing.
                if (tab.getPosition() == 0) {
                    showDubSelectPopup();
                }
            }

        });
        // Jumps to the requested page without animation. ViewPager2 clamps values outside 0 to 2
        // to the nearest page.
        contentPager.setCurrentItem(toPosition, false);
    }

    /**
     * The header labels act as a second tab bar. For example, on page 1, tapping the page-1 label
     * opens the popup instead of moving the pager.
     */
    private void switchTab(int position) {
        if (position == contentPager.getCurrentItem()) {
            showDubSelectPopup();
        } else {
            contentPager.setCurrentItem(position);
        }
    }

    private void showDubSelectPopup() {
        // The first call builds the popup, and building also shows it. Later calls reuse the same
        // window and drop it below the header.
        if (popupWindow == null) {
            buildDubSelectPopup();
        } else {
            popupWindow.showAsDropDown(headLayout, 0, 0);
        }
    }

    /** 更新选中tab字体颜色 */
    private void updateTabColor(XTabLayout.Tab tab, boolean boo) {
        if (boo) {
            if (tab.getPosition() == 0) {
                publishedTabView.setTextColor(GeneralUtils.getColors(R.color.mainPink));
            } else if (tab.getPosition() == 1) {
                unpublishedTabView.setTextColor(GeneralUtils.getColors(R.color.mainPink));
            } else if (tab.getPosition() == 2) {
                draftsTabView.setTextColor(GeneralUtils.getColors(R.color.mainPink));
            }
            if (tab.getPosition() == 0) {
                if (tabTextView != null) {
                    tabTextView.setTextColor(GeneralUtils.getColors(R.color.mainPink));
                }

            } else {
                if (tabTextView != null) {
                    tabTextView.setTextColor(GeneralUtils.getColors(R.color.black_818597));
                }
            }
        } else {
            if (tab.getPosition() == 0) {
                publishedTabView.setTextColor(GeneralUtils.getColors(R.color.black_818597));
            } else if (tab.getPosition() == 1) {
                unpublishedTabView.setTextColor(GeneralUtils.getColors(R.color.black_818597));
            } else if (tab.getPosition() == 2) {
                draftsTabView.setTextColor(GeneralUtils.getColors(R.color.black_818597));
            }
        }
        // The icon on the first tab shows only while that tab is selected. INVISIBLE keeps its
        // space, so the tab width does not jump.
        if (tab.getPosition() == 0) {
            View view1 = tab.getCustomView();
            if (view1 != null) {
                View ivIcon = view1.findViewById(R.id.iv_icon);
                if (ivIcon != null) {
                    if (boo) {
                        ivIcon.setVisibility(View.VISIBLE);
                    } else {
                        ivIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

    }

    /**
     * 遍历作品文件夹，计算草稿箱数量
     */
    private void countDraftsBox() {
        // draftCount is reset first so repeated calls do not add up. If the folder is missing, the
        // stored draft records are cleared and the count stays 0.
        File userFile = new File(GlobalUtil.DRAFTS_BOX_PATH);
        draftCount = 0;
        if (!userFile.exists()) {
            DraftManager.getInstance(getApplicationContext()).clear();
            return;
        }
        // The filter is used only to visit each entry and update draftCount; the array it returns
        // is discarded.
        userFile.listFiles((dir, name) -> {
            //遍历子文件夹
            String[] split = name.split("_");
            boolean boo;
            // A name without "_" is checked with mode 0. Otherwise its first part is checked with
            // mode 1; for example, "12_3" checks "12" in mode 1.
            if (split.length == 1) {
                boo = DraftManager.getInstance(getApplicationContext()).hasDrafts(name, 0);
            } else {
                boo = DraftManager.getInstance(getApplicationContext()).hasDrafts(split[0], 1);
            }

            File chapterFile = new File(dir, name);
            String[] chapterFiles = chapterFile.list();
            // list() returns null when the entry is not a directory or cannot be read, so such
            // entries are never counted.
            if (chapterFiles == null) {
                return false;
            }

            int episodeCount = chapterFiles.length;
            // An entry counts only if DraftManager reports drafts for it and its folder holds at
            // least one item.
            if (boo && episodeCount > 0) {
                draftCount++;
            }
            return dir.isDirectory();
        });
    }

    /**
     * Static launcher. dubCount becomes the page-1 header number, and toDraftPosition picks the
     * start page (0, 1 or 2).
     */
    public static void start(Context context, int dubCount, int toDraftPosition) {
        Intent intent = new Intent(context, MyDubListActivity.class);
        intent.putExtra("dubJoinCount", dubCount);
        intent.putExtra("toPosition", toDraftPosition);
        context.startActivity(intent);
    }

    private void initView() {
        returnView = findViewById(R.id.iv_return);
        groupNameView = findViewById(R.id.tv_group_name);
        moreView = findViewById(R.id.iv_more);
        publishedTabView = findViewById(R.id.tv_ispub);
        myListensView = findViewById(R.id.tv_mylistens);
        unpublishedTabView = findViewById(R.id.tv_notpub);
        draftsTabView = findViewById(R.id.tv_drafts);

        headLayout = findViewById(R.id.rl_layout_head);
        tabLayout = findViewById(R.id.tab);
        contentPager = findViewById(R.id.vp_content);
        moreView.setVisibility(View.INVISIBLE);
    }

    private void setListener() {
        returnView.setOnClickListener(this);
        groupNameView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        publishedTabView.setOnClickListener(this);
        myListensView.setOnClickListener(this);
        unpublishedTabView.setOnClickListener(this);
        draftsTabView.setOnClickListener(this);
    }

    /**
     * Indexes 0 to 2 match the pager pages and 3 is the listens label; any other index is ignored.
     */
    public void setTabCount(int index, int count) {
        if (index == 0) {
            publishedTabView.setText(String.valueOf(count));
        } else if (index == 1) {
            unpublishedTabView.setText(String.valueOf(count));
        } else if (index == 2) {
            draftsTabView.setText(String.valueOf(count));
        } else if (index == 3) {
            myListensView.setText(String.valueOf(count));
        }
    }

    @Override
    public void onClick(View v) {
        // Each header count label switches to its own page through switchTab.
        switch (v.getId()) {
            case R.id.iv_return:
            case R.id.tv_group_name:
                finish();
                break;
            case R.id.iv_more:
                ShareToMakeMoneyDetailActivity.start(this);
                break;
            case R.id.tv_ispub:
                switchTab(0);
                break;
            case R.id.tv_notpub:
                switchTab(1);
                break;
            case R.id.tv_drafts:
                switchTab(2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before setupPager, which uses toPosition and dubJoinCount.
        readIntentExtras();
        setContentView(R.layout.activity_mydub);
        initView();
        // Must come after initView, because setupPager reads the pager, the tab bar and the header
        // labels bound there.
        setupPager();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a showing popup before super.onDestroy so its window is not left attached to a
        // finished activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
        if (fragments != null) {
            fragments.clear();
        }
    }
}
