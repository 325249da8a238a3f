/*
 * Loads the exam list ten rows a page. Pull-down reloads page 1, pull-up asks for the next page,
 * and both go through getList to the shared listener. A first page always gets a fresh adapter and
 * shows either the list or the no-data view, depending on whether it is empty; later pages are
 * appended to the existing adapter. A tapped row opens TextExamActivity with its sign-up, practice
 * and picture ids after the stored verification flag is checked.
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
import com.ralnevel.craftsman.modules.Home.activity.TextExamActivity;
import com.ralnevel.craftsman.modules.Home.adapter.ExerciseListAdapter;
import com.ralnevel.craftsman.modules.MyRefreshLayout.PullRefreshUtil;
import com.ralnevel.craftsman.modules.MyRefreshLayout.PullRefreshView;
import com.ralnevel.craftsman.modules.bean.Home.ExerciseBean;
import com.ralnevel.craftsman.modules.web.SPUtils;
import com.ralnevel.tools.LazyLoadFragment;
import com.ralnevel.tools.net.netparam.NetParams;
import com.ralnevel.tools.net.request.interfa.BaseRequestListener;
import com.ralnevel.tools.net.request.interfa.JsonRequestListener;

import java.util.List;

import org.json.JSONObject;

/**
 * 考试: the paged exam list; a row opens the exam once the user is verified.
 */
public class TextExamineFragment extends LazyLoadFragment {
    private ListView xListView;
    private PullRefreshView pv_refresh;
    private LinearLayout ll_not_data;
    private Gson gson;
    private ExerciseListAdapter adapter;
    /**
     * Set by either pull; while it is true, onStart skips the loading dialog.
     */
    private boolean isRefresh;
    private int pageSize = 10;
    private int pageNo = 1;

    @Override
    public int initLayoutId() {
        return R.layout.fragment_work;
    }

    @Override
    public void initView() {
        xListView = bindId(R.id.lv_share);
        ll_not_data = bindId(R.id.ll_not_data);
        pv_refresh = bindId(R.id.pv_refresh);
    }

    @Override
    public void initData() {
        gson = new Gson();
        getList();
        // Enables both directions, though pull-up only fires after a response has set
        // isMore(true).
        PullRefreshUtil.setRefresh(pv_refresh, true, true);
        pv_refresh.setOnPullDownRefreshListener(new PullRefreshView.OnPullDownRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes onSuccess build a new adapter rather than append.
                pageNo = 1;
                isRefresh = true;
                getList();
            }
        });
        pv_refresh.setOnPullUpRefreshListener(new PullRefreshView.OnPullUpRefreshListener() {
            @Override
            public void onRefresh() {
                // Advanced before the request, since getList reads pageNo when it builds the URL.
                pageNo++;
                isRefresh = true;
                getList();
            }
        });
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read through SPUtils on every tap, so a verification made elsewhere counts at
                // once.
                if (!SPUtils.getBoolean(mContext, "attestationType")) {
                    showShortToast("请先去实名认证");
                    return;
                }
                ExerciseBean bean = (ExerciseBean) parent.getAdapter().getItem(position);
                Intent intent = new Intent(mContext, TextExamActivity.class);
                intent.putExtra("baseSignUpId", bean.getBaseSignUpId());
                intent.putExtra("practiceId", bean.getPracticeId());
                // Unlike the practice list, this screen also passes the row's picId on.
                intent.putExtra("picId", bean.getPicId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initListener() {
    }

    private void getList() {
        // The query string comes from NetParams.myHomeClass with page number and size; every
        // response goes to listener.
        netRequest.startBaseRequest("https://api.service.example/v1/exam/v1/getExamList?" + NetParams.myHomeClass(String.valueOf(pageNo), String.valueOf(pageSize)), 1, "", 0, listener);
    }

    private BaseRequestListener listener = new JsonRequestListener() {
        @Override
        public void onStart(int tag) {
            if (!isRefresh) {
                showDialog();
            }
        }

        @Override
        public void onError(int tag, int code, String msg) {
            disMissDialog();
            // A failed pull-up asks for the same page again on the next pull.
            if (pageNo > 1) {
                pageNo--;
            }
            // Any other message is shown as a toast; the no-data message stays silent.
            if (!"没有数据".equals(msg)) {
                showShortToast(msg);
            }
            // Clears the pull view's refreshing flag so that new pulls are accepted again.
            pv_refresh.refreshFinish();
        }

        @Override
        public void onSuccess(int tag, String msg, JSONObject jsonResponse) {
            disMissDialog();
            // Parsed into a local list for each response; the adapter copies the rows it is given.
            List<ExerciseBean> newsList = gson.fromJson(jsonResponse.optJSONArray("list").toString(),
                    new TypeToken<List<ExerciseBean>>() {
                    }.getType());
            // A missing hasNextPage reads as false and stops further pull-ups.
            pv_refresh.isMore(jsonResponse.optBoolean("hasNextPage"));
            // On page 1 the adapter is replaced even when the page is empty, so a reload drops
            // rows from earlier pages.
            if (pageNo == 1) {
                boolean empty = newsList.isEmpty();
                pv_refresh.setVisibility(empty ? View.GONE : View.VISIBLE);
                ll_not_data.setVisibility(empty ? View.VISIBLE : View.GONE);
                adapter = new ExerciseListAdapter(mContext, newsList);
                xListView.setAdapter(adapter);
            } else {
                // Appends to the adapter built for page 1; for example, page 2 adds its up to ten
                // rows under the first ten.
                adapter.addAll(newsList);
                // Scrolls by one pixel over 10 ms once the rows are added.
                xListView.smoothScrollBy(1, 10);
            }
            pv_refresh.refreshFinish();
        }
    };
}
