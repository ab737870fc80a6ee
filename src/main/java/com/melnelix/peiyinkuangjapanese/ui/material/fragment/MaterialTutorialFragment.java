/*
 * Shows a vertical tutorial list built from a JSON string passed in the fragment arguments under
 * "data". The string is parsed with Gson into a list of maps, which goes directly to
 * MaterialTutorialAdapter. The view is inflated and set up once and then reused on later
 * onCreateView calls.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.ui.material.adapter.MaterialTutorialAdapter;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;

import java.util.List;
import java.util.Map;

public class MaterialTutorialFragment extends BaseFragment {

    private View view;
    private RecyclerView rcv;
    private List<Map<String, Object>> dataList;

    private void initView(View view) {
        rcv = view.findViewById(R.id.rcv);
        // The list's size does not depend on its item contents, so RecyclerView can skip a
        // relayout when items change.
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcv.setAdapter(new MaterialTutorialAdapter(getActivity(), dataList));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // Arguments must be set before this runs. An empty or missing "data" returns no view
            // and leaves view null, so the next call tries again.
            String data = getArguments().getString("data", "");
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            LogUtil.e("视频列表:" + data);
            // Parsing into a raw List gives Gson's own maps for JSON objects, and JSON numbers
            // become doubles.
            dataList = new Gson().fromJson(data, List.class);
            view = inflater.inflate(R.layout.fragment_material_tutorial, container, false);
            initView(view);
        }
        return view;
    }
}
