/*
 * Shows the current user's dubbing works in a three-page pager (published, "我的合配" and the drafts
 * box), with a header row of count labels above the tabs. onCreate runs in a fixed order: read the
 * intent extras, inflate the layout, bind the views, build the pages and wire the tabs, then
 * attach click handlers. Both the header labels and the tabs switch pages. Tapping the label of
 * the page already shown, or reselecting the first tab, opens a bottom filter popup that posts a
 * DubSelectEvent on the default EventBus. The drafts count comes from scanning the drafts
 * directory and checking each entry against DraftsBoxDao.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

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
import android.view.WindowManager;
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
import com.google.android.material.tabs.TabLayoutMediator;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.ShareToMakeMoneyDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubSelectRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.database.DraftsBoxDao;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.DraftsBoxFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserDubCombinListFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserDubListFragment;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifImageView;

/**
 * Description: 我的配音列表
 */
@SuppressLint("WrongConstant")
public class MyDubListActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * Page indexes shared by setTabShowCount, setPage and the toPosition extra; setFragment only
     * builds pages for indexes 0 to 2, and index 3 only selects the listen label in
     * setTabShowCount.
     */
    public final static int TAB_INDEX_DUB_LIST = 0;
    public final static int TAB_INDEX_UNUPLOAD = 1;
    public final static int TAB_INDEX_DRAFTS_BOX = 2;
    public final static int TAB_INDEX_LISTEN = 3;
    private XTabLayout tab;
    private ViewPager2 vp_content;
    private ArrayList<Fragment> fragmentList;
    private ImageView iv_return;
    private TextView tv_group_name;
    private GifImageView iv_more;
    /**
     * Read from the intent extra and shown on the label for index 1.
     */
    private int dubJoinCount;
    /**
     * Reset to zero and recounted each time showDraftsBoxCount runs.
     */
    private int draftsBoxCount;
    private TextView tv_ispub, tv_notpub, tv_mylistens,tv_drafts;
    private RelativeLayout rl_layout_head;
    /**
     * Text view inside the first tab's custom view; it stays null until getTabView runs, so every
     * use checks for null.
     */
    private TextView text1;
    /**
     * Created on the first request and kept for reuse; onDestroy dismisses it if it is still
     * showing.
     */
    private PopupWindow selectPopupWindow;
    /**
     * Page opened first; it defaults to TAB_INDEX_DUB_LIST when the extra is absent.
     */
    private int toPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setFragment, which reads toPosition and dubJoinCount.
        getJumpData();
        setContentView(R.layout.activity_mydub);
        initView();  //初始化view
        // Runs after initView because it writes to the tab layout and the count labels bound
        // there.
        setFragment();
        setListener();
    }

    private void getJumpData() {
        dubJoinCount = getIntent().getIntExtra("dubJoinCount", 0);
        toPosition = getIntent().getIntExtra("toPosition", TAB_INDEX_DUB_LIST);
    }

    private void initView() {
        iv_return = (ImageView) findViewById(R.id.iv_return);
        tv_group_name = (TextView) findViewById(R.id.tv_group_name);
        iv_more = (GifImageView) findViewById(R.id.iv_more);
        tv_ispub = (TextView) findViewById(R.id.tv_ispub);
        tv_mylistens = (TextView) findViewById(R.id.tv_mylistens);
        tv_notpub = (TextView) findViewById(R.id.tv_notpub);
        tv_drafts = (TextView) findViewById(R.id.tv_drafts);
        rl_layout_head = (RelativeLayout) findViewById(R.id.rl_layout_head);
        tab = (XTabLayout) findViewById(R.id.tab);
        vp_content = (ViewPager2) findViewById(R.id.vp_content);
        // Hidden at start; loadMoneyAnim is what makes it visible for levels above 1.
        iv_more.setVisibility(View.INVISIBLE);
    }

    private void setFragment() {
        //初始化ViewPager
        fragmentList = new ArrayList<>();
        //TAB的标题
        ArrayList<String> titles = new ArrayList<>();


        // Only the published-list fragment receives the user id as an argument.
        String userId = SettingUtil.getUserId();

        //我的发布
        UserDubListFragment userDubListFragment = new UserDubListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        userDubListFragment.setArguments(bundle);

        //我的合配
        UserDubCombinListFragment userDubCombinListFragment = new UserDubCombinListFragment();

        //草稿箱
        DraftsBoxFragment draftsBoxFragment = new DraftsBoxFragment();

        // Insertion order must match the TAB_INDEX constants and the titles list, because pages,
        // titles and labels are all matched by position.
        fragmentList.add(userDubListFragment);
        fragmentList.add(userDubCombinListFragment);
        fragmentList.add(draftsBoxFragment);

        titles.add("已发布");
        titles.add("我的合配");
        titles.add("草稿箱");

        //为ViewPager设置adapter
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(this, fragmentList);
        vp_content.setAdapter(adapter);

        //TAB与ViewPager联动
        new TabLayoutMediator(tab, vp_content, (tabItem, position) -> tabItem.setText(titles.get(position))).attach();

        // Fills draftsBoxCount, so it has to come before the setTabShowCount call that displays
        // it.
        showDraftsBoxCount();

        //设置tab中的数字
        setTabShowCount(TAB_INDEX_DRAFTS_BOX, draftsBoxCount);
        // Only the drafts and index-1 labels are filled here; the published label keeps whatever
        // the layout gives it.
        setTabShowCount(TAB_INDEX_UNUPLOAD, dubJoinCount);

        // The first tab gets a custom view, and getTabView assigns text1 as a side effect; the
        // initial pink highlight is applied only when the first page is the target.
        XTabLayout.Tab tabAt = tab.getTabAt(0);
        if (tabAt != null) {
            tabAt.setCustomView(getTabView());

            if (toPosition == 0 && text1 != null) {
                text1.setTextColor(GeneralUtils.getColors(R.color.mainPink));
                tv_ispub.setTextColor(GeneralUtils.getColors(R.color.mainPink));
            }
        }


        tab.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                setTabTextState(tab, true);
                int position = tab.getPosition();
                // Guards against a tab that is not attached to the layout, for which the position
                // is -1.
                if (position == -1) {
                    return;
                }
                vp_content.setCurrentItem(position);

            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
                setTabTextState(tab, false);
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
                // Reselecting the first tab opens the filter popup instead of changing page.
                if (tab.getPosition() == 0) {
                    setSelectView();
                }
            }
        });

        // 切换到指定页面
        vp_content.setCurrentItem(toPosition, false);
    }

    /**
     * Maps a page index to its header label; any index outside the four constants is ignored.
     */
    public void setTabShowCount(int index, int count) {
        if (index == TAB_INDEX_DUB_LIST) {
            tv_ispub.setText(String.valueOf(count));
        } else if (index == TAB_INDEX_UNUPLOAD) {
            tv_notpub.setText(String.valueOf(count));
        } else if (index == TAB_INDEX_DRAFTS_BOX) {
            tv_drafts.setText(String.valueOf(count));
        } else if (index == TAB_INDEX_LISTEN) {
            tv_mylistens.setText(String.valueOf(count));
        }
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the window goes away, so it is not left attached to a
        // finished activity.
        if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
            selectPopupWindow.dismiss();
        }
        super.onDestroy();
        if (fragmentList != null) {
            fragmentList.clear();
        }
    }

    private void setListener() {
        iv_return.setOnClickListener(this);
        tv_group_name.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        tv_ispub.setOnClickListener(this);
        tv_mylistens.setOnClickListener(this);
        tv_notpub.setOnClickListener(this);
        tv_drafts.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more://赚钱详情
                ShareToMakeMoneyDetailActivity.start(this);
                break;
            case R.id.tv_notpub:
                setPage(TAB_INDEX_UNUPLOAD);
                break;
            case R.id.tv_drafts:
                setPage(TAB_INDEX_DRAFTS_BOX);
                break;
            case R.id.tv_ispub:
                setPage(TAB_INDEX_DUB_LIST);
                break;
            case R.id.tv_group_name:
            case R.id.iv_return:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 跳转页码
     */
    private void setPage(int index) {
        // Picking the page already shown opens the filter popup. For example, tapping tv_drafts
        // while on page 2 shows the popup, while tapping it from page 0 moves to page 2.
        if (index == vp_content.getCurrentItem()) {
            setSelectView();
        } else {
            vp_content.setCurrentItem(index);
        }
    }

    /**
     * On the first call the popup is built and shown at the bottom. On later calls the existing
     * popup is shown as a drop-down under the header.
     */
    private void setSelectView() {
        if (selectPopupWindow == null) {
            initSelectPopupWind();//初始化selectPopupWindow
        } else {
            //显示PopupWindow
            selectPopupWindow.showAsDropDown(rl_layout_head, 0, 0);
        }
    }

    /**
     * 初始化selectPopupWindow
     */
    private void initSelectPopupWind() {
        // A finishing activity cannot host a new window, so nothing is shown.
        if (isFinishing()) return;
        if (selectPopupWindow != null) {
            selectPopupWindow.showAtLocation(rl_layout_head, Gravity.BOTTOM, 0, 0);
            return;
        }

        View inflate = View.inflate(this, R.layout.popupwind_dub_select, null);
        // The last argument makes the popup focusable, so touches outside it and the back key can
        // dismiss it.
        selectPopupWindow = new PopupWindow(inflate, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        RecyclerView rcv_tag = (RecyclerView) inflate.findViewById(R.id.rcv_tag);
        RecyclerView rcv_order = (RecyclerView) inflate.findViewById(R.id.rcv_order);
        // Three columns; auto-measure is forced so the list can measure its full height inside the
        // wrap-content popup.
        GridLayoutManager tagLayoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        tagLayoutManager.setRecycleChildrenOnDetach(true);
        tagLayoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        GridLayoutManager layoutManager2 = new GridLayoutManager(this, 3) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        layoutManager2.setRecycleChildrenOnDetach(true);
        layoutManager2.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        GridLayoutManager layoutManager3 = new GridLayoutManager(this, 3) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        layoutManager3.setRecycleChildrenOnDetach(true);
        layoutManager3.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        // Both grids get 3-span spacing of 19dp converted to pixels.
        rcv_tag.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dip2px(this, 19), true, false));
        rcv_order.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dip2px(this, 19), true, false));

        rcv_tag.setLayoutManager(tagLayoutManager);
        rcv_order.setLayoutManager(layoutManager3);

        // Each entry maps typeName to the array text and typeId to its index as a string. Indexes
        // 1 to 3 also get an icon; for example, i = 2 gives the combine icon, while index 0 has no
        // icon key.
        String[] dub_type = getResources().getStringArray(R.array.dub_type2);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < dub_type.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("typeName", dub_type[i]);
            map.put("typeId", String.valueOf(i));

            if (i == 1) {
                map.put("icon", R.mipmap.icon_dub_hot_arange);
            } else if (i == 2) {
                map.put("icon", R.mipmap.icon_dub_combine_small);
            } else if (i == 3) {
                map.put("icon", R.mipmap.icon_dub_top_blue);
            }
            list.add(map);
        }
        DubSelectRcvAdapter adapter = new DubSelectRcvAdapter(this, list);
        // A tag pick posts an event with kind 0 using the current user id and the clicked
        // position, then closes the popup.
        adapter.setClickListener((typeName, position) -> {
            // 0 : type  2: order
            DubSelectEvent dubSelectEvent = new DubSelectEvent(SettingUtil.getUserId(), typeName, position, 0);
            EventBus.getDefault().post(dubSelectEvent);
            selectPopupWindow.dismiss();
        });

        String[] dub_order = getResources().getStringArray(R.array.dub_order);
        List<Map<String, Object>> orderList = new ArrayList<>();
        for (int i = 0; i < dub_order.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("typeName", dub_order[i]);
            map.put("typeId", String.valueOf(i));
            orderList.add(map);
        }

        DubSelectRcvAdapter orderAdapter = new DubSelectRcvAdapter(this, orderList);
        // An order pick posts the same event shape with kind 2, so subscribers can tell the two
        // grids apart.
        orderAdapter.setClickListener((typeId, position) -> {
            // 0 : type  2: order
            DubSelectEvent dubSelectEvent = new DubSelectEvent(SettingUtil.getUserId(), typeId, position, 2);
            EventBus.getDefault().post(dubSelectEvent);
            selectPopupWindow.dismiss();
        });
        rcv_tag.setAdapter(adapter);
        rcv_order.setAdapter(orderAdapter);

        inflate.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            selectPopupWindow.dismiss();
        });

        selectPopupWindow.setFocusable(true);
        selectPopupWindow.setFocusable(true);
        // A background drawable is set on the popup, which older Android versions need before
        // outside touches can dismiss it.
        selectPopupWindow.setBackgroundDrawable(new ColorDrawable(0x0000000));
        selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity whenever the popup closes, whatever closed it.
                PopUpWindowUtil.setBackgroundAlpha(MyDubListActivity.this, 1f);
            }
        });
        selectPopupWindow.showAtLocation(rl_layout_head, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Colours the header label for the tab's position: pink when selected, grey when not. text1
     * turns pink only when the first tab is selected and grey otherwise. The first tab's icon is
     * visible only while that tab is selected.
     */
    private void setTabTextState(XTabLayout.Tab tab, boolean isSelect) {
        if (isSelect) {
            if (tab.getPosition() == 0) {
                tv_ispub.setTextColor(GeneralUtils.getColors(R.color.mainPink));
            } else if (tab.getPosition() == 1) {
                tv_notpub.setTextColor(GeneralUtils.getColors(R.color.mainPink));
            } else if (tab.getPosition() == 2) {
                tv_drafts.setTextColor(GeneralUtils.getColors(R.color.mainPink));
            }

            if (tab.getPosition() == 0 && text1 != null) {
                text1.setTextColor(GeneralUtils.getColors(R.color.mainPink));
            } else if (text1 != null) {
                text1.setTextColor(GeneralUtils.getColors(R.color.black_818597));
            }
        } else {
            if (tab.getPosition() == 0) {
                tv_ispub.setTextColor(GeneralUtils.getColors(R.color.black_818597));
            } else if (tab.getPosition() == 1) {
                tv_notpub.setTextColor(GeneralUtils.getColors(R.color.black_818597));
            } else if (tab.getPosition() == 2) {
                tv_drafts.setTextColor(GeneralUtils.getColors(R.color.black_818597));
            }
        }

        if (tab.getPosition() == 0) {
            View customView = tab.getCustomView();
            if (customView != null) {
                View iv_icon = customView.findViewById(R.id.iv_icon);
                if (iv_icon != null) {
                    iv_icon.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    private void showDraftsBoxCount() {
        File draftsBoxPath = new File(GlobalUtil.DRAFTS_BOX_PATH);
        draftsBoxCount = 0;
        // With no drafts directory, every DAO record is deleted and the count stays 0.
        if (!draftsBoxPath.exists()) {
            DraftsBoxDao.getInstance(getApplicationContext()).deleteAllData();
            return;
        }

        // 统计草稿箱中非空且已记录的草稿数量
        draftsBoxPath.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                String[] splits = name.split("_");
                boolean haveId;
                if (splits.length == 1) {
                    haveId = DraftsBoxDao.getInstance(getApplicationContext()).getHaveVideoId(name, 0);
                } else {
                    haveId = DraftsBoxDao.getInstance(getApplicationContext()).getHaveVideoId(splits[0], 1);
                }

                File file = new File(dir, name);
                String[] list = file.list();
                // list() returns null for an entry that is not a directory or cannot be read, and
                // such entries are skipped.
                if (list == null) {
                    return false;
                }
                int length = list.length;

                if (haveId && length > 0) {
                    draftsBoxCount++;
                }

                return dir.isDirectory();
            }
        });
    }

    /**
     * Shows the network-error toast for message code 0 and ignores any other code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ToastUtil.showToast(R.string.network_error);
            }
        }
    };

    private View getTabView() {
        // Inflated with no parent because XTabLayout attaches the view itself through
        // setCustomView.
        View inflate = LayoutInflater.from(this).inflate(R.layout.item_tablayout_imageview, null);
        text1 = inflate.findViewById(android.R.id.text1);
        return inflate;
    }

    /**
     * Reads level from the "userInfo" preferences, defaulting to 1. Only a level above 1 loads the
     * money animation and shows the icon.
     */
    private void loadMoneyAnim() {
        SPUtils info = SPUtils.getInstance("userInfo");
        int level = info.getInt("level", 1);
        if (level > 1) {
            iv_more.setImageResource(R.drawable.anim_money);
            iv_more.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the intent with the two extras that getJumpData reads back.
     */
    public static void start(Context context, int dubJoinCount, int toPosition) {
        Intent intent = new Intent(context, MyDubListActivity.class);
        intent.putExtra("dubJoinCount", dubJoinCount);
        intent.putExtra("toPosition", toPosition);
        context.startActivity(intent);
    }

}
