/*
 * Supplies user maps to the planet view library, building a new PlanetView for each item. Each
 * planet is labelled with the user name, tinted from the item's color string, and given a shadow
 * when status is "0". getCount treats a null list as empty, replaceAllData swaps in new contents
 * and triggers a redraw, and popularity is reported as the item's position.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;

import java.util.List;
import java.util.Map;

import me.haowen.soulplanet.view.PlanetView;

import me.haowen.soulplanet.adapter.PlanetAdapter;

//相遇星球页面的星球适配器
public class MeetPlanetAdapter extends PlanetAdapter {
    private List<Map<String, Object>> data;

    public MeetPlanetAdapter(List<Map<String, Object>> data) {
        this.data = data;
    }

    /**
     * Null or empty input is ignored, so an empty result does not wipe the planets currently
     * shown.
     */
    private void setData(List data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(Context context, int position, ViewGroup parent) {
        Map<String, Object> mapInfo = data.get(position);
        String userName = mapInfo.get("userName") == null ? "用户" : mapInfo.get("userName").toString();
        // Color.parseColor throws on a malformed string, so c must hold a valid color string when
        // present; a missing key uses the default.
        String color = mapInfo.get("c") == null ? "#FFD6E7" : mapInfo.get("c").toString();
        // A missing status counts as "1", which leaves the planet without a shadow.
        String status = mapInfo.get("status") == null ? "1" : mapInfo.get("status").toString();
        int starColor = Color.parseColor(color);

        PlanetView planetView = new PlanetView(context);
        planetView.setSign(userName);
        planetView.setStarColor(starColor);
        if (status.equals("0")) {
            planetView.setHasShadow(true);
        }else
        planetView.setHasShadow(false);
        // Sizes are given in dp and converted to pixels for the screen density; the 20 dp top
        // padding pushes the planet down inside its 80 by 85 dp box.
        int width = DensityUtil.dip2px(context,80);
        int height = DensityUtil.dip2px(context,85);
        int padding = DensityUtil.dip2px(context,20);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        planetView.setPadding(0, padding, 0, 0);
        planetView.setLayoutParams(layoutParams);
        return planetView;
    }

    //刷新全部数据
    public void replaceAllData(List data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // When the current list is null or is the very same object, it is just assigned. Clearing
        // in the same-object case would empty the incoming list before addAll copied from it.
        if (this.data == null || this.data == data) {
            this.data = data;
        } else {
            // Otherwise the existing list is refilled in place, so any holder of the old reference
            // sees the new contents.
            this.data.clear();
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getPopularity(int position) {
        // Popularity is simply the index: item 0 gets 0, item 5 gets 5.
        return position;
    }

    @Override
    public void onThemeColorChanged(View themeView, int themeColor) {

    }
}
