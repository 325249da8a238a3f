/*
 * Lists the user's practice records page by page in a pull-to-refresh list, using the
 * activity_my_train layout and its view ids. getList asks for the current pageNo with a page size
 * of 10 through NetParams.myHomeClass. The listener parses each reply's list array into
 * PracticeRecordBean items. A first page replaces the adapter or switches to the empty view, and
 * later pages are appended to it.
 */
package com.ralnevel.craftsman.modules.Home.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.Home.adapter.MyPracticeListAdapter;
import com.ralnevel.craftsman.modules.MyRefreshLayout.PullRefreshUtil;
import com.ralnevel.craftsman.modules.MyRefreshLayout.PullRefreshView;
import com.ralnevel.craftsman.modules.bean.Home.PracticeRecordBean;
import com.ralnevel.tools.BaseActivity;
import com.ralnevel.tools.bean.UserBean;
import com.ralnevel.tools.net.netparam.NetParams;
import com.ralnevel.tools.net.request.interfa.BaseRequestListener;
import com.ralnevel.tools.net.request.interfa.JsonRequestListener;
import com.ralnevel.tools.widgets.ActionBarManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyPracticeActivity extends BaseActivity {
    private MyPracticeListAdapter adapter;

    private UserBean userBean;
    private Gson gson;

    private ListView xListView;
    private LinearLayout ll_not_data;
    private PullRefreshView pv_refresh;
    private int pageSize = 10;
    /**
     * 1-based page number; set by the pull listeners before each getList call.
     */
    private int pageNo = 1;

    /**
     * Replaced by every successful reply, so after the first page it holds only the latest page,
     * not the whole list.
     */
    private List<PracticeRecordBean> newsList = new ArrayList<>();
    /**
     * False only until the first pull; from then on every request skips the loading dialog.
     */
    private boolean isRefresh;

    /**
     * Shared by all requests, so which branch runs depends on pageNo when the reply comes back.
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
                // Never goes below 1, so a failure on page 1 keeps page 1.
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
            // 0 when the field is missing.
            int totalPage = js.optInt("totalPage");
            // Gson needs the TypeToken to know the list holds PracticeRecordBean; the array is
            // passed to it as JSON text.
            newsList = gson.fromJson(js.optJSONArray("list").toString(),
                    new TypeToken<List<PracticeRecordBean>>() {
                    }.getType());
            // A missing hasNextPage reads as false, that is, no more pages.
            if (!js.optBoolean("hasNextPage")) {//加载
                pv_refresh.isMore(false);
            } else {
                pv_refresh.isMore(true);
            }
            if (requestNo == 0) {
                // A first page builds a new adapter from this page only, so pull-down discards
                // everything loaded before; an empty first page shows ll_not_data in place of the
                // list.
                if (pageNo == 1) {
                    if (newsList.size() == 0) {
                        pv_refresh.setVisibility(View.GONE);
                        ll_not_data.setVisibility(View.VISIBLE);
                    } else {
                        pv_refresh.setVisibility(View.VISIBLE);
                        ll_not_data.setVisibility(View.GONE);
                        adapter = new MyPracticeListAdapter(mContext, newsList);
                        xListView.setAdapter(adapter);
                    }
                } else {
                    // Appending needs totalPage above 1. For example, with pageNo 2 and totalPage
                    // 2 the items are added, but a reply reporting totalPage 0 adds nothing.
                    if (totalPage > 1) {
                        adapter.addAll(newsList);
                        // Scrolls the list by one pixel over 10 ms.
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
        ActionBarManager.init(this, "练习记录", true, null, null);
        // Bound here because initText attaches listeners to these same views.
        xListView = bindId(R.id.lv_share);
        ll_not_data = bindId(R.id.ll_not_data);
        pv_refresh = bindId(R.id.pv_refresh);
    }

    @Override
    public void initListener() {
        // Must exist before initText issues the first request, whose reply is parsed with it.
        gson = new Gson();
        initText();
    }


    private void initText() {
        // Sends the first request right away, before the pull listeners exist.
        getList();
        //下拉刷新
        PullRefreshUtil.setRefresh(pv_refresh, true, true);
        pv_refresh.setOnPullDownRefreshListener(new PullRefreshView.OnPullDownRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts at page 1 so the reply rebuilds the adapter.
                pageNo = 1;
                isRefresh = true;
                getList();
            }
        });
        //上拉加载
        pv_refresh.setOnPullUpRefreshListener(new PullRefreshView.OnPullUpRefreshListener() {
            @Override
            public void onRefresh() {
                // Moves on one page; onError undoes this if the request fails.
                pageNo++;
                isRefresh = true;
                getList();
            }
        });

        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            }
        });

    }

    //网络请求方法
    private void getList() {
        // Builds the query from the current pageNo and pageSize as strings, so pageNo must be set
        // before this call.
        netRequest.startBaseRequest("https://app.api.training-portal.example/v1/practice/v1/getPracticeRecord?" + NetParams.myHomeClass(String.valueOf(pageNo), String.valueOf(pageSize)), 1, "", 0, listener);
    }
}
