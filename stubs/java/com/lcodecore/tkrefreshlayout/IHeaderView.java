// Stand-in for TwinklingRefreshLayout's IHeaderView (com.lcodecore:tkrefreshlayout, not served).
package com.lcodecore.tkrefreshlayout;

import android.view.View;

/** A custom refresh header. */
public interface IHeaderView {

    View getView();
}
