/*
 * Shows one leaderboard page from a JSON array string that newInstance stores in the arguments and
 * onCreate reads back. The list is parsed and bound only the first time the page becomes visible,
 * so pager pages that are never shown do no parsing. The inflated rootView inherited from
 * ViewPagerFragment is reused when the pager recreates the view.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.show.adapter.DubRankRcvAdapter3;
import com.melnelix.peiyinkuangjapanese.show.model.DubRankEntry;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;

import java.lang.reflect.Type;
import java.util.List;

public class DubRankFragment extends ViewPagerFragment {
    private RecyclerView recyclerView;
    private String dataJson;
    /**
     * Cleared after the first visible call even if setData returned early, so empty or malformed
     * data is never parsed again.
     */
    private boolean dataNotLoaded=true;
    public static DubRankFragment newInstance(String dubRankEntries) {
        DubRankFragment fragment=new DubRankFragment();
        Bundle bundle=new Bundle();
        bundle.putString("dataJsonStr",dubRankEntries);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null){
            dataJson = getArguments().getString("dataJsonStr");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only when rootView is null keeps recyclerView and its adapter across repeated
        // onCreateView calls.
        if (rootView==null){
            rootView=inflater.inflate(R.layout.fragment_dub_rank,container,false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (dataNotLoaded&&isVisible){
            setData();
            dataNotLoaded=false;
        }
    }

    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.rcv);
    }

    private void setData(){
        // A null or empty string leaves the page blank.
        if (TextUtils.isEmpty(dataJson)) return;
        if (getContext()==null){
            return;
        }
        try {
            Type entryArrType = new TypeToken<List<DubRankEntry>>(){}.getType();
            List<DubRankEntry> dubRankEntries = new Gson().fromJson(dataJson, entryArrType);
            if (dubRankEntries==null){
                return;
            }
            // The rank comes from list order: index 0 becomes rank 1, index 1 becomes rank 2, and
            // so on. The server's ordering therefore decides the ranking.
            for (int i=0;i<dubRankEntries.size();i++){
                dubRankEntries.get(i).setRanking(i+1);
            }
            DubRankRcvAdapter3 adapter = new DubRankRcvAdapter3(getContext(), dubRankEntries);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setHasFixedSize(true);
            // Because dataNotLoaded lets setData run only once, this decoration is never added
            // twice.
            recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(),6),false));
            recyclerView.setAdapter(adapter);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
