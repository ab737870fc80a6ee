/*
 * Pages through a list of prebuilt views. Once there are more than two, getCount reports
 * Integer.MAX_VALUE and instantiateItem folds each position back into the list, so paging loops;
 * two or fewer views page normally.
 */
package com.melnelix.peiyinkuangjapanese.elective.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class GuangGaoPagerAdapter extends PagerAdapter {
    private ArrayList<View> views;

    public GuangGaoPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        if (views.size() <= 2)
            return views.size();
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With three views, position 7 maps to index 1; a negative remainder such as -1 is shifted
        // up to 2.
        int newPositon = position % views.size();
        if (newPositon < 0) {
            newPositon = newPositon + views.size();
        }
        View view = views.get(newPositon);
        // One view serves many positions and destroyItem leaves pages attached, so the view is
        // detached from any current parent before it is added.
        ViewParent viewParent = view.getParent();
        if (viewParent != null) {
            ViewGroup parent = (ViewGroup) viewParent;
            parent.removeView(view);
        }

        container.addView(view);


        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
