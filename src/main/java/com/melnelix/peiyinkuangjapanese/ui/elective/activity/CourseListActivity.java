/*
 * Shows a paged course list for a language id that is passed in the intent. onCreate builds the
 * views and sends the first request before it attaches the listeners. Each request posts page
 * current_page with PAGE_ROW rows, and the reply reaches the handler, which calls setData. setData
 * turns the reply into Course objects, and setAdapter either replaces the list (page 1) or appends
 * to it. current_page is shared state: load-more raises it before the request, refresh and reload
 * set it to 1, and each failure path lowers it again. Header animations are cached as JSON in the
 * external cache directory and downloaded only on a miss.
 */
package com.melnelix.peiyinkuangjapanese.ui.elective.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.elective.adapter.CourseListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.elective.model.Course;
import com.melnelix.peiyinkuangjapanese.ui.pay.activity.CourseVipDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.telriro.commonlib.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.view.LinearWithHeaderSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class CourseListActivity extends BaseWhiteStatusActivity {

  private PageLoadingView loadingView;
  private TwinklingRefreshLayout refreshLayout;
  private RecyclerView rcv;
  /**
   * One-based page number. Page 1 replaces the list, and any higher page is appended to it.
   */
  private int current_page = 1;
  private String languageId;
  private static final String LANGUAGE_ID = "languageId";
  private static final String TITLE = "title";
  private CourseListAdapter adapter;
  /**
   * Passed to HttpUtil as the message code, so a successful reply arrives in the COURSE_LIST case.
   */
  private static final int COURSE_LIST = 0x0001;
  /**
   * Messages by what: COURSE_LIST carries the response text in obj, 0 is a network error, and -1
   * ends the refresh and load-more indicators and hands arg1 to NetRequestFailManager with the
   * loading view.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case COURSE_LIST: {
          if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
          }
          setData(msg.obj.toString());
        }
        break;
        case 0:
          // Rolling back lets the next load-more ask for the same page again. For example,
          // load-more raises the page to 3, the request fails and the page drops to 2, so the next
          // load-more asks for page 3 again.
          if (current_page > 1) {
            current_page--;
          }
          if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
          }
          if (!isFinishing()) {
            ToastUtil.show(CourseListActivity.this, R.string.network_error);
          }
          break;
        case -1:
          if (current_page > 1) {
            current_page--;
          }
          if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
          }
          new NetRequestFailManager(loadingView, msg.arg1);
          break;
        default:
          break;
      }
    }
  };


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.course_list_layout);
    // setViews must run first so that refreshLayout and loadingView exist when getData sends the
    // request or handles its error.
    setViews();
    getData();
    setListener();
  }

  /**
   * Builds the intent that carries the two extras getData reads.
   */
  public static Intent getJumpIntent(Context context,String languageId,String title){
    Intent intent = new Intent(context,CourseListActivity.class);
    intent.putExtra(LANGUAGE_ID,languageId);
    intent.putExtra(TITLE,title);
    return intent;
  }

  private void getData() {
    Intent intent = getIntent();
    if (intent != null) {
      languageId = intent.getStringExtra(LANGUAGE_ID);
      String title = intent.getStringExtra(TITLE);
      if(!"".equals(title)){
        TextView titleTt = (TextView) findViewById(R.id.titleTt);
        titleTt.setText(title);
      }
    } else {
      ToastUtil.show(this,R.string.data_load_error);
      // languageId stays null after this, so the code below also shows the no-data toast and
      // removes the loading view.
      finish();
    }
    if(languageId!=null){
      try {
        courseListRun(languageId);
      } catch (Exception e) {
        e.printStackTrace();
        if (refreshLayout != null){
          refreshLayout.finishRefreshing();
          refreshLayout.finishLoadmore();
        }
      }
    }else {
      ToastUtil.show(this,"暂时没有数据");
      stopPageLoading();
    }
  }

  //外语学科课程列表(不登录也可以访问)
  private void courseListRun(String id) {
    // The token is added only when one is stored. Exceptions are caught here, so callers' catch
    // blocks are not reached by failures inside this method.
    try {
      JsonStore store = new JsonStore();
      store.putPojo("languageId", id);//语言的id
      store.putPojo("currentTime", GlobalUtil.getCurrentTime());//当前时间戳
      String userToken = SettingUtil.getUserToken();
      if (!TextUtils.isEmpty(userToken)) {
        store.putPojo("token", userToken);//用户登陆后的token
      }
      store.putPojo("terminal", 0);
      store.putPageValue("pageno", current_page);//当前第几页
      store.putPageValue("pagerows", PAGE_ROW);//单页记录数
      String jsonData = store.toJson();
      HttpUtil.sendPostEncode(jsonData, "https://api.service.example/api/app/course/getLanguageCourses", handler, COURSE_LIST, true, getTag());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  private void setData(String data) {
    JsonStore store = new JsonStore(data);
    // Any code other than code0000 removes the loading view and rolls the page back. code0003
    // opens the login popup anchored on the list, and any other code shows the server's note.
    if (JsonStore.code0000.equals(store.getRtCode())) {
      List outList = store.getOutList();
      // An empty first page shows the no-content view. An empty later page only rolls the page
      // back, leaving the load-more settings.
      if (outList != null && !outList.isEmpty()) {
        // This only acts on the first non-empty load. Later pages find loadingView already null.
        stopPageLoading();
        try {
          Type type = new TypeToken<LinkedList<Course>>() {
          }.getType();
          Gson gson = new Gson();
          // Serialising outList and parsing it again converts its generic entries into typed
          // Course objects.
          LinkedList<Course> mList = gson.fromJson(gson.toJson(outList), type);
          if (mList != null) {
            setAdapter(mList,store);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        // Once a page has loaded, loadingView is null, so a refresh that returns nothing leaves
        // the old list on screen.
        if (loadingView != null && current_page == 1) {
          loadingView.showNoContentView(true, -1, "课程马上上线~");
        }
        if (current_page > 1) {
          current_page--;
        }
      }
    } else if (JsonStore.code0003.equals(store.getRtCode())) {
      stopPageLoading();
      if (current_page > 1) {
        current_page--;
      }
      LoginPopupWindow popupWindow = new LoginPopupWindow(this);
      popupWindow.show(rcv);
    } else {
      stopPageLoading();
      if (current_page > 1) {
        current_page--;
      }
      ToastUtil.showLongToast(store.getRtNote());
    }
  }

  /**
   * Inflated once, on the first page-1 load whose reply has a courseId, and reused by later
   * refreshes.
   */
  private View headerView;
  private void setAdapter(LinkedList<Course> list,JsonStore store) {
    // The first page-1 load creates the adapter and sets up the RecyclerView once. A later page-1
    // load (refresh or reload) swaps the data and updates or removes the header.
    if (current_page == 1) {
      if (adapter == null) {
        adapter = new CourseListAdapter(this, list);
        String mCourseId = (String) store.getPojoConverted("courseId","");
        if(!TextUtils.isEmpty(mCourseId)) {
          String title = (String) store.getPojoConverted("title","");
          String mSubTitle = (String) store.getPojoConverted("subTitle","");
          String mCourseIcon = (String) store.getPojoConverted("courseIcon","");
          String mCourseBackground = (String) store.getPojoConverted("courseBackground","");
          headerView = LayoutInflater.from(this).inflate(R.layout.header_course_vip, null, false);
          headerView.setOnClickListener(view -> CourseVipDetailActivity.start(CourseListActivity.this,mCourseId,title));
          TextView tv_title = headerView.findViewById(R.id.tv_title);
          TextView tv_desc = headerView.findViewById(R.id.tv_desc);
          LottieAnimationView animation_view = headerView.findViewById(R.id.animation_view);
          LinearLayout ll_parent = headerView.findViewById(R.id.ll_parent);
          // Caps the title width at the screen width minus 106dp and sets the banner width to the
          // screen width minus 28dp.
          tv_title.setMaxWidth(ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 106));
          tv_title.setText(title);
          tv_desc.setText(mSubTitle);
          LayoutUtils.setLayoutWidth(ll_parent, ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 28));
          GlobalUtil.imageLoadWithViewGroup(ll_parent, "https://media.service.example" + mCourseBackground);
          adapter.setAnimation_view(animation_view);
          adapter.setHeader(headerView);
          showJsonAnimState(mCourseIcon,animation_view);
        }
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(new LinearLayoutManager(this));
        // Items are spaced 7dp apart, and whether a header exists is fixed here. A refresh never
        // adds a header that was missing on first load, because it only updates an existing one or
        // removes it.
        rcv.addItemDecoration(new LinearWithHeaderSpacingItemDecoration(DensityUtil.dip2px(CourseListActivity.this,7),true,headerView!=null));
        rcv.setAdapter(adapter);
      } else {
        adapter.setmData(list);
        String mCourseId = (String) store.getPojoConverted("courseId","");
        // The update needs both an existing header and a non-empty courseId. Otherwise
        // removeHeader is called, even when no header was ever added.
        if (headerView != null && !TextUtils.isEmpty(mCourseId)) {
          String title = (String) store.getPojoConverted("title","");
          String mSubTitle = (String) store.getPojoConverted("subTitle","");
          String mCourseIcon = (String) store.getPojoConverted("courseIcon","");
          String mCourseBackground = (String) store.getPojoConverted("courseBackground","");
          TextView tv_title = headerView.findViewById(R.id.tv_title);
          TextView tv_desc = headerView.findViewById(R.id.tv_desc);
          LottieAnimationView animation_view = headerView.findViewById(R.id.animation_view);
          LinearLayout ll_parent = headerView.findViewById(R.id.ll_parent);
          tv_title.setText(title);
          tv_desc.setText(mSubTitle);
          GlobalUtil.imageLoadWithViewGroup(ll_parent, "https://media.service.example" + mCourseBackground);
          showJsonAnimState(mCourseIcon,animation_view);
        } else {
          adapter.removeHeader();
        }
      }
    } else {
      if (adapter != null) adapter.addAll(list);
    }
    rcv.setVisibility(View.VISIBLE);
    // A full page keeps load-more on and hides the bottom view. For example, 15 rows keep it
    // enabled, while 9 rows switch it off and show the bottom view.
    refreshLayout.setEnableLoadmore(list.size() >= PAGE_ROW);
    refreshLayout.setAutoLoadMore(list.size() >= PAGE_ROW);
    if (adapter != null) adapter.showBottomView(list.size() < PAGE_ROW);
  }

  /**
   * Rows asked for per page. A reply shorter than this is treated as the last page.
   */
  private static final int PAGE_ROW = 15;

  private void setViews() {
    loadingView = new PageLoadingView(this);
    loadingView.startLoading();
    FrameLayout fl_parent = findViewById(R.id.fl_parent);
    fl_parent.addView(loadingView);
    rcv = findViewById(R.id.coursePullToRefresh);
    refreshLayout = findViewById(R.id.refreshLayout);
    refreshLayout.setFloatRefresh(true);
    setRefreshLayout(refreshLayout);
  }

  private void setListener() {
    refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
      @Override
      public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        try {
          // Page advances before the request. setData then appends because current_page is above
          // 1, and a failed request moves it back.
          current_page++;
          courseListRun(languageId);
        } catch (Exception e) {
          e.printStackTrace();
          refreshLayout.onFinishLoadMore();
        }
      }

      @Override
      public void onRefresh(TwinklingRefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        try {
          // Resetting to 1 makes setData replace the list instead of appending to it.
          current_page = 1;
          courseListRun(languageId);
        } catch (Exception e) {
          e.printStackTrace();
          refreshLayout.finishRefreshing();
        }
      }
    });
    if (loadingView != null) {
      // Reloading from the loading view's error state always starts again from page 1.
      loadingView.setOnReLoadClickListener(() -> {
        current_page = 1;
        courseListRun(languageId);
      });
    }
  }

  /**
   * Removes loadingView and clears it. After this, empty first pages show no placeholder and
   * NetRequestFailManager receives null.
   */
  private void stopPageLoading() {
    if (loadingView != null) {
      loadingView.stopLoading();
      loadingView.setVisibility(View.GONE);
      ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
      loadingView.stopLoading();
      loadingView = null;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (handler != null) {
      // Drops queued messages so that no handler case runs against the destroyed screen.
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
    adapter = null;
  }

  /**
   * Parses the animation file through Lottie under a key made from the MD5 of the file's path. Old
   * animator listeners are removed first. When parsing gives a composition, the view restarts from
   * progress 0 and becomes visible.
   */
  private void LoadJsonAnimData(File file,LottieAnimationView animation_view){
    try {
      animation_view.removeAllAnimatorListeners();
      LottieCompositionFactory.fromJsonInputStream(new FileInputStream(file), MD5Util.MD5(file.getAbsolutePath())).addListener(composition -> {
        if(composition != null){
          animation_view.cancelAnimation();
          animation_view.setComposition(composition);
          animation_view.setVisibility(View.VISIBLE);
          animation_view.setProgress(0);
          animation_view.playAnimation();
        }
      });
    } catch (FileNotFoundException e) {
      // A missing file is only logged, and the view keeps whatever it showed before.
      e.printStackTrace();
    }
  }

  /**
   * The cache file is named with the MD5 of the icon path plus ".json". If it exists it is loaded
   * at once; otherwise it is downloaded to that path and then loaded. An empty icon path leaves
   * the view unchanged.
   */
  private void showJsonAnimState(String mCourseIcon,LottieAnimationView animation_view) {
    if(!TextUtils.isEmpty(mCourseIcon)) {
      File mCacheDirFile =  getExternalCacheDir();
      File file = new File(mCacheDirFile, MD5Util.MD5(mCourseIcon) + ".json");
      if(file.exists()){
        LoadJsonAnimData(file,animation_view);
      }else {
        getJsonDataResource(mCourseIcon, file.getAbsolutePath(),animation_view);
      }
    }
  }

  /**
   * 从远端下载JsonData数据
   */
  private void getJsonDataResource(String source, String filePath,LottieAnimationView animation_view) {
    // Only onResponse is overridden, so the view is updated only after a successful download.
    HttpUtil.downLoadFile("https://media.service.example" + source, filePath, new MyFileCallBack() {
      @Override
      public void onResponse(final File file, int id) {
        LoadJsonAnimData(file,animation_view);
      }
    },getTag());
  }
}
