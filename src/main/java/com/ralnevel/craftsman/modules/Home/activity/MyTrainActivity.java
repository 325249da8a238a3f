/*
 * Lists the user's training records page by page and opens MyLookTrainPhotoActivity for a tapped
 * record, handing it that record's sign-up id. getList requests the current pageNo (10 per page)
 * through NetParams.myHomeClass. The shared listener parses each reply into MyHomeClassBean items,
 * builds a fresh adapter for page 1 or shows the empty view, and appends later pages. Pull
 * gestures change pageNo before requesting, and onError steps back a failed pull-up.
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
import com.ralnevel.craftsman.modules.Home.adapter.TrainListAdapter;
import com.ralnevel.craftsman.modules.MyRefreshLayout.PullRefreshUtil;
import com.ralnevel.craftsman.modules.MyRefreshLayout.PullRefreshView;
import com.ralnevel.craftsman.modules.bean.Home.MyHomeClassBean;
import com.ralnevel.tools.BaseActivity;
import com.ralnevel.tools.bean.UserBean;
import com.ralnevel.tools.net.netparam.NetParams;
import com.ralnevel.tools.net.request.interfa.BaseRequestListener;
import com.ralnevel.tools.net.request.interfa.JsonRequestListener;
import com.ralnevel.tools.widgets.ActionBarManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @title 我的培训
 */
public class MyTrainActivity extends BaseActivity {
    private TrainListAdapter adapter;

    private UserBean userBean;
    private Gson gson;

    private ListView xListView;
    private LinearLayout ll_not_data;
    private PullRefreshView pv_refresh;
    private int pageSize = 10;
    /**
     * 1-based page number; pull-down sets it to 1 and pull-up adds one before requesting.
     */
    private int pageNo = 1;

    /**
     * Overwritten with each parsed page, so it never holds more than one page.
     */
    private List<MyHomeClassBean> newsList = new ArrayList<>();
    /**
     * Once either pull sets this, onStart no longer shows the dialog, because nothing here clears
     * it.
     */
    private boolean isRefresh;

    /**
     * One instance handles all replies, and each reply is interpreted against the current pageNo.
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
                // Kept at 1 or more, so a failed first load or pull-down still asks for page 1.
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
            // optInt returns 0 when totalPage is missing.
            int totalPage = js.optInt("totalPage");
            // Gson reads the array's JSON text as a list of MyHomeClassBean; without the TypeToken
            // the element type would be lost.
            newsList = gson.fromJson(js.optJSONArray("list").toString(),
                    new TypeToken<List<MyHomeClassBean>>() {
                    }.getType());
            // A missing hasNextPage counts as false, so the list is marked as having no more
            // pages.
            if (!js.optBoolean("hasNextPage")) {//加载
                pv_refresh.isMore(false);
            } else {
                pv_refresh.isMore(true);
            }
            if (requestNo == 0) {
                // On page 1 a new adapter replaces any earlier one, so pull-down drops pages
                // loaded before; an empty page 1 shows ll_not_data in place of the list.
                if (pageNo == 1) {
                    if (newsList.size() == 0) {
                        pv_refresh.setVisibility(View.GONE);
                        ll_not_data.setVisibility(View.VISIBLE);
                    } else {
                        pv_refresh.setVisibility(View.VISIBLE);
                        ll_not_data.setVisibility(View.GONE);
                        adapter = new TrainListAdapter(mContext, newsList);
                        xListView.setAdapter(adapter);
                    }
                } else {
                    // Pages after the first are appended only when totalPage exceeds 1. For
                    // example, at pageNo 2 with totalPage 4 they are added, while totalPage 0 from
                    // a missing field drops them.
                    if (totalPage > 1) {
                        adapter.addAll(newsList);
                        // Moves the list by one pixel over 10 ms.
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
        ActionBarManager.init(this, "培训记录", true, null, null);
        // initText uses these views for its listeners, so they must be bound before initListener
        // runs.
        xListView = bindId(R.id.lv_share);
        ll_not_data = bindId(R.id.ll_not_data);
        pv_refresh = bindId(R.id.pv_refresh);
    }

    @Override
    public void initListener() {
        // Needed before initText's first request, whose reply onSuccess parses with it.
        gson = new Gson();
        initText();
    }


    private void initText() {
        // The first request goes out before the listeners are attached.
        getList();
        //下拉刷新
        PullRefreshUtil.setRefresh(pv_refresh, true, true);
        pv_refresh.setOnPullDownRefreshListener(new PullRefreshView.OnPullDownRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes the listener rebuild the adapter.
                pageNo = 1;
                isRefresh = true;
                getList();
            }
        });
        //上拉加载
        pv_refresh.setOnPullUpRefreshListener(new PullRefreshView.OnPullUpRefreshListener() {
            @Override
            public void onRefresh() {
                // Advances one page; if the request fails, onError brings it back.
                pageNo++;
                isRefresh = true;
                getList();
            }
        });
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reading the record from the adapter keeps it matched to the tapped row, since
                // newsList holds only the latest page.
                MyHomeClassBean bean = (MyHomeClassBean) parent.getAdapter().getItem(position);
                Intent intent = new Intent(mContext, MyLookTrainPhotoActivity.class);
                // The key must match the one MyLookTrainPhotoActivity reads in its initListener,
                // because that screen sends the id with every photo request.
                intent.putExtra("baseSignUpId", bean.getBaseSignUpId());
                startActivity(intent);
            }
        });

    }

    //网络请求方法
    private void getList() {
        // Sends the current pageNo and pageSize as strings, so callers must set pageNo before
        // calling.
        netRequest.startBaseRequest("https://app.api.training-portal.example/v1/train/v1/getTrainList?" + NetParams.myHomeClass(String.valueOf(pageNo), String.valueOf(pageSize)), 1, "", 0, listener);
    }
}
