/*
 * Shows a paged list of training photos for one sign-up record, whose id arrives in the launching
 * intent under baseSignUpId. getList sends that id with the current pageNo and pageSize. The
 * shared listener turns each JSON reply into TrainPicBean items: page 1 builds a fresh adapter or
 * shows the empty view, and later pages are appended. Pull-down resets pageNo to 1, pull-up
 * advances it, and onError steps a failed advance back.
 */
package com.ralnevel.craftsman.modules.Home.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.Home.adapter.LookTrainPhotoListAdapter;
import com.ralnevel.craftsman.modules.MyRefreshLayout.PullRefreshUtil;
import com.ralnevel.craftsman.modules.MyRefreshLayout.PullRefreshView;
import com.ralnevel.craftsman.modules.bean.Home.TrainPicBean;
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
 * @title 查看我的培训照片
 */
public class MyLookTrainPhotoActivity extends BaseActivity {
    private LookTrainPhotoListAdapter adapter;

    /**
     * Read once from the intent and sent unchanged with every page request.
     */
    private String baseSignUpId;

    private UserBean userBean;
    private Gson gson;

    private ListView xListView;
    private LinearLayout ll_not_data;
    private PullRefreshView pv_refresh;
    /**
     * Fixed page length sent with every request.
     */
    private int pageSize = 10;
    /**
     * 1-based page to ask for next; the pull listeners change it before calling getList.
     */
    private int pageNo = 1;

    /**
     * Holds only the most recently parsed page, because each successful reply replaces it rather
     * than adding to it.
     */
    private List<TrainPicBean> newsList = new ArrayList<>();
    /**
     * Starts false, so the first load shows the dialog. Either pull sets it true and nothing in
     * this class resets it, so every request after a pull runs without the dialog.
     */
    private boolean isRefresh;

    /**
     * One listener serves every request on this screen, so it decides what to do from pageNo as it
     * stands when the reply arrives.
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
                // The guard keeps pageNo at 1 or more, so a failed first load or pull-down stays
                // on page 1.
                pageNo--;
            }
            showShortToast(message);
            // refreshFinish runs on both the failure and the success path, so a pull gesture is
            // ended either way.
            if (pv_refresh != null) {
                pv_refresh.refreshFinish();
            }
        }

        @Override
        public void onSuccess(int requestNo, String message, JSONObject js) {
            disMissDialog();
            // optInt gives 0 when totalPage is absent, and that later makes the append branch skip
            // any page after the first.
            int totalPage = js.optInt("totalPage");
            // The array is turned back into text and parsed by Gson; the anonymous TypeToken
            // subclass keeps the List<TrainPicBean> element type that List.class alone would lose.
            newsList = gson.fromJson(js.optJSONArray("list").toString(),
                    new TypeToken<List<TrainPicBean>>() {
                    }.getType());
            // optBoolean gives false when hasNextPage is missing, so such a reply counts as the
            // last page.
            if (!js.optBoolean("hasNextPage")) {//加载
                pv_refresh.isMore(false);
            } else {
                pv_refresh.isMore(true);
            }
            // Only replies tagged with request number 0 change the list.
            if (requestNo == 0) {
                // Page 1 (first load or pull-down) rebuilds the adapter from this page alone and
                // drops earlier pages; an empty page 1 hides the refresh view and shows
                // ll_not_data.
                if (pageNo == 1) {
                    if (newsList.size() == 0) {
                        pv_refresh.setVisibility(View.GONE);
                        ll_not_data.setVisibility(View.VISIBLE);
                    } else {
                        pv_refresh.setVisibility(View.VISIBLE);
                        ll_not_data.setVisibility(View.GONE);
                        adapter = new LookTrainPhotoListAdapter(mContext, newsList);
                        xListView.setAdapter(adapter);
                    }
                } else {
                    // Later pages go onto the adapter built for page 1. For example, at pageNo 2
                    // with totalPage 3 the new items are added, but with totalPage 0 or 1 the page
                    // is dropped.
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
        setContentView(R.layout.activity_my_look_train);
    }

    @Override
    public void initData() {
        ActionBarManager.init(this, "查看培训照片", true, null, null);
        // initText and the listener use these views, so they must be bound before initListener
        // runs.
        xListView = bindId(R.id.lv_share);
        ll_not_data = bindId(R.id.ll_not_data);
        pv_refresh = bindId(R.id.pv_refresh);
    }

    @Override
    public void initListener() {
        // Key written by MyTrainActivity's item click. It is read before initText so the first
        // request includes it.
        baseSignUpId = getIntent().getStringExtra("baseSignUpId");
        // Created before initText, because onSuccess parses that first request with it.
        gson = new Gson();
        initText();
    }


    private void initText() {
        // The first page is requested before the pull listeners are attached; its reply arrives
        // later through the listener.
        getList();
        //下拉刷新
        PullRefreshUtil.setRefresh(pv_refresh, true, true);
        pv_refresh.setOnPullDownRefreshListener(new PullRefreshView.OnPullDownRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to page 1, which the listener treats as a full replacement of the list.
                pageNo = 1;
                isRefresh = true;
                getList();
            }
        });
        //上拉加载
        pv_refresh.setOnPullUpRefreshListener(new PullRefreshView.OnPullUpRefreshListener() {
            @Override
            public void onRefresh() {
                // Asks for the following page. From page 2 it requests 3, and if that fails
                // onError brings pageNo back to 2.
                pageNo++;
                isRefresh = true;
                getList();
            }
        });

    }

    //网络请求方法
    private void getList() {
        // Reads pageNo at call time, so callers set it first; the number and size go out as
        // strings through NetParams.getTrainPic along with baseSignUpId.
        netRequest.startBaseRequest("https://app.api.training-portal.example/v1/train/v1/getTrainPic?" + NetParams.getTrainPic(baseSignUpId, String.valueOf(pageNo), String.valueOf(pageSize)), 1, "", 0, listener);
    }
}
