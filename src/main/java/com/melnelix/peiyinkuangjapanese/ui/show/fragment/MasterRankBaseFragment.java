/*
 * Hosts three MasterRankFragment pages, created with indices 0 to 2, in a ViewPager linked to a
 * tab strip with one title per page. The layout is inflated in onCreateView and the pages are
 * attached in onActivityCreated. setNeedEnterAnim(false) suppresses the next transition animation
 * once.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.peiyinkuangjapanese.utils.ObjectAnimatorUtils;

import java.util.ArrayList;

public class MasterRankBaseFragment extends Fragment {

    private ViewPager vp;
    private XTabLayout tab;
    private boolean isNeedEnterAnim = true;

    private void initView(View view){
        tab = view.findViewById(R.id.tab);
        vp = view.findViewById(R.id.vp);
    }

    private void setFragment(){
        if (getContext() == null){
            return;
        }

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        ArrayList<String> titleList = new ArrayList<>();

        // Both lists must stay in the same order, since the adapter pairs each page with the title
        // at the same index.
        fragmentList.add(MasterRankFragment.newInstance(0));
        titleList.add("小编推选");

        fragmentList.add(MasterRankFragment.newInstance(1));
        titleList.add("大神推选");

        fragmentList.add(MasterRankFragment.newInstance(2));
        titleList.add("月活跃高手");

        // Using the child fragment manager keeps the pages scoped to this fragment's lifecycle.
        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(getChildFragmentManager(),
                fragmentList, titleList);

        vp.setAdapter(adapter);
        tab.setupWithViewPager(vp);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank_base, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setFragment();
    }

    /*
     * 关闭动画
     * */
    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When suppressed, this one transition gets no animation and the flag resets, so the next
        // transition animates again. Otherwise the helper's animation is used, falling back to the
        // default when the helper returns null.
        if (!isNeedEnterAnim){
            isNeedEnterAnim = true;
            return null;
        }
        Animation animation = ObjectAnimatorUtils.onCreateAnimation(transit, enter, nextAnim);
        if (animation == null){
            return super.onCreateAnimation(transit, enter, nextAnim);
        }else {
            return animation;
        }
    }

    public void setNeedEnterAnim(boolean needEnterAnim) {
        this.isNeedEnterAnim = needEnterAnim;
    }
}
