/*
 * Binds a list of maps, one per feed post, into RecyclerView rows, with an optional header view at
 * adapter position 0, so that when a header is set the data index is the adapter position minus
 * one. Each content row shows an image grid parsed from a JSON array string, hides the follow and
 * operation controls on the current user's own posts, and forwards taps to callbacks supplied
 * through the setters. Voice clips play through the MusicPlayerUtil instance; on the first tap the
 * adapter registers itself as its start, finish and error listener. Those callbacks flip the row's
 * "isPlay" flag and refresh the row at getHeadCount(index). resetAndRelease stops playback, clears
 * the flag and detaches the listeners, so the next tap registers again.
 */
package com.melnelix.peiyinkuangjapanese.ui.dynamic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.listener.LinkMovementMethodOverride;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.listener.OnDeleteDynamicListener;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.listener.OnFollowClickListener;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.listener.OnImgItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

@SuppressLint("WrongConstant")
public class DynamicBaseAdapter extends RecyclerView.Adapter implements MusicPlayerUtil.OnPlayFinish, MusicPlayerUtil.OnPlayStart, MusicPlayerUtil.OnPlayError {

    private Context context;//上下文
    private List<Map<String, Object>> list;//数据源
    /**
     * Read once in the constructors and compared with each post's createId to tell the user's own
     * posts apart; a later change of login is not seen here.
     */
    private String userId;//用户id
    /**
     * Passed to every image grid so nested rows can share views; it stays null until setPool is
     * called.
     */
    private RecyclerView.RecycledViewPool pool;//缓存池
    /**
     * Null until the first voice tap and set back to null by resetAndRelease, which is how the
     * click handler knows to register the listeners again.
     */
    private MusicPlayerUtil musicPlayerUtil;
    private DynamicRcvAdapter.OnNoLookListener delListener;//删除的监听
    private OnImgItemClickListener clickListener;//点击查看大图回调
    private OnPraiseClickListener praiseClickListener;//点击点赞的回调
    private OnPraiseClickListener toDetailListener;//点击item去详情 回调
    private OnFollowClickListener focusClickListener;//点击关注/取消关注 回调
    private OnItemClickListener operateListener; //具体操作

    private View headerView;//头布局
    private OnDeleteDynamicListener dynamicListener;//删除动态 或 取消收藏 等操作的回调接口


    /**
     * Returned by getItemViewType only for position 0, and only while headerView is set.
     */
    public static final int TYPE_HEADER = 0; // 说明是带有Header的
    public static final int TYPE_CONTENT = 1;

    /**
     * Wraps the caller's headerView as is; onBindViewHolder binds nothing into it.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public DynamicBaseAdapter(Context context) {
        this.context = context;
        // The list stays null with this constructor, so getItemCount returns 0 until setData
        // supplies one.
        userId = SettingUtil.getUserInfo(context).getUserId();
    }

    public DynamicBaseAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
        userId = SettingUtil.getUserInfo(context).getUserId();
    }

    /**
     * 数据源赋值
     */
    public void setData(List list) {
        this.list = list;
        // Rebinds every row, because the new list may differ in size and order.
        notifyDataSetChanged();
    }

    /**
     * 头布局赋值，刷新
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // A header adds one to getItemCount, so the new row is reported as an insert at position
        // 0.
        notifyItemInserted(0);
    }

    /**
     * 获取加上头布局后的个数
     */
    public int getHeadCount(int count) {
        // Turns a data index into an adapter position: with a header, index 2 becomes position 3;
        // without one it is unchanged.
        return headerView == null ? count : count + 1;
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 even when a header is set, so the header only appears once data
        // exists; 5 posts plus a header give 6.
        return list != null ? headerView == null ? list.size() : list.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView == null) {
            return TYPE_CONTENT;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        if (viewHolder instanceof HeaderViewHolder) {

        } else if (viewHolder instanceof DynamicRcvAdapter.ContentViewHolder) {
            if (headerView == null) {//没有头布局
                setContentData(((DynamicRcvAdapter.ContentViewHolder) viewHolder), pos);
            } else {//有头布局
                // Undoes the header offset: adapter position 1 binds data index 0.
                setContentData(((DynamicRcvAdapter.ContentViewHolder) viewHolder), pos - 1);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The header type is honoured only while headerView is non-null.
        if (headerView != null && i == TYPE_HEADER) {
            return new HeaderViewHolder(headerView);
        }
        if (i == TYPE_CONTENT) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_list, viewGroup, false);
            return new DynamicRcvAdapter.ContentViewHolder(itemView);
        }
        // Any view type other than these two gets a null holder.
        return null;
    }

    private void setContentData(DynamicRcvAdapter.ContentViewHolder vh, int position) {
        // The position here is a data index, and the click listeners below capture it as such.
        Map<String, Object> bean = list.get(position);
        String createId = bean.get("createId") == null ? "" : bean.get("createId").toString();
        // The value is cast straight to int; a missing id becomes -1.
        int dynamicId = bean.get("dynamicId") == null ? -1 : ((int) bean.get("dynamicId"));
        String images = bean.get("images") == null ? "" : bean.get("images").toString();
        String voice = bean.get("voice") == null ? "" : bean.get("voice").toString();
        Gson gson = new Gson();
        // images holds a JSON array string. Gson returns null for the empty string, so rows
        // without images hide the grid.
        List<Map<String, Object>> picBeans = gson.fromJson(images, new TypeToken<List<Map<?, ?>>>() {
        }.getType());
        //设置图片解析数据
        if (picBeans != null && !picBeans.isEmpty()) {
            // The shared pool is handed to the grid together with the parsed image maps.
            vh.ngv_img.setVisibility(View.VISIBLE);
            vh.ngv_img.notifyDataForMap(picBeans, pool);
        } else {
            vh.ngv_img.setVisibility(View.GONE);
        }
        // An empty userId never matches, so every post is then treated as someone else's and shows
        // the follow and operation buttons.
        if (!TextUtils.isEmpty(userId) && userId.equals(createId)) {//是自己
            vh.mTvFollow.setVisibility(View.GONE);
            vh.iv_operation.setVisibility(View.GONE);
            vh.setData(bean, position, true);
        } else {//不是自己
            vh.mTvFollow.setVisibility(View.VISIBLE);
            vh.iv_operation.setVisibility(View.VISIBLE);
            vh.setData(bean, position, false);
            // The lambda captures this row's data index and creator id, and noLook receives them
            // with the tapped view to open the bottom menu.
            vh.iv_operation.setOnClickListener(view -> {
                if (delListener != null) {//弹出底部菜单
                    delListener.noLook(position, createId, view);
                }
            });
        }
        // voice holds a JSON object with "path" and "length". Malformed JSON is printed and the
        // voice view is hidden.
        if (TextUtils.isEmpty(voice)) {
            vh.fl_voice.setVisibility(View.GONE);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(voice);
                String path = jsonObject.getString("path");
                int length = jsonObject.getInt("length");
                //获取长度
                float time = length / 1000f;
                vh.tv_voice_time.setText(Math.round(time) + "″");
                vh.fl_voice.setVisibility(View.VISIBLE);
                vh.fl_voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The player is fetched on the first tap and again after each release, and
                        // only then does this adapter register as its finish, start and error
                        // listener.
                        if (musicPlayerUtil == null) {
                            musicPlayerUtil = MusicPlayerUtil.getInstance();
                            musicPlayerUtil.setOnPlayFinishListener(DynamicBaseAdapter.this);
                            musicPlayerUtil.setOnPlayStartListener(DynamicBaseAdapter.this);
                            musicPlayerUtil.setOnPlayError(DynamicBaseAdapter.this);
                        }
                        // Tapping while a clip plays stops it and clears its row; a tap on the row
                        // that was playing only stops, while a tap on another row also starts that
                        // row's clip.
                        if (musicPlayerUtil.isPlaying()) {
                            int oldIndex = musicPlayerUtil.getPlayIndex();
                            musicPlayerUtil.stop();
                            // The bounds check covers a list that shrank after playback began.
                            if (oldIndex >= 0 && oldIndex < list.size()) {
                                list.get(oldIndex).put("isPlay", false);
                                // The player stores data indices, so getHeadCount shifts them to
                                // adapter positions before the refresh.
                                notifyItemChanged(getHeadCount(oldIndex));
                            }
                            if (oldIndex != position) {//跟上次不同 同一个不处理
                                // The data index passed here is what the player later reports to
                                // playStart and playFinish.
                                musicPlayerUtil.initMediaPlayer("https://media.app.example" + path, position, true);
                            }
                        } else {
                            LogUtil.e("准备播放");
                            musicPlayerUtil.initMediaPlayer("https://media.app.example" + path, position, true);
                        }
                    }
                });
            } catch (JSONException e) {
                // A missing "path" or "length" key also raises JSONException and ends up here.
                e.printStackTrace();
                vh.fl_voice.setVisibility(View.GONE);
            }
        }
        //点击关注等操作
        vh.mTvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (focusClickListener != null) {
                    // Every callback below receives the data index, not the adapter position.
                    focusClickListener.click(position);
                }
            }
        });
        //点击弹出更多操作
        vh.mIvMoreActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateListener != null) {
                    operateListener.onClick(position);
                }
            }
        });
        //点赞
        vh.tv_praiseCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (praiseClickListener != null) {
                    // The praise callback gets the string "1" as its second argument, whereas the
                    // detail callback gets the post id.
                    praiseClickListener.click(position, "1");
                }
            }
        });
        //点击整条类目
        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toDetailListener != null) {
                    // The id is sent as text; a post without one sends "-1".
                    toDetailListener.click(position, dynamicId + "");
                }
            }
        });
        //点击头像进入个人中心
        vh.ppv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current user id is read again at tap time rather than taken from the cached
                // userId.
                context.startActivity(OtherPeopleHomePageActivity.getJumpIntent(context, createId, SettingUtil.getUserInfo(context).getUserId()));
            }
        });
        //文字点击事件 SpannableString
        vh.tv_dynamic_content.setOnTouchListener(new LinkMovementMethodOverride(new LinkMovementMethodOverride.IClickNoSpanListener() {
            @Override
            public void onClickNoSpan() {
                // Only taps outside a clickable span reach this callback and open the detail, so
                // links in the text keep their own action.
                if (toDetailListener != null) {
                    toDetailListener.click(position, dynamicId + "");
                }
            }
        }));
    }

    //根据用户是否点了赞来显示点赞状态
    private void setPraiseState(String fabulous, ImageView view, int praiseCount, TextView tv) {
        //加载点赞数
        if (praiseCount == 0) {
            // A zero count shows a single space, so the text view keeps its height.
            tv.setText(" ");
        } else {
            tv.setText(praiseCount + "");
        }
        // "0" means the user has already praised; any other value, null included, shows the
        // not-praised state.
        if ("0".equals(fabulous)) {
            view.setImageResource(R.mipmap.icon_praise_yes);//用户已点赞
            tv.setTextColor(context.getResources().getColor(R.color.red_e72431));
        } else {
            view.setImageResource(R.mipmap.icon_praise_no);//用户未点赞
            tv.setTextColor(context.getResources().getColor(R.color.gray_686868));
        }
    }

    /**
     * 图片上的点赞状态
     */
    private void setImgPraiseState(String fabulous, ImageView view, int praiseCount, TextView tv) {
        // Unlike setPraiseState, a zero count hides the text view entirely, and the not-praised
        // state uses a white icon and white text.
        if (praiseCount == 0) {
            tv.setText("");
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(praiseCount + "");
            tv.setVisibility(View.VISIBLE);
        }
        if ("0".equals(fabulous)) {
            view.setImageResource(R.mipmap.icon_praise_yes);//用户已点赞
            tv.setTextColor(context.getResources().getColor(R.color.red_e72431));
        } else {
            view.setImageResource(R.mipmap.icon_praise_no_white);//用户未点赞
            tv.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    /**
     * 播放完毕接口回调
     */
    @Override
    public void playFinish(int index) {
        // Indices past the end are ignored, in case the list shrank during playback.
        if (index >= list.size()) return;
        list.get(index).put("isPlay", false);
        notifyItemChanged(getHeadCount(index));
        LogUtil.e("播放结束");
    }

    /**
     * 开始播放
     */
    @Override
    public void playStart(int index) {
        if (index >= list.size()) return;
        list.get(index).put("isPlay", true);
        notifyItemChanged(getHeadCount(index));
        LogUtil.e("播放开始");
    }

    /**
     * 播放失败，弹出提示
     */
    @Override
    public void playError() {
        // Only a toast is shown here; the row's "isPlay" flag is left unchanged.
        ToastUtil.showCenter(context, "语音播放失败!");
    }

    public void setToDetailListener(OnPraiseClickListener detailListener) {
        this.toDetailListener = detailListener;
    }

    public void setPraiseClickListener(OnPraiseClickListener clickListener) {
        this.praiseClickListener = clickListener;
    }

    /**
     * Used both for praise taps and for opening the detail; the second argument carries "1" or the
     * post id respectively.
     */
    public interface OnPraiseClickListener {
        void click(int pos, String dynamicId);
    }

    public void setClickListener(OnImgItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDelListener(DynamicRcvAdapter.OnNoLookListener delListener) {
        this.delListener = delListener;
    }

    /**
     * 停止播放并重置播放状态
     */
    public void resetAndRelease() {
        // Nothing to undo if no voice clip was tapped since the last release.
        if (musicPlayerUtil != null) {
            // -1 means the player holds no index; otherwise that row's flag is cleared and the row
            // redrawn before stopping.
            if (musicPlayerUtil.getPlayIndex() != -1 && musicPlayerUtil.getPlayIndex() < list.size()) {
                list.get(musicPlayerUtil.getPlayIndex()).put("isPlay", false);
                notifyItemChanged(getHeadCount(musicPlayerUtil.getPlayIndex()));
            }
            musicPlayerUtil.stop();
            // The listeners are cleared so the player stops calling back into this adapter, and
            // the field is nulled so the next tap registers again.
            musicPlayerUtil.setOnPlayFinishListener(null);
            musicPlayerUtil.setOnPlayStartListener(null);
            musicPlayerUtil.setOnPlayError(null);
            musicPlayerUtil = null;
        }
    }

    public void setPool(RecyclerView.RecycledViewPool pool) {
        this.pool = pool;
    }

    public void setFocusClickListener(OnFollowClickListener focusClickListener) {
        this.focusClickListener = focusClickListener;
    }

    public void setDynamicListener(OnDeleteDynamicListener dynamicListener) {
        this.dynamicListener = dynamicListener;
    }

    public void setOperateListener(OnItemClickListener operateListener) {
        this.operateListener = operateListener;
    }
}
