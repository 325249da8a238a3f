/*
 * Lists the user's test records page by page, and opens the exam picture of a tapped record in
 * LookPhotoActivity. getList requests the current pageNo (10 per page) through
 * NetParams.myHomeClass. The shared listener parses each reply into TestPracticeBean items, builds
 * a new adapter for page 1 or shows the empty view, and appends later pages. The pull gestures
 * move pageNo before each request, and onError undoes a failed pull-up.
 */
package com.ralnevel.craftsman.modules.Home.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.Home.adapter.MyTestListAdapter;
import com.ralnevel.craftsman.modules.MyRefreshLayout.PullRefreshUtil;
import com.ralnevel.craftsman.modules.MyRefreshLayout.PullRefreshView;
import com.ralnevel.craftsman.modules.bean.Home.TestPracticeBean;
import com.ralnevel.tools.BaseActivity;
import com.ralnevel.tools.bean.UserBean;
import com.ralnevel.tools.net.netparam.NetParams;
import com.ralnevel.tools.net.request.interfa.BaseRequestListener;
import com.ralnevel.tools.net.request.interfa.JsonRequestListener;
import com.ralnevel.tools.widgets.ActionBarManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyTestActivity extends BaseActivity {
    private MyTestListAdapter adapter;

    private UserBean userBean;
    private Gson gson;

    private ListView xListView;
    private LinearLayout ll_not_data;
    private PullRefreshView pv_refresh;
    private int pageSize = 10;
    /**
     * 1-based; the listener compares it with 1 to choose between rebuilding and appending.
     */
    private int pageNo = 1;

    /**
     * After every success it holds only the page just parsed, so it does not match list positions
     * once more pages are appended.
     */
    private List<TestPracticeBean> newsList = new ArrayList<>();
    /**
     * Decides whether onStart shows the dialog; set true by either pull and never set back.
     */
    private boolean isRefresh;

    /**
     * Handles every request; its decisions read pageNo as it stands when each reply arrives.
     */
    private BaseRequestListener listener = new JsonRequestListener() {
        @Override
        public void onStart(int requestNo) {
            if (!isRefresh) {
                showDialog();
            }
        }

        @Override
        public void onError(int requestNo, int status, String message) {
            disMissDialog();
            // A failed pull-up asks for the same page again on the next pull.
            if (pageNo > 1) {
                // Stops at 1, so a failed first load or pull-down keeps page 1.
                pageNo--;
            }
            showShortToast(message);
            if (pv_refresh != null) {
                pv_refresh.refreshFinish();
            }
        }

        @Override
        public void onSuccess(int requestNo, String message, JSONObject js) {
            disMissDialog();
            // Missing totalPage becomes 0 through optInt.
            int totalPage = js.optInt("totalPage");
            // Gson parses the array's JSON text into TestPracticeBean objects; the TypeToken
            // supplies the generic list type.
            newsList = gson.fromJson(js.optJSONArray("list").toString(),
                    new TypeToken<List<TestPracticeBean>>() {
                    }.getType());
            // Absent hasNextPage is read as false and treated as the last page.
            if (!js.optBoolean("hasNextPage")) {//加载
                pv_refresh.isMore(false);
            } else {
                pv_refresh.isMore(true);
            }
            if (requestNo == 0) {
                // Page 1 rebuilds the adapter from this reply alone; an empty page 1 swaps the
                // list for ll_not_data.
                if (pageNo == 1) {
                    if (newsList.size() == 0) {
                        pv_refresh.setVisibility(View.GONE);
                        ll_not_data.setVisibility(View.VISIBLE);
                    } else {
                        pv_refresh.setVisibility(View.VISIBLE);
                        ll_not_data.setVisibility(View.GONE);
                        adapter = new MyTestListAdapter(mContext, newsList);
                        xListView.setAdapter(adapter);
                    }
                } else {
                    // Later pages are appended only when totalPage is above 1. For example, page 3
                    // of totalPage 3 is added, but a reply reporting totalPage 1 is ignored.
                    if (totalPage > 1) {
                        adapter.addAll(newsList);
                        // One pixel over 10 ms.
                        xListView.smoothScrollBy(1, 10);
                    }
                }
            }
            if (pv_refresh != null) {
                pv_refresh.refreshFinish();
            }
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_train);
    }

    @Override
    public void initData() {
        ActionBarManager.init(this, "测试记录", true, null, null);
        // initText and the click listener depend on these views being bound first.
        xListView = bindId(R.id.lv_share);
        ll_not_data = bindId(R.id.ll_not_data);
        pv_refresh = bindId(R.id.pv_refresh);
    }

    @Override
    public void initListener() {
        // Created before initText, since onSuccess parses the first reply with it.
        gson = new Gson();
        initText();
    }


    private void initText() {
        // The first page is requested before the listeners are attached.
        getList();
        //下拉刷新
        PullRefreshUtil.setRefresh(pv_refresh, true, true);
        pv_refresh.setOnPullDownRefreshListener(new PullRefreshView.OnPullDownRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 again, so the reply replaces the whole list.
                pageNo = 1;
                isRefresh = true;
                getList();
            }
        });
        //上拉加载
        pv_refresh.setOnPullUpRefreshListener(new PullRefreshView.OnPullUpRefreshListener() {
            @Override
            public void onRefresh() {
                // Next page. From 1 it becomes 2, and a failed request returns it to 1.
                pageNo++;
                isRefresh = true;
                getList();
            }
        });

        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record is read from the list's adapter, not from newsList, because newsList
                // holds only the last fetched page and its positions stop matching once pages are
                // appended.
                TestPracticeBean bean = (TestPracticeBean) parent.getAdapter().getItem(position);
                Intent intent = new Intent(mContext, LookPhotoActivity.class);
                // LookPhotoActivity receives the record's picture under the key examPic.
                intent.putExtra("examPic", bean.getExamPic());
                startActivity(intent);
            }
        });

    }

    //网络请求方法
    private void getList() {
        // Page number and size are read now and sent as strings through NetParams.myHomeClass.
        netRequest.startBaseRequest("https://app.api.training-portal.example/v1/exam/v1/getExamRecord?" + NetParams.myHomeClass(String.valueOf(pageNo), String.valueOf(pageSize)), 1, "", 0, listener);
    }
}
