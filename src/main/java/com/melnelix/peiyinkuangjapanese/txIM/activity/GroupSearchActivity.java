/*
 * Runs a paged search for chat groups by name and shows the results in a list with pull-to-refresh
 * and load-more. Pressing Enter in the search box, pulling to refresh and scrolling to load more
 * all call sendRequest with the query and a page number. The request is tagged 1 for a first page
 * or 2 for a later page. The shared messageHandler then passes the reply to showGroupList, which
 * either replaces or appends the adapter's data. The currentPage field is shared by these paths:
 * load-more advances it, a new search or refresh resets it to 1, and a failed request steps it
 * back.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupDiscoverAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class GroupSearchActivity extends BaseWhiteStatusActivity implements View.OnClickListener
{
	private EditText searchEditText;
	private ImageView clearTextIcon;
	private TextView cancelText;
	private TwinklingRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private GroupDiscoverAdapter groupAdapter;
	/**
	 * Number of the most recently requested page, starting at 1.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_search);
		setView();
		setListener();
	}

	private void setView()
	{
		searchEditText=findViewById(R.id.et_search);
		clearTextIcon=findViewById(R.id.iv_clear_text);
		cancelText=findViewById(R.id.tv_cannel);
		refreshLayout=findViewById(R.id.refreshLayout);
		refreshLayout.setFloatRefresh(true);
		// Pulling to refresh stays off until the first search, because sendRequest turns it on.
		refreshLayout.setEnableRefresh(false);
		recyclerView=findViewById(R.id.swipe_target);
	}

	private void setListener()
	{
		clearTextIcon.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter()
		{
			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout)
			{
				super.onLoadMore(refreshLayout);
				// The page is advanced before the request is sent, so the failure branch of
				// messageHandler has to step it back.
				currentPage=currentPage+1;
				sendRequest(currentPage,searchEditText.getText().toString().trim());
			}

			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout)
			{
				super.onRefresh(refreshLayout);
				currentPage=1;
				sendRequest(currentPage,searchEditText.getText().toString().trim());
			}
		});
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEditText.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Matching only ACTION_DOWN means a single Enter press starts one search rather
				// than two. Returning true consumes the key.
				if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_DOWN == event.getAction())
				{
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager.isActive())
					{
						inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					currentPage=1;
					String searchName=searchEditText.getText().toString().trim();
					// An empty query shows a toast and sends nothing, but currentPage has already
					// been reset to 1.
					if(searchName.length()==0)
					{
						ToastUtil.show(GroupSearchActivity.this, "请输入群名");
						return true;
					}
					sendRequest(currentPage,searchName);
					return true;
				}
				return false;
			}
		});
	}

	public static Intent getJumpIntent(Context context)
	{
		return new Intent(context, GroupSearchActivity.class);
	}

	/**
	 * The parameter hides the field of the same name, so this method only sends the page it is
	 * given and never changes the stored page.
	 */
	private void sendRequest(int currentPage, String searchName)
	{
		//开始获取数据
		refreshLayout.setEnableRefresh(true);
		refreshLayout.setEnableLoadmore(true);
		try
		{
			JsonStore jsonStore = new JsonStore();
			jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
			jsonStore.putPojo("groupName", searchName);
			jsonStore.putPageValue("pageno",currentPage);
			// The page size of 14 is the threshold that showGroupList uses to decide whether more
			// pages may exist.
			jsonStore.putPageValue("pagerows",14);
			// The message code tells the handler how to treat the reply: 1 replaces the list and 2
			// appends to it.
			if(currentPage==1)
			{
				HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/group/squareGroupList",
						messageHandler, 1, getTag());
			}
			else
			{
				HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/group/squareGroupList",
						messageHandler, 2, getTag());
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A Handler created with no arguments uses the looper of the thread that creates it, so the
	 * list is updated on that thread.
	 */
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// On failure a later page is rolled back, for example from 3 to 2, so that the
				// next load-more asks for page 3 again. Both refresh and load-more animations are
				// stopped because either kind of request might have failed.
				case 0:
					//请求网络失败
					if (currentPage > 1)
					{
						currentPage = currentPage - 1;
					}
					if (refreshLayout != null)
					{
						refreshLayout.finishRefreshing();
						refreshLayout.finishLoadmore();
					}
					ToastUtil.show(GroupSearchActivity.this, R.string.network_error);
					break;
				case 1:
					//初次加载广场群组数据
					LogUtil.i( "SQUARE_GROUP_LIST=" + msg.obj.toString());
					if (refreshLayout != null)
					{
						refreshLayout.finishRefreshing();
					}
					showGroupList(msg.obj.toString(),false);
					break;
				case 2:
					//加载下一页群组数据
					LogUtil.i( "NEXT_PAGE=" + msg.obj.toString());
					if (refreshLayout != null)
					{
						refreshLayout.finishLoadmore();
					}
					showGroupList(msg.obj.toString(),true);
					break;
			}
		}
	};

	/**
	 * Checks the reply's result code, then sets or extends the adapter's data and updates the
	 * load-more switches.
	 */
	private void showGroupList(String json, boolean isLoadMore)
	{
		JsonStore jsonStore = new JsonStore(json);
		if (JsonStore.code0000.equals(jsonStore.getRtCode()))
		{
			List list=jsonStore.getOutList();
			if(!isLoadMore)
			{
				//对于首加载，如果数量为空，给出不存在的提示
				if(list==null||list.size()==0)
				{
					ToastUtil.show(this,"没搜索到有相应群组~");
					refreshLayout.setEnableRefresh(false);
				}
				// The adapter and layout manager are set up only on the first successful search.
				// Later first-page results replace the adapter's data.
				if(groupAdapter==null)
				{
					groupAdapter=new GroupDiscoverAdapter(GroupSearchActivity.this,list);
					recyclerView.setHasFixedSize(true);
					recyclerView.setLayoutManager(new LinearLayoutManager(GroupSearchActivity.this));
					recyclerView.setAdapter(groupAdapter);
				}
				else
				{
					groupAdapter.setmData(list);
				}
			}
			else
			{
				//对于加载更多，如果数量为空，给出没有更多的提示
				if(list==null||list.size()==0)
				{
					ToastUtil.show(GroupSearchActivity.this, R.string.no_data);
					refreshLayout.setEnableLoadmore(false);
				}
				else if(groupAdapter!=null)
				{
					groupAdapter.addAll(list);
				}
			}
			// A null list returns here, so the load-more switches keep whatever values they
			// already had.
			if(list==null)
			{
				return;
			}
			//这里非常关键，是加载更多的触发条件
			refreshLayout.setEnableLoadmore(list.size()>=14);
			refreshLayout.setAutoLoadMore(list.size()>=14);
		}
		else
		{
			ToastUtil.show(this, R.string.data_load_error);
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.iv_clear_text:
				searchEditText.setText("");
				break;
			case R.id.tv_cannel:
				// The cancel button leaves the screen the same way the back key does.
				super.onBackPressed();
				break;
		}
	}
}
