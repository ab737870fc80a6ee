/*
 * Shows one user's published music as a paged list inside a pager tab, loading pages from the
 * server on demand. The user id comes from the fragment arguments in onCreate. The first time the
 * tab becomes visible, a PageLoadingView is placed in fl_parent and page 1 is requested. Replies
 * come back through the handler, which passes successful bodies to setUserDubListData to append
 * rows, decide whether more pages exist, or show the empty state. Scrolling to the last row raises
 * musicPage and requests the next page, and the isMoreDub and isLoadMore flags gate this.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.OtherPeopleHomePageRVAdapter;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

public class OtherUserMusicListFragment extends ViewPagerFragment implements View.OnClickListener {

    private LinearLayout vs_no_content;
    private TextView tv_no_data_click;
    /**
     * Request code passed to HttpUtil and matched in the handler, which reads msg.obj as the reply
     * text for this request.
     */
    private final static int SELECT_PAGE_MUSIC_LIST = 2;
    /**
     * Rows asked for per page; a reply with fewer rows than this is treated as the last page.
     */
    private final static int PAGE_ROWS = 15;
    private RecyclerView rcv;
    private OtherPeopleHomePageRVAdapter adapter;
    /**
     * Created with no Looper argument, so it is bound to the creating thread's Looper; msg.what
     * selects the path: -1 and 0 are the failure paths, SELECT_PAGE_MUSIC_LIST carries the reply.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 通信失败
                case -1: {
                    // Case -1 clears isLoadMore so a later scroll can retry, and hands loadingView
                    // with the code in arg1 to NetRequestFailManager; musicPage keeps its value.
                    isLoadMore = false;
                    new NetRequestFailManager(loadingView, msg.arg1);
                }
                break;
                // 通信失败
                case 0: {
                    ToastUtil.show("分页加载失败，请重试~");
                    // Undo the increment made by the scroll listener so the same page is asked for
                    // again, never going below page 1; isMoreDub is set true so the next scroll to
                    // the bottom retries.
                    if(musicPage > 1) musicPage--;
                    isMoreDub = true;
                    isLoadMore = false;
                }
                break;
                case SELECT_PAGE_MUSIC_LIST:
                    setUserDubListData(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
    private Context context;
    /**
     * Starts false and becomes true only after a reply holds a full page, so no scroll-triggered
     * load happens before page 1 arrives.
     */
    private boolean isMoreDub;
    /**
     * Set while a next-page request is pending so repeated scroll events do not send duplicates;
     * cleared by every reply and by cases -1 and 0.
     */
    private boolean isLoadMore;
    private List<Map<String, Object>> dubList;
    /**
     * 1-based page number sent as pageno; advanced by the scroll listener and lowered again when a
     * later page fails.
     */
    private int musicPage = 1;
    private TextView tv_content;
    private PageLoadingView loadingView;
    private String userId="37194";
    private boolean isFirst=true;




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the default id with the caller's argument; getArguments() must be set, and an
        // empty id makes onCreateView return no view.
        userId = getArguments().getString("userId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(TextUtils.isEmpty(userId)){
            return null;
        }
        // rootView is kept across view recreation, so views, the click and scroll listeners and
        // the adapter are set up only once and the scroll listener is never added twice.
        if(rootView == null){
            LogUtil.e("新创建视图");
            rootView = inflater.inflate(R.layout.fragment_other_user_dub_list, container, false);
            initView(rootView);
            setListener();
            setAdapter();
        }
        return rootView;
    }

    private void initView(View rootView) {
        rcv = rootView.findViewById(R.id.rcv);
        vs_no_content = rootView.findViewById(R.id.ll_do_data);
        tv_no_data_click = rootView.findViewById(R.id.tv_no_data_click);
        tv_content = rootView.findViewById(R.id.tv_content);
    }

    private void sendSearchUserMusicList() {
        try {
            JsonStore store = new JsonStore();
            store.putPojo("auditStatus", 0);
            // 用户id
            store.putPojo("userId", userId);
            // The token is sent only when the stored user has a non-empty one.
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserToken())) {
                store.putPojo("token", SettingUtil.getUserInfo(context).getUserToken());
            }
            store.putPageValue("pageno", musicPage);
            store.putPageValue("pagerows", PAGE_ROWS);
            // Page 1 goes through the overload that takes an extra false argument; later pages use
            // the shorter overload.
            if (musicPage == 1) {
                HttpUtil.sendPostEncode(store.toJson(), "https://api.dubapp.example/api/app/music/selectpageMusicList",
                        handler, SELECT_PAGE_MUSIC_LIST, false,getCurrTag());
            } else {
                HttpUtil.sendPostEncode(store.toJson(), "https://api.dubapp.example/api/app/music/selectpageMusicList",
                        handler, SELECT_PAGE_MUSIC_LIST, getCurrTag());
            }
        } catch (Exception e) {
            // The exception is printed and swallowed, so musicPage and isLoadMore stay as the
            // caller left them.
            e.printStackTrace();
        }
    }


    @SuppressLint("WrongConstant")
    private void setAdapter(){
        // dubList doubles as the set-up-once guard, and the same list instance is handed to the
        // adapter.
        if(dubList==null){
            dubList = new ArrayList<>();
            //取消动画闪烁
            ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
            rcv.setHasFixedSize(true);
            adapter = new OtherPeopleHomePageRVAdapter(context,dubList);
            adapter.setItemType(3);
            rcv.setLayoutManager(new LinearLayoutManager(context));
            rcv.setAdapter(adapter);
        }
    }

    private void setListener(){
        tv_no_data_click.setOnClickListener(this);
        rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 还有更多数据且不在加载中时，滑到底部加载下一页
                if (isMoreDub && !isLoadMore) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalItemCount = recyclerView.getAdapter().getItemCount();
                    int lastVisibUserId = manager.findLastVisibleItemPosition();
                    int visibleItemCount = recyclerView.getChildCount();
                    // Fires when the last adapter position is visible: with 15 rows loaded and
                    // position 14 visible, musicPage goes from 1 to 2 and page 2 is requested.
                    // isLoadMore is set first so further scroll-state changes wait for the reply.
                    if ((lastVisibUserId == totalItemCount - 1) && (visibleItemCount > 0)) {
                        isLoadMore = true;
                        musicPage++;
                        sendSearchUserMusicList();
                    }
                }
            }
        });
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Returns while detached without clearing isFirst, so the first load runs on a later
        // visible change.
        if(getContext() == null){
            return;
        }
        if(isFirst && isVisible){//可见 && 第一次
            if(rootView != null){
                //每次进来记得重新创建
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                // Reload resends with the current musicPage, which is 1 on the first load.
                loadingView.setOnReLoadClickListener(() -> {
                    sendSearchUserMusicList();
                });
                ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
            }
            sendSearchUserMusicList();
            // Cleared so later tab switches do not reload; further pages come only from scrolling.
            isFirst = false;
        }
    }

    @SuppressLint("WrongConstant")
    private void setUserDubListData(String string) {
        isLoadMore = false ;
        JsonStore store = new JsonStore(string);
        // Only the "0000" return code is treated as data; any other code marks the loading view as
        // failed and rolls musicPage back.
        if ("0000".equals(store.getRtCode())) {
            //1、加数据
            List<Map<String, Object>> userDubList = (store.getOutList() == null) ? (new ArrayList<>()) : (store.getOutList());
            // Removes and discards the loading view before rows are shown, so later failures find
            // loadingView null and skip setNetLoadError.
            stopPageLoading();
            if (!userDubList.isEmpty()) {
                adapter.addData(userDubList);
                // Hides the fl_parent container that held the loading view once rows exist.
                rootView.findViewById(R.id.fl_parent).setVisibility(View.GONE);
            } else if (musicPage == 1) {   //当前数据为第一页并且userlist集合为空
                tv_no_data_click.setVisibility(View.VISIBLE);
                tv_content.setText("TA还没来得及发布音乐呢~");
                vs_no_content.setVisibility(View.VISIBLE);
            }
            //2、是否还有更多数据
            if (userDubList.size() >= PAGE_ROWS) {
                isMoreDub = true;
            } else {
                // Fewer than 15 rows ends paging: page 2 returning 7 rows sets isMoreDub false and
                // shows the all-loaded toast, while exactly 15 rows keeps paging open even if the
                // next page comes back empty.
                isMoreDub = false ;
                if (musicPage > 1) {
                    ToastUtil.show("全部音乐已加载完毕!");
                }
            }
        } else { //失败
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
            if(musicPage > 1) musicPage--;
        }
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        // Removing from fl_parent needs rootView; setting loadingView to null afterwards makes
        // repeated calls, such as the one in onDestroy, do nothing.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        // adapter stays null only when no view was built, as when userId was empty.
        if (adapter != null) {
            adapter.resetAndRelease();
        }
    }

    @Override
    public void onDestroy() {
        stopPageLoading();
        super.onDestroy();
        if(adapter != null){
            adapter.resetAndRelease();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_no_data_click:
                startActivity(MusicMainActivity.getJumpIntent(context));
                break;
            default:
                break;
        }
    }
}
