/*
 * Shows one user's dubbing works as cards, one per Map row, each with a cover, name, remark, date,
 * play and praise counts, badges and an optional score block. onBindBaseViewHolder first has
 * ContentViewHolder.setData fill the row's views from the map, then wires the clicks. Row taps go
 * to the item listener when one is set, and otherwise open the dub's detail screen. Setting the
 * view-click listener also turns on a long press, a "more" icon and a cover-exchange icon. The
 * exchange icon is the only path to the second listener.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemViewClickListener;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class OtherUserDubRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Optional row-tap handler. When it is set, it replaces the default jump to the dub detail
     * screen.
     */
    private OnItemClickListener itemClickListener;
    /**
     * When set, every row gets the long press, the more icon and the cover-exchange icon, and both
     * the long press and the more icon report to this listener.
     */
    private OnItemViewClickListener clickListener;
    /**
     * Called only from the cover-exchange icon, and that icon is wired only while clickListener is
     * set.
     */
    private OnItemClickListener2 clickListener2;

    public OtherUserDubRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    public OnItemViewClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
        ContentViewHolder holder = (ContentViewHolder) baseHolder;
        Map<String, Object> map = mData.get(position);
        holder.setData(map);
        // A missing dubId becomes an empty string. That empty id is what the exchange callback and
        // the detail intent then receive.
        String dubId = map.get("dubId") == null ? "" : map.get("dubId").toString();
        // This listener is shared by the whole adapter, so all rows get the same extras. When it
        // is null, this method leaves the two icons' visibility as the layout or an earlier bind
        // set it.
        if (clickListener != null) {
            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The callee gets the name TextView for a long press but the icon itself for a
                    // tap on the more icon.
                    clickListener.onClick(holder.tv_dub_name, position);
                    // Returning true consumes the long press, so lifting the finger does not also
                    // fire the root click set below.
                    return true;
                }
            });
            holder.iv_more.setVisibility(View.VISIBLE);
            holder.iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(v, position);
                }
            });
            holder.iv_exchange_cover.setVisibility(View.VISIBLE);
            holder.iv_exchange_cover.setOnClickListener(view -> {
                if (clickListener2 != null) {
                    clickListener2.onClick(dubId, position);
                }
            });
        }
        // position is the index at bind time. Each bind replaces these listeners, so a recycled
        // row reports its new index.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(position);
                } else {
                    // Default when no item listener is set: build the detail intent from this
                    // row's dubId.
                    getContext().startActivity(UserDubVideoDetailActivity.getJumpIntent(getContext(), dubId));
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int type) {
        return new ContentViewHolder(parent, R.layout.item_user_dub);
    }

    public void setClickListener(OnItemViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setClickListener2(OnItemClickListener2 clickListener2) {
        this.clickListener2 = clickListener2;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Finds the row views once for each inflation and sizes the card from the screen width.
     * setData then refills the views on every bind.
     */
    public static class ContentViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv_photo;
        public TextView tv_rank;
        public TextView tv_dub_name;
        public TextView tv_dub_desc;
        public TextView tv_comment_count;
        public TextView tv_praise_count;
        public TextView tv_time;
        private ImageView iv_top;
        private ImageView iv_combine;
        private ImageView iv_hot;
        private ImageView iv_more;
        public LinearLayout ll_score;
        public CircleImageView iv_score_user_pic;
        public TextView tv_score;
        public ImageView iv_exchange_cover;

        public ContentViewHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_photo = rootView.findViewById(R.id.iv_photo);
            tv_rank = rootView.findViewById(R.id.tv_rank);
            tv_dub_name = rootView.findViewById(R.id.tv_dub_name);
            tv_dub_desc = rootView.findViewById(R.id.tv_dub_desc);
            tv_comment_count = rootView.findViewById(R.id.tv_comment_count);
            tv_praise_count = rootView.findViewById(R.id.tv_praise_count);
            tv_time = rootView.findViewById(R.id.tv_time);
            iv_top = rootView.findViewById(R.id.iv_top);
            iv_combine = rootView.findViewById(R.id.iv_combine);
            iv_hot = rootView.findViewById(R.id.iv_hot);
            iv_more = rootView.findViewById(R.id.iv_more);
            ll_score = rootView.findViewById(R.id.ll_score);
            iv_score_user_pic = rootView.findViewById(R.id.iv_score_user_pic);
            tv_score = rootView.findViewById(R.id.tv_score);
            iv_exchange_cover = rootView.findViewById(R.id.iv_exchange_cover);

            View ll_parent = rootView.findViewById(R.id.ll_parent);
            View fl_photo = rootView.findViewById(R.id.fl_photo);

            // With a 1080 px wide screen and a 63 px padding, the parent height is (540 - 63) /
            // 1.8 = 265 and the photo width is (1080 - 126) / 2 = 477. The card keeps a 1.8
            // width-to-height ratio.
            int padding = DensityUtil.dip2px(rootView.getContext(), 21f);
            LayoutUtils.setLayoutHeight(ll_parent, (int) (((ScreenUtils.getScreenWidth() / 2 - padding) / 1.8)));
            LayoutUtils.setLayoutWidth(fl_photo, (ScreenUtils.getScreenWidth() - padding * 2) / 2);
        }

        public void setData(Map<String, Object> map) {
            // Each absent key falls back to a default, so a map with keys missing still binds.
            String cover_path = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
            String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
            String productionIden = map.get("productionIden") == null ? "" : map.get("productionIden").toString();
            // createTime is read through its text. A missing key parses as 0, and non-numeric text
            // throws NumberFormatException.
            long createTime = Long.parseLong(map.get("createTime") == null ? "0" : map.get("createTime").toString());
            // These casts need Integer values. A Long or Double stored under the key throws
            // ClassCastException.
            int playCount = map.get("playCount") == null ? 0 : (int) map.get("playCount");
            int praiseCount = map.get("praiseCount") == null ? 0 : (int) map.get("praiseCount");
            // The default is "1", so a row without the flag is drawn in the unpraised style.
            String isPraise = map.get("isPraise") == null ? "1" : map.get("isPraise").toString();
            String representIden = map.get("representIden") == null ? "" : map.get("representIden").toString();
            String joinIden = map.get("joinIden") == null ? "" : map.get("joinIden").toString();
            String remark = map.get("remark") == null ? "" : map.get("remark").toString();

            // Every badge is set both ways, so a recycled row never keeps a badge from its
            // previous item.
            if ("0".equals(joinIden)) {
                iv_combine.setVisibility(View.VISIBLE);
            } else {
                iv_combine.setVisibility(View.GONE);
            }
            if ("hot".equals(productionIden)) {
                iv_hot.setVisibility(View.VISIBLE);
            } else {
                iv_hot.setVisibility(View.GONE);
            }
            if ("1".equals(representIden)) {
                iv_top.setVisibility(View.VISIBLE);
            } else {
                iv_top.setVisibility(View.GONE);
            }
            // "0" selects the praised look, with the blue icon and pink text. Any other value gets
            // the grey look.
            if ("0".equals(isPraise)) {
                GeneralUtils.drawableLeft(tv_praise_count, R.mipmap.icon_praise_count_blue);
                tv_praise_count.setTextColor(GeneralUtils.getColors(R.color.mainPink));
            } else {
                GeneralUtils.drawableLeft(tv_praise_count, R.mipmap.icon_dub_rank_praise_count);
                tv_praise_count.setTextColor(GeneralUtils.getColors(R.color.black_818597));
            }
            // The score block is optional in the layout. When it exists, its text and picture
            // views are used without further null checks.
            if (ll_score != null) {
                String score = map.get("score") == null ? "" : map.get("score").toString();
                if (!TextUtils.isEmpty(score)) {
                    tv_score.setText(score);
                    String commentHeadPicture = map.get("commentHeadPicture") == null ? "" : map.get("commentHeadPicture").toString();
                    // The head picture path is appended to a fixed host prefix. An empty path
                    // leaves just the prefix.
                    GlobalUtil.imageLoadRoundPic(iv_score_user_pic, "https://media.example" + commentHeadPicture);
                    ll_score.setVisibility(View.VISIBLE);
                } else {
                    ll_score.setVisibility(View.GONE);
                }
            }
            tv_time.setText(DateUtil.longToString(createTime, "yyyy-MM-dd"));
            // The view named for comments shows the play count.
            tv_comment_count.setText(TextUtil.intFormatFloat(playCount));
            tv_praise_count.setText(TextUtil.intFormatFloat(praiseCount));
            tv_dub_name.setText(videoName);
            // An empty remark hides the description line, so the card does not keep a blank gap or
            // a stale remark.
            if (TextUtils.isEmpty(remark)) {
                tv_dub_desc.setVisibility(View.GONE);
            } else {
                tv_dub_desc.setText(remark);
                tv_dub_desc.setVisibility(View.VISIBLE);
            }
            GlobalUtil.imageLoad(iv_photo, "https://media.example" + cover_path);
        }

    }
}
