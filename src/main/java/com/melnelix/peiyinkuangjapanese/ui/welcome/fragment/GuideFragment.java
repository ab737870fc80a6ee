/*
 * Shows one of three full-screen welcome images, chosen by an index passed in through the fragment
 * arguments. getInstance stores the index under "type", onCreate reads it back, and onCreateView
 * inflates the layout, finds the image view and sets the image that matches the index. startAnim
 * and stopAnim are public but have empty bodies.
 */
package com.melnelix.peiyinkuangjapanese.ui.welcome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;

public class GuideFragment extends BaseFragment {

    /**
     * Inflated root view, kept so that later onCreateView calls return the same view instead of
     * inflating again.
     */
    private View rootView;
    private ImageView iv_welcome_guide;
    private int type_index;

    /**
     * The index goes into the arguments bundle rather than a field because Android restores
     * arguments when it re-creates the fragment, and a plain field would be lost.
     */
    public static GuideFragment getInstance(int type_index) {
        GuideFragment guideFragment = new GuideFragment();//初始化fragment
        Bundle b = new Bundle();
        b.putInt("type", type_index);
        guideFragment.setArguments(b);
        return guideFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A bundle without the "type" key gives 1, so the first image. When there are no
            // arguments at all, type_index stays 0 and setData sets no image.
            type_index = getArguments().getInt("type", 1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, view lookup and image selection run only on the first call, so each fragment
        // instance does them once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_guide_fragment2, container, false);
            initView();
            setData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void initView() {
        if (getContext() == null) {
            return;
        }
        iv_welcome_guide = rootView.findViewById(R.id.iv_welcome_guide);

    }

    public void startAnim() {

    }

    public void stopAnim() {

    }

    private void loadData(int drawable) {
        iv_welcome_guide.setImageResource(drawable);
    }

    private void setData() {
        // Only 1, 2 and 3 set an image; for example, index 2 loads welcome222. Any other value
        // keeps whatever the layout itself shows.
        switch (type_index) {
            case 1:
                loadData(R.mipmap.welcome111);
                break;
            case 2:
                loadData(R.mipmap.welcome222);
                break;
            case 3:
                loadData(R.mipmap.welcome333);
                break;
            default:
                break;
        }
    }

}
