/*
 * Shows a read-only list of award-winning dub works, each row a Map whose keys are listed above
 * onBindBaseViewHolder. Every value is read with null turned into an empty string, the avatar path
 * is appended to a fixed media host prefix, and the award and user name are shown as given. The
 * last line shows the like count when there is one and the score otherwise, and tapping the work
 * label opens the dub detail screen for that row's dubId.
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
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class CompetitionAwardWorkRcvAdapter extends RcvBaseAdapter<Map<String,Object>> {

    public CompetitionAwardWorkRcvAdapter(Context context) {
        super(context);
    }

    public CompetitionAwardWorkRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    /**
     * dubId:配音ID
     * praiseCount:点赞数量
     * userName:参赛选手姓名
     * headPicture:参赛选手头像
     * score:分数
     * prizeAwarded:奖名
     */
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);

        // A missing or null value becomes an empty string, so a row with absent keys shows blank
        // text instead of throwing.
        String awarded = map.get("prizeAwarded")==null?"":map.get("prizeAwarded").toString();
        String score = map.get("score")==null?"":map.get("score").toString();
        String headPicture = map.get("headPicture")==null?"":map.get("headPicture").toString();
        String userName = map.get("userName")==null?"":map.get("userName").toString();
        String dubId = map.get("dubId")==null?"":map.get("dubId").toString();
        String praiseCount = map.get("praiseCount")==null?"":map.get("praiseCount").toString();


        // headPicture is treated as a path on the media host, so an empty value loads the host
        // prefix alone.
        GlobalUtil.imageLoad(viewHolder.iv_head_pic,"https://media.dubbing.example"+headPicture);
        viewHolder.tv_number.setText(awarded);
        viewHolder.tv_user_name.setText(userName);
        // A non-empty like count takes precedence, for example "12" gives the like label with 12;
        // only when it is missing or empty is the score shown, and that score may itself be empty.
        if(!TextUtils.isEmpty(praiseCount)){
            viewHolder.tv_score.setText("作品获赞："+praiseCount);
        }else{
            viewHolder.tv_score.setText("评分："+score);
        }
        // dubId is captured at bind time, so the click opens the work that this holder showed at
        // its latest bind.
        viewHolder.tv_dub_work.setOnClickListener(v->getContext().startActivity(UserDubVideoDetailActivity.getJumpIntent(getContext(),dubId)));
    }


    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, since viewType is not checked.
        return new ViewHolder(parent, R.layout.item_competition_award_work);
    }

    public static  class ViewHolder extends BaseViewHolder {

        public  View rootView;


        public    TextView tv_number;
        public    SelectableRoundedImageView iv_head_pic;
        public    ImageView iv_level;
        public FrameLayout  fl_head;
        public    TextView tv_user_name;
        public    TextView tv_score;
        public    TextView tv_dub_work;





        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        /**
         * Looks up each view once when the holder is built; binding then only sets text, images
         * and the click listener.
         */
        @Override
        public void onInitializeView(View itemView) {
            rootView=itemView;


            tv_number = rootView.findViewById(R.id.tv_number);
            iv_head_pic = rootView.findViewById(R.id.iv_head_pic);
            iv_level = rootView.findViewById(R.id.iv_level);
            fl_head = rootView.findViewById(R.id.fl_head);
            tv_user_name = rootView.findViewById(R.id.tv_user_name);
            tv_score = rootView.findViewById(R.id.tv_score);
            tv_dub_work = rootView.findViewById(R.id.tv_dub_work);



        }
    }
}
