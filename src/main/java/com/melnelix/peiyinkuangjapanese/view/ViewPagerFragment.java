/*
 * Turns the visibility hints a pager gives a fragment into callbacks: onFragmentVisibleChange on
 * each switch between shown and hidden, and onFragmentInit the first time it is shown.
 * setUserVisibleHint always tells an optional OnVisit listener first, but only drives the
 * callbacks once rootView is set. onViewCreated covers a fragment that is already visible when its
 * view is built. isFragmentVisible makes sure a hide is reported only after a show.
 */
package com.melnelix.peiyinkuangjapanese.view;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.base.BaseFragment;

public abstract class ViewPagerFragment extends BaseFragment {

    protected View rootView;
    /**
     * Set once and never cleared, since initVariable leaves it alone, so onFragmentInit runs at
     * most once per instance.
     */
    protected boolean hasInit;
    /**
     * Becomes true once setUserVisibleHint has run with rootView set; from then on onViewCreated
     * no longer reports visibility itself.
     */
    private boolean hasCreateView;
    /**
     * 当前Fragment是否可见
     */
    private boolean isFragmentVisible;

    private OnVisit onVisit;

    public interface OnVisit{
        void visit(boolean isVisible);
    }

    /**
     * 初始化相关变量
     */
    private void initVariable(){
        hasCreateView = false;
        isFragmentVisible = false;
    }

    private void showFragmentView(){
        if (!hasInit){
            hasInit = true;
            onFragmentInit();
        }
    }

    protected void onFragmentInit(){

    }

    protected void onFragmentVisibleChange(boolean isVisible){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        initVariable();
    }

    @Override
    public void onViewCreated(@NonNull View view,@Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        if (!hasCreateView && getUserVisibleHint()){
            onFragmentVisibleChange(true);
            showFragmentView();
            isFragmentVisible = true;
        }
    }

    public void setOnVisit(OnVisit onVisit) {
        this.onVisit = onVisit;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        if (null != onVisit){
            onVisit.visit(isVisibleToUser);
        }
        // Hints that arrive before rootView exists reach only the OnVisit listener, not the
        // visibility callbacks.
        if (rootView == null){
            return;
        }
        hasCreateView = true;
        if (isVisibleToUser){
            onFragmentVisibleChange(true);
            showFragmentView();
            isFragmentVisible = true;
        } else if (isFragmentVisible){
            onFragmentVisibleChange(false);
            isFragmentVisible = false;
        }
    }
}
