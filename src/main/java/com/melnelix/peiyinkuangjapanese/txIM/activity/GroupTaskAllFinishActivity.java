/*
 * Shows the finished-task entries passed in as a JSON string extra. onCreate parses the string
 * with Gson into a list of maps, then binds it to a ListView through TaskFinishAdapter in show-all
 * mode, with the count in the title. start packs the string into the launch intent.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.TaskFinishAdapter;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class GroupTaskAllFinishActivity extends BaseWhiteStatusActivity {
    private TextView titleView;
    private ListView listView;
    private List<Map<String, Object>> dataList;

    /**
     * An empty or missing extra shows a toast and finishes the screen. Otherwise the string is
     * parsed into dataList, which setData requires.
     */
    private void getJumpData() {
        String dataUser = getIntent().getStringExtra("dataList");
        if (TextUtils.isEmpty(dataUser)) {
            ToastUtil.showToast("加载异常!");
            finish();
        } else {
            // The TypeToken subclass keeps the generic List<Map<String, Object>> type, which a
            // plain class literal would lose to erasure.
            Type type = new TypeToken<List<Map<
                    String, Object>>>() {
            }.getType();
            dataList = new Gson().fromJson(dataUser, type);
        }
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.lv_task);
        titleView = (TextView) findViewById(R.id.titleTt);
    }

    private void setData() {
        // With five entries the title reads "全部已完成（5）".
        titleView.setText("全部已完成（" + dataList.size() + "）");
        TaskFinishAdapter adapter = new TaskFinishAdapter(this, dataList);
        adapter.setShowAll(true);
        listView.setAdapter(adapter);
    }

    /**
     * A null context is ignored. The "dataList" key must match the one read in getJumpData.
     */
    public static void start(Context context, String dataUser) {
        if (context == null) return;
        Intent intent = new Intent(context, GroupTaskAllFinishActivity.class);
        intent.putExtra("dataList", dataUser);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_task_all_finish);
        getJumpData();
        // A missing or empty extra has already finished the screen; there is no list to show.
        if (isFinishing()) return;
        initView();
        setData();
    }
}
