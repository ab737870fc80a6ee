/*
 * Builds the group chat home screen: a four-item tab strip above a ViewPager2 with three pages
 * (chat list, group discover, my groups). onCreateView inflates the layout once and keeps it in
 * rootView. It then runs initView, setupPages and bindListeners in that order, because the later
 * two use the views initView finds. The fourth tab has no page; selecting it opens
 * GroupSearchActivity and later restores the tab of the page still shown. Tab selection moves the
 * pager, and page changes update the tab highlight.
 */
package com.melnelix.peiyinkuangjapanese.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.adapter.BaseFragmentPagerAdapter;
import com.melnelix.peiyinkuangjapanese.base.model.TabLayoutItemInfo;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupSearchActivity;
import com.melnelix.peiyinkuangjapanese.txIM.fragment.ConversationListFragment;
import com.melnelix.peiyinkuangjapanese.txIM.fragment.GroupDiscoverFragment;
import com.melnelix.peiyinkuangjapanese.txIM.fragment.MyGroupFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.MyTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊主 Fragment：顶部 Tab + ViewPager2。
 */
public class GroupFragment2 extends BaseFragment {
    private MyTabLayout tabLayout;
    private ViewPager2 viewPager;
    /**
     * Cached across onCreateView calls, so views, the adapter and both listeners are set up only
     * once per fragment instance.
     */
    private View rootView;

    /**
     * 工厂方法：创建群聊主 Fragment 实例。
     */
    public static GroupFragment2 newInstance() {
        return new GroupFragment2();
    }

    /**
     * 配置 Tab 数据（标题+图标）并关联 BaseFragmentPagerAdapter 到 ViewPager2。
     */
    private void setupPages() {
        // Without an activity (not attached) the pager gets no adapter and no tabs, because
        // BaseFragmentPagerAdapter keeps its pages in this fragment's child fragment manager.
        if (getActivity() == null) {
            return;
        }
        // === Tab 项配置：文案 + 图标 ===
        List<TabLayoutItemInfo> tabItems = new ArrayList<>();
        // Tab indexes 0 to 2 match the page order added below; index 3 has no page and is handled
        // separately in bindListeners.
        tabItems.add(new TabLayoutItemInfo("聊天", R.drawable.selector_icon_chat));
        tabItems.add(new TabLayoutItemInfo("广场", R.drawable.selector_icon_chat_square_check));
        tabItems.add(new TabLayoutItemInfo("我的群", R.drawable.selector_icon_my_group));
        tabItems.add(new TabLayoutItemInfo("搜索群", R.mipmap.icon_group_search));
        tabLayout.setData(tabItems);
        // === ViewPager2 Fragment 列表 ===
        List<Fragment> pages = new ArrayList<>();
        pages.add(ConversationListFragment.newInstance());      // 0 聊天
        pages.add(GroupDiscoverFragment.newInstance());          // 群广场
        pages.add(MyGroupFragment.newInstance());                // 我的群
        // 第4页「搜索群」为点击型，不切 ViewPager 页面，不加入 pages
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(this, pages);
        viewPager.setAdapter(adapter);
        // Starts on the chat page; false skips the scroll animation.
        viewPager.setCurrentItem(0, false);
    }

    /**
     * 绑定 Tab 切换监听：
     * - 选中「搜索群」(index=3) 时弹跳 GroupSearchActivity，ViewPager 保持上一页
     * - 其他 Tab 正常切页，并同步选中态
     */
    private void bindListeners() {
        tabLayout.setSelectListener(new MyTabLayout.OnItemSelectListener() {
            @Override
            public void onSelect(int index) {
                // 第4个 tab（index=3）为「搜群」，点击跳转 GroupSearchActivity，不切换 ViewPager
                if (index == 3) {
                    startActivity(GroupSearchActivity.newIntent(getContext()));
                    // 跳转后恢复当前 tab 选中，500ms 延迟重置
                    int currentItem = viewPager.getCurrentItem();
                    tabLayout.postDelayed(() -> {
                        selectTab(currentItem);
                    }, 500);
                } else {
                    //点击tab 切换对应页面
                    viewPager.setCurrentItem(index);
                }
            }

            @Override
            public void onReSelect(int position) {

            }

            private void selectTab(int position) {
                tabLayout.setCurrTab(position);
            }
        });

        // Keeps the tab strip in step when the user swipes between pages instead of tapping tabs.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                //切页时同样处理 tab 选中态
                tabLayout.setCurrTab(position);
            }
        });
    }


    /**
     * 初始化 View：MyTabLayout + ViewPager2。
     */
    private void initView() {
        tabLayout = rootView.findViewById(R.id.tab);
        viewPager = rootView.findViewById(R.id.vp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 首次创建 inflate，后续返回缓存 rootView
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_group2, container, false);
            initView();
            // Must follow initView, because it reads tabLayout and viewPager from rootView.
            setupPages();
            bindListeners();
        }
        return rootView;
    }
}
