/*
 * Shows a competition's submitted dub works as cards built from Maps, with three values set by the
 * owning screen: iden, status and competitionId. Each bind loads the cover and avatar from the
 * media host, shows the user name and the entry time, then picks the label: the like count if
 * present, otherwise a score whose visibility depends on iden and status. Tapping the avatar opens
 * that user's works in this competition, and tapping the card opens the work's detail; both
 * receive competitionId and status. iden and status are read at bind time, so after changing them
 * the shown rows only update once they are rebound.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.CompetitionUserWorkDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.CompetitionUserWorkListActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class CompetitionDubWorkRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Starts at 0; only the value 3 selects the branch that shows the viewer's own score, and
     * every other value takes the status-based branch.
     */
    private int iden  = 0 ;


    /**
     * Null until setStatus is called; it is compared with "-1" when binding and passed to both
     * detail activities.
     */
    private String status;

    public void setCompetitionId(String competitionId) {
        this.competitionId = competitionId;
    }

    /**
     * Passed to both activities when clicked; it stays null if setCompetitionId is never called.
     */
    private String competitionId;

    public void setStatus(String status) {
        this.status = status;
    }

    public CompetitionDubWorkRcvAdapter(Context context) {
        super(context);
    }

    public CompetitionDubWorkRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    /**
     * dubId:配音ID
     * coverPath:封面路径
     * createTime:参赛时间
     * praiseCount:点赞数量
     * userId:参赛选手ID
     * userName:参赛选手姓名
     * headPicture:参赛选手头像
     * score:分数
     */
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);

        String headPicture = map.get("headPicture")==null?"":map.get("headPicture").toString();
        String coverPath = map.get("coverPath")==null?"":map.get("coverPath").toString();
        String dubId = map.get("dubId")==null?"":map.get("dubId").toString();
        // The stored value must be a boxed Long, since a boxed Integer would throw
        // ClassCastException on this cast; a missing time becomes 0.
        long createTime = map.get("createTime")==null?0l: (long) map.get("createTime");
        String userName = map.get("userName")==null?"":map.get("userName").toString();
        String userId = map.get("userId")==null?"":map.get("userId").toString();
        String praiseCount = map.get("praiseCount")==null?"":map.get("praiseCount").toString();

        GlobalUtil.imageLoad(viewHolder.iv_photo,"https://media.dubbing.example"+coverPath);
        GlobalUtil.imageLoad(viewHolder.iv_head_pic,"https://media.dubbing.example"+headPicture);
        viewHolder.tv_user_name.setText(userName);
        // Shown as month-day and hour:minute, with no year.
        viewHolder.tv_create_time.setText(DateUtil.longToString(createTime,"MM-dd HH:mm"));

        // A non-empty like count always wins over the score and is shown in the main pink colour.
        if(!TextUtils.isEmpty(praiseCount)){
            viewHolder.tv_title.setText("赞数：");
            viewHolder.tv_count.setText(praiseCount);
            viewHolder.tv_count.setTextColor(GeneralUtils.getColors(R.color.mainPink));

        }else{
            // The score is read only when there is no like count; a missing score becomes an empty
            // string.
            String score = map.get("score")==null?"":map.get("score").toString();
            if(iden==3){//本人

                // In the iden 3 branch an empty score means the work has not been rated yet, shown
                // in grey; any score is shown in pink.
                if("".equals(score)){
                    viewHolder.tv_title.setText("评分：");
                    viewHolder.tv_count.setText("未评分");
                    viewHolder.tv_count.setTextColor(GeneralUtils.getColors(R.color.black_818597));
                }else{
                    viewHolder.tv_title.setText("我的评分：");
                    viewHolder.tv_count.setText(score);
                    viewHolder.tv_count.setTextColor(GeneralUtils.getColors(R.color.mainPink));

                }

            }else{

                viewHolder.tv_title.setText("评分：");
                // Other viewers see the score only when status is exactly "-1"; any other status,
                // including null, shows the not-published text in grey.
                if("-1".equals(status)){
                    viewHolder.tv_count.setText(score);
                    viewHolder.tv_count.setTextColor(GeneralUtils.getColors(R.color.mainPink));

                }else{
                    viewHolder.tv_count.setText("未公布");
                    viewHolder.tv_count.setTextColor(GeneralUtils.getColors(R.color.black_818597));
                }


            }
        }

        // With no userId the avatar tap does nothing, so the list screen is never opened without a
        // user.
        viewHolder.iv_head_pic.setOnClickListener(v->{
            if(TextUtils.isEmpty(userId)){
                return;
            }
            CompetitionUserWorkListActivity.start(getContext(), competitionId, userName,userId,status);
        });

        // competitionId and status are fields, so the click passes their values at click time,
        // while dubId is the one captured at bind.
        viewHolder.rootView.setOnClickListener(v->{
            CompetitionUserWorkDetailActivity.start(getContext(), competitionId,dubId,status);
        });


    }


    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_dub_work);
    }

    /**
     * Read at bind time, so rows already on screen keep their label until they are rebound.
     */
    public void setIden(int iden) {
        this.iden = iden;
    }

    public static  class ViewHolder extends BaseViewHolder {

        public  View rootView;

        public    SelectableRoundedImageView iv_photo;
        public    CircleImageView iv_head_pic;
        public    ImageView iv_level;
        public FrameLayout  fl_head;
        public    TextView tv_user_name;
        public    TextView tv_title;
        public    TextView tv_create_time;
        public    TextView tv_count;


        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView=itemView;


            iv_photo = rootView.findViewById(R.id.iv_photo);
            iv_head_pic = rootView.findViewById(R.id.iv_head_pic);
            iv_level = rootView.findViewById(R.id.iv_level);
            tv_user_name = rootView.findViewById(R.id.tv_user_name);
            fl_head = rootView.findViewById(R.id.fl_head);
            tv_title = rootView.findViewById(R.id.tv_title);
            tv_count = rootView.findViewById(R.id.tv_count);
            tv_create_time = rootView.findViewById(R.id.tv_create_time);



            // 21 dp is converted to pixels for the current density, for example 63 px at a density
            // of 3.
            int padding = 21;
            int padding1 = DensityUtil.dip2px(rootView.getContext(),padding);

            // On a 1080 px wide screen at density 3 the cover is 540 - 63 = 477 px wide and 477 /
            // 1.8 = 265 px high after truncation, and the head frame is 265 + 63 = 328 px high.
            int w = ScreenUtils.getScreenWidth()/2- padding1;
            int h = (int) (w/1.8);
            LayoutUtils.setLayoutParams(iv_photo,w,h);
            LayoutUtils.setLayoutHeight(fl_head,h+padding1);
        }
    }
}
