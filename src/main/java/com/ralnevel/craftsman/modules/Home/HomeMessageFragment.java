/*
 * Shows a paged list of the user's classes and opens a study video screen for a tapped class.
 * Pulling down reloads the list and pulling up loads more. onResume and the pull-down listener
 * reset pageNo to 1, and the pull-up listener raises it by one; each then calls getList, which
 * builds the query from pageNo and pageSize and hands the shared listener to netRequest. The
 * listener's onSuccess parses the "list" array into newsList and either builds a new adapter on
 * page 1 or appends to the adapter on later pages, while onError steps pageNo back. Opening a row
 * is allowed only when the saved "attestationType" flag is true.
 */
package com.ralnevel.craftsman.modules.Home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.Home.activity.StudyVideoActivity;
import com.ralnevel.craftsman.modules.Home.adapter.HomeClassListAdapter;
import com.ralnevel.craftsman.modules.MyRefreshLayout.PullRefreshUtil;
import com.ralnevel.craftsman.modules.MyRefreshLayout.PullRefreshView;
import com.ralnevel.craftsman.modules.bean.Home.MyHomeClassBean;
import com.ralnevel.craftsman.modules.web.SPUtils;
import com.ralnevel.tools.LazyLoadFragment;
import com.ralnevel.tools.bean.LoginResultBean;
import com.ralnevel.tools.bean.UserBean;
import com.ralnevel.tools.net.netparam.NetParams;
import com.ralnevel.tools.net.request.interfa.BaseRequestListener;
import com.ralnevel.tools.net.request.interfa.JsonRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeMessageFragment extends LazyLoadFragment {
    private ListView xListView;
    private PullRefreshView pv_refresh;
    /**
     * Set to true by both pull listeners; while true, onStart skips the loading dialog for the
     * request.
     */
    private boolean isRefresh;
    private LinearLayout ll_not_data;
    private int pageSize = 10;
    /**
     * One-based page number, sent together with pageSize as the query of every list request.
     */
    private int pageNo = 1;
    private LoginResultBean loginResultBean;
    private UserBean userBean;
    private HomeClassListAdapter adapter;
    /**
     * Reassigned to the rows of each successful response, so it holds the latest page only, not
     * every page shown.
     */
    private List<MyHomeClassBean> newsList = new ArrayList<>();
    private Gson gson;

    @Override
    public int initLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    public void initView() {
        xListView = bindId(R.id.lv_share);
        ll_not_data = bindId(R.id.ll_not_data);
        pv_refresh = bindId(R.id.pv_refresh);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        gson = new Gson();
        initText();
    }

    private void initText() {
        PullRefreshUtil.setRefresh(pv_refresh, true, true);
        pv_refresh.setOnPullDownRefreshListener(new PullRefreshView.OnPullDownRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down starts again from the first page, so onSuccess builds a new adapter
                // instead of appending.
                pageNo = 1;
                isRefresh = true;
                getList();
            }
        });
        pv_refresh.setOnPullUpRefreshListener(new PullRefreshView.OnPullUpRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-up asks for the next page, whose rows onSuccess appends to the current
                // adapter.
                pageNo++;
                isRefresh = true;
                getList();
            }
        });
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows open only once the saved attestationType flag is true; otherwise a toast
                // asks the user to finish real-name verification first.
                if (!SPUtils.getBoolean(mContext, "attestationType")) {
                    showShortToast("请先去实名认证");
                    return;
                }
                // The item comes from the adapter rather than newsList, because newsList may hold
                // only the last loaded page.
                MyHomeClassBean myHomeClassBean = (MyHomeClassBean) parent.getAdapter().getItem(position);
                Intent in = new Intent(mContext, StudyVideoActivity.class);
                // StudyVideoActivity receives the sign-up id and package id of the tapped class as
                // extras.
                in.putExtra("baseSignUpId", myHomeClassBean.getBaseSignUpId());
                in.putExtra("packageId", myHomeClassBean.getPackageId());
                startActivity(in);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads page 1, so onSuccess replaces the adapter rather than
        // appending to it.
        pageNo = 1;
        getList();
    }

    private void getList() {
        // Builds the query from the current pageNo and pageSize and prefixes it with "?", so
        // callers must set pageNo before calling.
        String params = "?" + NetParams.myHomeClass(String.valueOf(pageNo), String.valueOf(pageSize));
        netRequest.startBaseRequest("https://app.api.example/v1/course/v1/courseList" + params, 1, "", 0,
                listener);
    }

    private BaseRequestListener listener = new JsonRequestListener() {
        @Override
        public void onStart(int what) {
            // Only loads that did not come from a pull gesture show the blocking dialog.
            if (!isRefresh) {
                showDialog();
            }
        }

        @Override
        public void onError(int what, int responseCode, String errorMsg) {
            disMissDialog();
            // A failed pull-up asks for the same page again on the next pull.
            if (pageNo > 1) {
                pageNo--;
            }
            showShortToast(errorMsg);
            if (pv_refresh != null) {
                pv_refresh.refreshFinish();
            }
        }

        @Override
        public void onSuccess(int what, String log, JSONObject jsonObject) {
            disMissDialog();
            // For any pageNo above 1, totalPage decides whether rows are appended: they are added
            // only when it is greater than 1.
            int pages = jsonObject.optInt("totalPage");
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            newsList = gson.fromJson(jsonArray.toString(), new TypeToken<List<MyHomeClassBean>>() {
            }.getType());
            // Sets whether pull-up loading stays available; a missing hasNextPage key reads as
            // false, which turns it off.
            if (!jsonObject.optBoolean("hasNextPage")) {
                pv_refresh.isMore(false);
            } else {
                pv_refresh.isMore(true);
            }
            // Only responses whose what is 0 change the list; any other value just ends the
            // refresh below.
            if (what == 0) {
                if (pageNo == 1) {
                    // With no rows on page 1, the empty placeholder replaces the pull view;
                    // otherwise the pull view returns and a new adapter is built from the rows.
                    if (newsList.size() == 0) {
                        pv_refresh.setVisibility(View.GONE);
                        ll_not_data.setVisibility(View.VISIBLE);
                    } else {
                        pv_refresh.setVisibility(View.VISIBLE);
                        ll_not_data.setVisibility(View.GONE);
                        adapter = new HomeClassListAdapter(mContext, newsList);
                        xListView.setAdapter(adapter);
                    }
                } else if (pages > 1) {
                    // Later pages are appended to the adapter built for page 1; smoothScrollBy(1,
                    // 10) moves the list by one pixel over 10 ms.
                    adapter.addAll(newsList);
                    xListView.smoothScrollBy(1, 10);

                }
            }
            // Ends the pull animation on success, just as onError does.
            if (pv_refresh != null) {
                pv_refresh.refreshFinish();
            }

        }
    };

}
