// Stand-in for SoulPlanet's tag adapter (me.haowen:soulplanet, not served).
package me.haowen.soulplanet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** The tags of a SoulPlanetsView. */
public abstract class PlanetAdapter {
    private Runnable onDataSetChanged;

    public abstract int getCount();

    public abstract Object getItem(int position);

    public abstract View getView(Context context, int position, ViewGroup parent);

    public abstract int getPopularity(int position);

    public abstract void onThemeColorChanged(View view, int themeColor);

    public final void notifyDataSetChanged() {
        if (onDataSetChanged != null) {
            onDataSetChanged.run();
        }
    }

    /** Set by the view that shows this adapter. */
    public final void setOnDataSetChangedListener(Runnable listener) {
        onDataSetChanged = listener;
    }
}
