/*
 * Shows a vertical list of tutorial videos built from a JSON string passed in the "data" argument.
 * The string is parsed with Gson into a list and given to the tutorial adapter. The view is built
 * once and reused on later calls.
 */
package com.melnelix.peiyinkuangjapanese.material.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.material.adapter.MaterialTutorialAdapter;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;

import java.util.List;
import java.util.Map;

public class MaterialTutorialFragment extends BaseFragment {

    private View rootView;

    private RecyclerView recyclerView;

    private List<Map<String, Object>> videoList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            String data = getArguments().getString("data", "");
            // With no data the fragment returns no view at all.
            if (TextUtils.isEmpty(data)) return null;
            LogUtil.e("视频列表:" + data);
            // With the raw List type, Gson turns each JSON object into a map and each JSON number
            // into a Double.
            videoList = new Gson().fromJson(data, List.class);
            View view = inflater.inflate(R.layout.fragment_material_tutorial, container, false);

            initView(view);

            return view;
        } else {
            return rootView;
        }
    }

    private void initView(View view) {
        // Keeping the view here makes onCreateView return it on later calls instead of parsing
        // again.
        rootView = view;
        recyclerView = rootView.findViewById(R.id.rcv);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new MaterialTutorialAdapter(getActivity(), videoList));
    }

}
