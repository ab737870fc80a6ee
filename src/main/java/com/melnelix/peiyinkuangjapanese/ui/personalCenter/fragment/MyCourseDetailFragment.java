/*
 * Shows one course's detail page, built from a JSON reply passed in as an argument: a header with
 * course facts and a list of the course's videos with their download state. After the activity is
 * created, setData parses the reply with Gson into the course info and the video list. It then
 * merges in stored download rows from the DAO and finished .mp4 files in the course folder, builds
 * the adapter with the header, and registers with EventBus. Download events then replace the
 * matching video row, matched by name. The like button posts a request, and on success the handler
 * raises the count and plays a Lottie animation.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment;

import android.animation.Animator;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.CourseDownLoadEvent;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.MyCourseDetailVideoListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.MyCourseInfo;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.Video;
import com.melnelix.peiyinkuangjapanese.utils.BitmapUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ThreadManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.util.ArrayList;

import app.store.JsonStore;

import storage.DownloadInfoDao;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCourseDetailFragment extends BaseFragment implements View.OnClickListener
{

	private static final String COURSE_ID = "courseId";
	/**
	 * The raw reply string passed in by the caller; this fragment makes no request of its own to
	 * load it.
	 */
	private static final String RESULT_DATA = "resultData";
	private String courseId;
	private String resultData;
	private RecyclerView rcv;
	private MyCourseDetailVideoListAdapter adapter;
	private Context mContext;
	private TextView tv_course_name;
	private TextView tv_teacher;
	private TextView tv_course_desc;
	private TextView tv_course_time;
	private TextView tv_follow_count;
	private ImageView iv_like;
	private LottieAnimationView animation_view;
	private ArrayList<Video> videoList;
	/**
	 * The course name. It is used as the DAO directory key, as the download folder name, and as an
	 * adapter argument.
	 */
	private String dirName;
	private View headerView;
	private DownloadInfoDao dao;
	/**
	 * Taken from the course info and then raised locally on each successful like; it is never
	 * reloaded from the server.
	 */
	private int likeCount;
	private LinearLayout ll_add_like;
	private static final int ADD_FAVOUR = 1;
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 0: network error, ADD_FAVOUR: like request answered
			switch (msg.what)
			{
				case 0:
					ToastUtil.showToast(R.string.network_error);
					break;
				case ADD_FAVOUR:
					JsonStore store = new JsonStore(msg.obj.toString());
					String code = store.getRtCode();
					// Only the code "0000" counts as a like; any other code leaves the header
					// unchanged.
					if ("0000".equals(code))
					{
						likeCount++;
						tv_follow_count.setText(String.valueOf(likeCount));
						tv_follow_count.setTextColor(getResources().getColor(R.color.mainPink));
						iv_like.setImageResource(R.mipmap.icon_praise_true);
						showPraiseAnim();
					}
					break;
			}
		}
	};

	public static MyCourseDetailFragment newInstance(String courseId, String resultData)
	{
		Bundle args = new Bundle();
		args.putString(COURSE_ID, courseId);
		args.putString(RESULT_DATA, resultData);
		MyCourseDetailFragment fragment = new MyCourseDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_my_course_detail, container, false);
		initView(rootView);
		setListener();
		return rootView;
	}

	/**
	 * Merges local download state into the server list in two passes. First, DAO rows with the
	 * same id supply state, progress and total. Then any video whose name plus ".mp4" exists in
	 * the course folder is set to FINISH, overriding the DAO state. For example, a video "Lesson1"
	 * stored as DOWNLOADING with Lesson1.mp4 present ends up as FINISH.
	 */
	private void initVideoList()
	{
		ArrayList<Video> downLoadInfoList = null;
		try
		{
			downLoadInfoList = dao.queryByDir(dirName);
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			// On a query failure both passes are skipped, so the videos keep the values from the
			// server.
			return;
		}
		if (null != downLoadInfoList)
		{
			for (int i = 0; i < videoList.size(); i++)
			{
				for (int j = 0; j < downLoadInfoList.size(); j++)
				{
					if (videoList.get(i).getId().equals(downLoadInfoList.get(j).getId()))
					{
						videoList.get(i).setState(downLoadInfoList.get(j).getState());
						videoList.get(i).setProgress(downLoadInfoList.get(j).getProgress());
						videoList.get(i).setTotal(downLoadInfoList.get(j).getTotal());
						videoList.get(i).setCourse(dirName);
					}
				}
			}

		}

		// Path is the download root plus the course name; no separator is added here.
		File file = new File(GlobalUtil.MY_DOWNLOAD_PATH + dirName);

		if (file.exists() && file.isDirectory())
		{
			File[] files = file.listFiles();
			// An empty or unreadable folder leaves the states that came from the DAO.
			if (files == null || files.length == 0)
				return;
			for (int i = 0; i < videoList.size(); i++)
			{
				for (int j = 0; j < files.length; j++)
				{
					if (files[j].getName().equals(videoList.get(i).getVideoName() + ".mp4"))
					{
						videoList.get(i).setState("FINISH");
					}
				}
			}
		}
	}

	@Override
	public void onAttach(@NonNull Context context)
	{
		super.onAttach(context);
		// The context is kept for the adapter, the layout manager, the login popup and the
		// animation load.
		this.mContext = context;
	}

	private void initView(View view)
	{
		rcv = view.findViewById(R.id.rcv);
		// The header is inflated without a parent, so its width is set explicitly to the full
		// screen. It is shown only as the adapter's header row.
		headerView = LayoutInflater.from(getContext()).inflate
				(R.layout.layout_include_course_introduce, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		headerView.setLayoutParams(layoutParams);
		tv_course_name = headerView.findViewById(R.id.tv_course_name);
		tv_teacher = headerView.findViewById(R.id.tv_teacher);
		tv_course_desc = headerView.findViewById(R.id.tv_course_desc);
		tv_follow_count = headerView.findViewById(R.id.tv_follow_count);
		animation_view = headerView.findViewById(R.id.animation_view);
		iv_like = headerView.findViewById(R.id.iv_like);
		ll_add_like = headerView.findViewById(R.id.ll_add_like);
		tv_course_time = headerView.findViewById(R.id.tv_course_time);
		((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);

	}


	/**
	 * Fetches the bitmap over the network, so setData calls this only from downloadPool.
	 */
	private void savePictureinSDCard(String imgPath, String fileName)
	{
		Bitmap bitmap = BitmapUtil.getHttpBitmap(imgPath);
		BitmapUtil.savePicture(bitmap, fileName);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The DAO must exist before setData, because initVideoList queries it.
		dao = DownloadInfoDao.getInstance(MyApplication.getAppContext());
		setData();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			courseId = getArguments().getString(COURSE_ID);
			resultData = getArguments().getString(RESULT_DATA);
		}
	}

	/**
	 * The handler processes ADD_FAVOUR replies and shows the network-error toast for what 0.
	 */
	private void sendLike()
	{
		try
		{
			JsonStore jsonStore = new JsonStore();
			jsonStore.putPojo("courseId", courseId);
			jsonStore.putPojo("token", SettingUtil.getUserToken());
			jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
			HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/course/addFavour",
					handler, ADD_FAVOUR, getCurrTag());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setData()
	{
		// Without reply data, only a toast is shown and no list is built.
		if (TextUtils.isEmpty(resultData))
		{
			ToastUtil.showToast("数据加载失败!");
			return;
		}
		JsonStore jsonStore = new JsonStore(resultData);
		if ("0000".equals(jsonStore.getRtCode()))
		{
			Gson gson = new Gson();
			try
			{
				// Gson round trip: the generic out pojo and out list are turned back into JSON and
				// then parsed into the typed classes.
				MyCourseInfo finalMyCourseInfo = gson.fromJson(gson.toJson(
						jsonStore.getOutPojo()), MyCourseInfo.class);
				videoList = gson.fromJson(gson.toJson(jsonStore.getOutList()),
						new TypeToken<ArrayList<Video>>()
						{
						}.getType());
				dirName = finalMyCourseInfo.getCourseName();
				tv_course_name.setText(finalMyCourseInfo.getCourseName());
				tv_teacher.setText("主讲老师：" + finalMyCourseInfo.getLecturer());
				tv_course_time.setText("课时：" + finalMyCourseInfo.getClassHours());
				// Read from the reply with an empty default; an empty description hides its
				// TextView.
				String desc = jsonStore.getPojoTyped("courseDescRiption", "");
				if (TextUtils.isEmpty(desc))
				{
					tv_course_desc.setVisibility(View.GONE);
				} else
				{
					tv_course_desc.setText(desc);
				}
				likeCount = finalMyCourseInfo.getFavour();
				tv_follow_count.setText(String.valueOf(likeCount));
				ll_add_like.setVisibility(View.VISIBLE);
				if (GlobalUtil.getPermission(getContext()))
				{
					return;
				}
				// Saves the cover picture on the background pool under the picture path, as the
				// course name plus ".jpg".
				ThreadManager.downloadPool.execute(new Runnable()
				{
					@Override
					public void run()
					{
						savePictureinSDCard("https://media.language.example/Image/course/middle/" +
								finalMyCourseInfo.getPicture(), GlobalUtil.MY_PICTURE_PATH
								+ finalMyCourseInfo.getCourseName() + ".jpg");
					}
				});
				// With no videos an empty list is used, so the header, which is only shown through
				// the adapter, still appears.
				if (videoList == null)
					videoList = new ArrayList<>();
				// videoList must be non-null here, because initVideoList loops over it.
				initVideoList();
				adapter = new MyCourseDetailVideoListAdapter(mContext, videoList, dirName);
				adapter.setHeader(headerView);
				rcv.setHasFixedSize(true);
				rcv.setLayoutManager(new LinearLayoutManager(mContext));
				rcv.addItemDecoration(new LinearItemDecoration(
						DensityUtil.dip2px(mContext, 8.0f)).drawLastRowAfter(true));
				rcv.setAdapter(adapter);
				// The guard avoids a second register call, which EventBus rejects with an
				// exception, if setData runs again.
				if (!EventBus.getDefault().isRegistered(this))
				{
					EventBus.getDefault().register(this);
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}

		} else
		{
			ToastUtil.showToast("数据加载失败!");
		}


	}

	private void setListener()
	{
		ll_add_like.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ll_add_like:
				// A missing token opens the login popup instead of sending the like.
				if (TextUtils.isEmpty(SettingUtil.getUserToken()))
				{
					new LoginPopupWindow(mContext).show(v);
				} else
				{
					sendLike();
				}
				break;

		}
	}

	/**
	 * Clears old listeners and cancels any running play, so repeated likes do not stack listeners.
	 * praise.json is loaded synchronously each time, and a null result skips the animation.
	 */
	private void showPraiseAnim()
	{
		animation_view.removeAllAnimatorListeners();
		animation_view.cancelAnimation();
		LottieComposition result = LottieCompositionFactory.fromAssetSync
				(mContext, "praise.json").getValue();
		if (result != null)
		{
			animation_view.setComposition(result);
			animation_view.addAnimatorListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{
					// The static icon is hidden while the animation plays. Both end and cancel
					// hide the animation view and show the icon again.
					tv_follow_count.setTextColor(getResources().getColor(R.color.mainPink));
					iv_like.setImageResource(R.mipmap.icon_praise_true);
					iv_like.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					animation_view.setVisibility(View.GONE);
					iv_like.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animation)
				{
					animation_view.setVisibility(View.GONE);
					iv_like.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{

				}
			});
			animation_view.setVisibility(View.VISIBLE);
			// Rewinds to the start, so each like replays the full animation.
			animation_view.setProgress(0f);
			animation_view.playAnimation();

		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCourseDownLoadEvent(CourseDownLoadEvent event)
	{
		String action = event.getAction();
		Video video = event.getVideo();
		if (null != videoList)
		{
			if ("DOWNLOADING".equals(action))
			{
				for (int i = 0; i < videoList.size(); i++)
				{
					if (video.getVideoName().equals(videoList.get(i).getVideoName()))
					{
						videoList.set(i, video);
						adapter.replaceData(video, i);
						break;
					}
				}

			} else if ("FINISH".equals(action))
			{
				for (int i = 0; i < videoList.size(); i++)
				{
					if (video.getVideoName().equals(videoList.get(i).getVideoName()))
					{
						video.setState("FINISH");
						videoList.set(i, video);
						adapter.replaceData(video, i);
						break;
					}
				}
			} else if ("INIT".equals(action))
			{
				for (int i = 0; i < videoList.size(); i++)
				{
					if (video.getVideoName().equals(videoList.get(i).getVideoName()))
					{
						video.setState("INIT");
						videoList.set(i, video);
						adapter.replaceData(video, i);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration made in setData.
		EventBus.getDefault().unregister(this);

	}
}
