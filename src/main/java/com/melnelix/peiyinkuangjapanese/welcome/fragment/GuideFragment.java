/*
 * Shows one full-screen guide picture chosen by a page type. newInstance stores the type in the
 * arguments bundle, and onCreate reads it back, using 1 if the key is missing. onCreateView then
 * inflates the layout once, finds the ImageView and sets the picture for that type.
 */
package com.melnelix.peiyinkuangjapanese.welcome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;

/**
 * 引导页
 */
public class GuideFragment extends BaseFragment {
    private ImageView guideImage;
    /**
     * Comes from the "type" argument. Values 1, 2 and 3 each pick a picture; any other value
     * leaves the image unset. It stays 0 when no arguments were supplied.
     */
    private int pageType;
    private View rootView;

    public void onPageSelected() {
    }

    public void onPageUnselected() {
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            this.pageType = getArguments().getInt("type", 1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated only on the first call; later calls return the same view without
        // running initView and setData again.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_guide_fragment2, container, false);
            initView();
            setData();
        }
        return this.rootView;
    }

    private void initView() {
        // With no context attached, this returns before the lookup and guideImage stays null.
        if (getContext() == null) {
            return;
        }
        this.guideImage = (ImageView) this.rootView.findViewById(R.id.iv_welcome_guide);
    }

    private void setData() {
        // Example: type 2 fails the first test, matches the second and shows welcome222, while
        // type 4 falls through all three tests and sets nothing.
        int i = this.pageType;
        if (i != 1) {
            if (i != 2) {
                if (i == 3) {
                    showGuideImage(R.mipmap.welcome333);
                }
            } else {
                showGuideImage(R.mipmap.welcome222);
            }
        } else {
            showGuideImage(R.mipmap.welcome111);
        }
    }

    private void showGuideImage(int imgResId) {
        this.guideImage.setImageResource(imgResId);
    }

    /**
     * The type travels in the arguments bundle, so it is still available to onCreate when the
     * fragment is recreated.
     */
    public static GuideFragment newInstance(int type) {
        GuideFragment fragment = new GuideFragment();
        Bundle mBundle = new Bundle();
        mBundle.putInt("type", type);
        fragment.setArguments(mBundle);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
