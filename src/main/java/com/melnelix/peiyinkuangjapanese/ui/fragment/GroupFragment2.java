/*
 * Builds a group section with a tab strip over a ViewPager2 holding three child pages:
 * conversations, the group square and the user's groups. A fourth tab has no page; it opens the
 * group search screen and then puts the highlight back on the page still shown. Tab taps move the
 * pager and page changes move the tab highlight, so the two stay in step both ways. The view is
 * inflated, wired and filled once, then reused on later onCreateView calls.
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class GroupFragment2 extends BaseFragment {

    private View rootView;
    private MyTabLayout tab;
    private ViewPager2 vp;

    private void initView() {
        tab = rootView.findViewById(R.id.tab);
        vp = rootView.findViewById(R.id.vp);
    }

    public static GroupFragment2 newInstance() {
        GroupFragment2 fragment = new GroupFragment2();
        return fragment;
    }

    private void setFragment() {
        // The pager adapter keeps its pages in this fragment's child fragment manager, so without
        // an activity (not attached) no tabs or pages are set up.
        if (getActivity() == null) {
            return;
        }
        List<TabLayoutItemInfo> list = new ArrayList<>();
        list.add(new TabLayoutItemInfo("聊天", R.drawable.selector_icon_chat));
        list.add(new TabLayoutItemInfo("广场", R.drawable.selector_icon_chat_square_check));
        list.add(new TabLayoutItemInfo("我的群", R.drawable.selector_icon_my_group));
        // The fourth tab has no matching fragment below, so tab indexes 0 to 2 line up with pager
        // pages and index 3 is handled in the listener instead.
        list.add(new TabLayoutItemInfo("搜索群", R.mipmap.icon_group_search));
        tab.setData(list);

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(ConversationListFragment.newInstance());//聊天
        fragmentList.add(GroupDiscoverFragment.newInstance());//广场
        fragmentList.add(MyGroupFragment.newInstance());//我的群

        BaseFragmentPagerAdapter mAdapter = new BaseFragmentPagerAdapter(this, fragmentList);
        vp.setAdapter(mAdapter);
        // Starts on the chat page without a scroll animation.
        vp.setCurrentItem(0, false);
    }

    private void setListener() {
        tab.setSelectListener(new MyTabLayout.OnItemSelectListener() {
            @Override
            public void onSelect(int position) {
                // Index 3 is the search tab: the activity opens and the pager never moves, so
                // after 500 ms the highlight is set back to the shown page, for example index 1 if
                // the square was showing.
                if (position == 3) {
                    startActivity(GroupSearchActivity.getJumpIntent(getContext()));
                    int currIndex = vp.getCurrentItem();
                    tab.postDelayed(() -> tab.setCurrTab(currIndex), 500);
                } else {
                    vp.setCurrentItem(position);
                }
            }

            @Override
            public void onReSelect(int position) {

            }
        });

        vp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the tab highlight on the page reached by swiping or by a call to
                // setCurrentItem.
                tab.setCurrTab(position);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // rootView is kept across view recreation, so later calls return the existing view and
        // skip setup, which avoids adding a second adapter and a second page callback.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_group2, container, false);
            initView();
            setFragment();
            setListener();
        }
        return rootView;
    }

    public void toMessageCenterFragment() {
        // vp is only set once onCreateView has run, so before that this call does nothing;
        // otherwise it shows the chat page and highlights its tab.
        if (vp != null) {
            vp.setCurrentItem(0);
            tab.setCurrTab(0);
        }
    }

}
