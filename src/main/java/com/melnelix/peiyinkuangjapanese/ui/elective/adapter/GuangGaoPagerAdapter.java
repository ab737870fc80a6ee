/*
 * Pages through a list of ready-made banner views in a ViewPager. With more than two views it
 * reports Integer.MAX_VALUE pages and maps each position back into the list by modulo, which makes
 * the banner loop without end. instantiateItem detaches a view from any old parent before adding
 * it to the container, and destroyItem leaves views attached, so the same view objects are reused
 * for every position.
 */
package com.melnelix.peiyinkuangjapanese.ui.elective.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class GuangGaoPagerAdapter extends PagerAdapter {

    private ArrayList<View> list;

    public GuangGaoPagerAdapter(ArrayList<View> list) {
        this.list=list;
    }

    /**
     * 返回viewpager中的item的数量
     */
    @Override
    public int getCount() {
        // For example, three views give Integer.MAX_VALUE pages, while one or two views give
        // exactly that many pages and no looping.
        if(list.size()>2){//当图片大于2个时，无限轮播
            return Integer.MAX_VALUE;
        }else{//当图片等于1或2时，停止轮播
            return list.size();
        }

    }

    /**
     * 判断instantiateItem() 方法所返回的 Key 与 一个页面视图是否是同一个对象。
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 创建指定位置的页面视图
     * container: 容器
     * position： 要创建页面视图所在的位置
     *return 和 返回页面视图 Key 相同的对象。
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // For example, with three views, position 7 maps to view 1.
        int position_temp=position%list.size();//使position每次循环时，均始终小于list.size()
        // Java's % can return a negative value for a negative position. Adding the size, for
        // example -1 + 3 = 2, brings it back into range.
        if(position_temp<0)position_temp+=list.size();//对position_temp为负数处理

        View view=list.get(position_temp);
        ViewParent viewParent=view.getParent();
        // The same view can still be attached from an earlier position, and addView throws for a
        // child that already has a parent, so it is removed first.
        if(viewParent!=null){
            ViewGroup parent = (ViewGroup) viewParent;
            parent.removeView(view);
        }

        container.addView(view);
        return view;
    }


    /**
     * 销毁position位置的页面视图
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //页面视图在list中复用，此处不移除
    }

}
