/*
 * Binds a list of map-backed dubbing works to rows of a ListView adapter, reusing inflated rows
 * through a ViewHolder kept in each row's tag. For each row, getView reads string fields from the
 * map and loads the avatar, cover and level icon from a fixed media host prefix. It fills in the
 * name, video title and like count, and shows a follow button only when the work's creator is not
 * the logged-in user. Follow taps go to the listener set by setClickListener2, while avatar and
 * row taps open the creator's home page or the work's detail screen directly.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

/**
 * 配音秀场作品的适配器
 */
public class DubShowTimeAdapter extends BaseAdapter {

    /**
     * Optional; follow-button taps are ignored while it is null, so setClickListener2 must be
     * called before users can follow from the list.
     */
    private OnItemClickListener2 clickListener2;
    /**
     * Raw list whose elements are cast to Map in getView; a null list yields zero rows.
     */
    private List list;
    private Context context;

    public DubShowTimeAdapter(Context context, List list){
        this.list =list;
        this.context =context;
    }

    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder ;
        View view;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are looked up once and cached in the tag; otherwise the cached holder is
        // reused, which keeps findViewById out of the scroll path.
        if(convertView ==null){
            holder =new ViewHolder();
            view = View.inflate(context, R.layout.item_dub_show_time,null);
            holder.ivUserPhoto =view.findViewById(R.id.iv_user_photo);
            holder.iv_level =view.findViewById(R.id.iv_level);
            holder.tvUserName =view.findViewById(R.id.tv_user_name);
            holder.tvVideoName =view.findViewById(R.id.tv_video_name);
            holder.tvLikeCount =view.findViewById(R.id.tv_like_count);
            holder.tvAddFollow =view.findViewById(R.id.tv_add_follow);
            holder.ivPhoto =view.findViewById(R.id.iv_photo);
            view.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
            view = convertView;
        }

        Map map =(Map) list.get(position);
        // Each field falls back to an empty string when absent, so toString is never called on
        // null; for example, a missing coverPath makes the cover URL just the host prefix.
        String headPicture =map.get("headPicture")==null?"":map.get("headPicture").toString();
        String praiseCount =map.get("praiseCount")==null?"":map.get("praiseCount").toString();
        String coverPath =map.get("coverPath")==null?"":map.get("coverPath").toString();
        String dubId =map.get("dubId")==null?"":map.get("dubId").toString();
        String createId =map.get("createId")==null?"":map.get("createId").toString();
        String videoName =map.get("videoName")==null?"":map.get("videoName").toString();
        String levelIcon =map.get("levelIcon")==null?"":map.get("levelIcon").toString();
        String userName =map.get("userName")==null?"":map.get("userName").toString();
        String isFollow =map.get("isFollow")==null?"":map.get("isFollow").toString();
        //头像
        GlobalUtil.imageLoad(holder.ivUserPhoto, "https://media.dubbing.example" + headPicture);
        //封面
        GlobalUtil.imageLoad(holder.ivPhoto, "https://media.dubbing.example" + coverPath);
        //等级图标
        GlobalUtil.imageLoad(holder.iv_level, "https://media.dubbing.example" + levelIcon,true,false);
        holder.tvLikeCount.setText(praiseCount);//点赞数
        holder.tvVideoName.setText(videoName);//视频名称
        holder.tvUserName.setText(userName);//用户名
        // Compares the creator id with the current user's id; for the user's own work the button
        // becomes INVISIBLE rather than GONE, so it still keeps its layout space.
        if(!createId.equals(SettingUtil.getUserInfo(context).getUserId())){
            holder.tvAddFollow.setVisibility(View.VISIBLE);
            // "0" shows the selected, already-followed state and "1" shows the unselected follow
            // prompt.
            if("0".equals(isFollow)){
                holder.tvAddFollow.setSelected(true);
                holder.tvAddFollow.setText("已关注");
            }else if("1".equals(isFollow)){
                holder.tvAddFollow.setSelected(false);
                holder.tvAddFollow.setText("关注TA");
            }
        }else{
            holder.tvAddFollow.setVisibility(View.INVISIBLE);
        }
        //关注
        holder.tvAddFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener2 != null) {
                    // Passes the creator id and row position; the adapter does not change isFollow
                    // itself, so the caller must update the map and refresh to show the new state.
                    clickListener2.onClick(createId, position);
                }
            }
        });
        //用户头像
        holder.ivUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the creator's home page, passing both the creator id and the current
                // user's id.
                context.startActivity(OtherPeopleHomePageActivity
                        .getJumpIntent(context, createId, SettingUtil.getUserInfo(context).getUserId()));
            }
        });
        //跳转视频详情
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(UserDubVideoDetailActivity.getJumpIntent(context,dubId));
            }
        });
        return view;
    }

    /**
     * The listener field is read at tap time, so a listener set after rows are bound still takes
     * effect.
     */
    public void setClickListener2(OnItemClickListener2 clickListener2) {
        this.clickListener2 = clickListener2;
    }

    /**
     * Static, so it holds no reference to the adapter; its fields are filled only in the inflate
     * branch of getView.
     */
    private static class ViewHolder {
        CircleImageView ivUserPhoto;
        SelectableRoundedImageView iv_level;
        TextView tvUserName;
        TextView tvVideoName;
        TextView tvLikeCount;
        TextView tvAddFollow;
        SelectableRoundedImageView ivPhoto;
    }
}
