/*
 * Runs a timed exam screen that loads a paper, lets the user page through its questions and
 * submits the chosen answers. initData reads the intent ids and calls getList. The response
 * reaches listener.onSuccess, which flattens the sections in lianxiBean into testBean and builds
 * one MyExamFragment per question for the ViewPager. onSuccess also starts the countdown in
 * update_thread when the paper has a time limit, then sends a saveExamPic request. Submission runs
 * through getPutList, reached from the confirm dialog or from getJiao when time runs out; it posts
 * JSON on a worker thread and reports back through mHandler.
 */
package com.ralnevel.craftsman.modules.Home.activity;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.Home.adapter.MyExamAnswerList_1adapter;
import com.ralnevel.craftsman.modules.Home.adapter.MyExamViewPagerAdapter;
import com.ralnevel.craftsman.modules.bean.Home.LianxiBean;
import com.ralnevel.craftsman.modules.receiver.AgainLoginDialog;
import com.ralnevel.craftsman.modules.receiver.CreditReportDialog;
import com.ralnevel.craftsman.modules.receiver.TabUIEvent;
import com.ralnevel.tools.BaseActivity;
import com.ralnevel.tools.bean.LoginResultBean;
import com.ralnevel.tools.net.netparam.NetParams;
import com.ralnevel.tools.net.request.interfa.BaseRequestListener;
import com.ralnevel.tools.net.request.interfa.JsonRequestListener;
import com.ralnevel.tools.toolbox.FilesManager;
import com.ralnevel.tools.widgets.ListViewForScrollView;
import com.ralnevel.tools.widgets.NetUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Describe 我的考试考卷页面
 * @package com.ralnevel.craftsman.modules.Home.activity
 */

public class TextExamActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private LoginResultBean loginResultBean;
    private Gson gson;
    private LinearLayout ll_jiaojuan;
    MyExamViewPagerAdapter mViewPagerAdapter;
    private ViewPager vp_list;
    /**
     * Index of the page the ViewPager shows; SwitchPageChangeListener keeps it current, and the
     * previous/next buttons and the answer sheet read it.
     */
    private int curPosition = 0;
    /**
     * Sections of the paper as parsed from the detail response; each holds its own subject list,
     * type name, area id and begin index.
     */
    private List<LianxiBean.DataBean> lianxiBean = new ArrayList<>();
    /**
     * Every question of every section in one list, in section order; pager page i and submitted
     * entry i both refer to testBean.get(i).
     */
    private List<LianxiBean.DataBean.SubjectBean> testBean = new ArrayList<>();
    /**
     * One fragment per entry of testBean, handed to MyExamViewPagerAdapter.
     */
    private List<MyExamFragment> fragmentList = new ArrayList<MyExamFragment>();
    private RelativeLayout rl_exam_previous;
    private RelativeLayout rl_exam_next;
    private RelativeLayout rl_dati;
    private TextView tv_time;
    private String baseSignUpId;
    private String practiceId;
    /**
     * Set only once the detail response arrives, then sent back with the submission and with
     * saveExamPic.
     */
    private String practiceRecordId;
    private String picId, simmark;
    private TextView text_common_title;


    @Override
    public void initView() {
        setContentView(R.layout.activity_exam);
        iv_back = bindId(R.id.iv_back);
        vp_list = bindId(R.id.vp_list);
        rl_exam_previous = bindId(R.id.rl_exam_previous);
        rl_exam_next = bindId(R.id.rl_exam_next);
        rl_dati = bindId(R.id.rl_dati);
        tv_time = bindId(R.id.tv_time);
        text_common_title = bindId(R.id.text_common_title);
        ll_jiaojuan = bindId(R.id.ll_jiaojuan);
        tv_shengyu = bindId(R.id.tv_shengyu);
    }

    @Override
    public void initData() {
        // Gson must exist before the detail response is parsed in onSuccess.
        gson = new Gson();
        tv_shengyu.setText("剩余时间:");
        // Registered before any popup can post a TabUIEvent to onEventMainThread; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);

        // The stored login result supplies the token header that getPutList sends.
        loginResultBean = (LoginResultBean) FilesManager.readObject(mContext, "loginResult");
        baseSignUpId = getIntent().getStringExtra("baseSignUpId");
        practiceId = getIntent().getStringExtra("practiceId");
        picId = getIntent().getStringExtra("picId");

        // simmark is read from the same "practiceId" extra as practiceId and is passed on to
        // NetParams.saveExamPic.
        simmark = getIntent().getStringExtra("practiceId");

        // Loads the paper; the request is tagged 0, so the what == 0 branch of listener handles
        // its success.
        getList();

    }

    private void getList() {
        // The query string comes from NetParams, built from the sign-up and practice ids taken
        // from the intent.
        String url = "https://app.api.training-exam.example/v1/exam/v1/getExamDetails?" + NetParams.getPracticeDetails(baseSignUpId, practiceId);
        netRequest.startBaseRequest(url, 1, "", 0, listener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Finishing here closes the screen whenever the system saves its state, instead of keeping
        // it for later restoration.
        finish();
    }

    @Override
    public void initListener() {
        iv_back.setOnClickListener(this);
        rl_exam_previous.setOnClickListener(this);
        rl_exam_next.setOnClickListener(this);
        rl_dati.setOnClickListener(this);
        ll_jiaojuan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                initExit();
                break;
            case R.id.rl_exam_previous:
                // Does nothing on the first page.
                if (curPosition != 0) vp_list.setCurrentItem(curPosition - 1);
                break;
            case R.id.rl_exam_next:
                // On the last page curPosition + 1 equals testBean.size(); ViewPager clamps the
                // index to its last item, so the page stays put.
                if (curPosition < testBean.size()) vp_list.setCurrentItem(curPosition + 1);
                break;
            case R.id.rl_dati:
                initPop();
                break;
            case R.id.ll_jiaojuan:
                // Submission goes through a confirmation dialog first.
                getPut();

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key opens the same confirm dialog as the back icon, so a single press does not
        // leave the exam.
        initExit();
    }

    private void initExit() {
        CreditReportDialog.Builder builder = new CreditReportDialog.Builder(TextExamActivity.this);
        builder.setTitle("提示");
        builder.setMessage("正在测试哦,确认退出吗?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the confirm button closes the screen.
                finish();
                dialog.dismiss();
            }
        });
        builder.creates().show();

    }

    private void getPut() {
        CreditReportDialog.Builder builder = new CreditReportDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("点击确认交卷吗?");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Answers are sent only after the user confirms.
                getPutList();
                dialog.dismiss();
            }
        });

        builder.creates().show();
    }

    private void getPutList() {
        // Request body: ids and totals from the detail response, type "2", and one entry per
        // question.
        JSONObject params = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            params.put("baseSignUpId", baseSignUpId);
            params.put("practiceId", practiceId);
            params.put("practiceRecordId", practiceRecordId);
            params.put("totalScore", totalScore);
            params.put("totalSubjectNum", totalSubjectNum);
            params.put("type", "2");

            // The same array object is stored under both "data" and "userSubjectInfo", so both
            // keys carry the entries the loop below adds.
            params.put("data", array);

            for (int i = 0; i < testBean.size(); i++) {
                // Collects the ids of the options the user chose, each followed by a comma; for
                // example, choosing options 12 and 15 gives "12,15,".
                StringBuilder builder = new StringBuilder();
                // datas is a field, but it is replaced for every question, so each array entry is
                // a separate object.
                datas = new JSONObject();
                for (int j = 0; j < testBean.get(i).getAnswers().size(); j++) {
                    if (testBean.get(i).getAnswers().get(j).isStaffAnswers()) {
                        builder.append(testBean.get(i).getAnswers().get(j).getAnswerId() + ",");

                    }
                }


                String correct = "0";

                StringBuilder builder1 = new StringBuilder();
                StringBuilder builder2 = new StringBuilder();
                // Multiple-choice questions are marked by comparing the whole selection pattern
                // with the key, not a single option.
                if ("多选题".equals(testBean.get(i).getSubjectTypeName())) {
                    // An unanswered multiple-choice question counts as wrong.
                    if (TextUtils.isEmpty(testBean.get(i).getStaffAnswers())) {
                        correct = "0";
                    } else {
                        for (int j = 0; j < testBean.get(i).getAnswers().size(); j++) {
                            // Each option appends "true" or "false" for its key flag to builder1
                            // and for the user's choice to builder2. correct is recomputed after
                            // each option, so the value left after the last option reflects the
                            // whole pattern. For example, key true,false,true and choices
                            // true,false,true both give "truefalsetrue", so correct is "1";
                            // choosing only the first option gives "truefalsefalse" and "0".
                            builder1.append(testBean.get(i).getAnswers().get(j).isAnswerSign() + "");

                            builder2.append(testBean.get(i).getAnswers().get(j).isStaffAnswers() + "");


                            if (builder1.toString().equals(builder2.toString())) {
                                correct = "1";
                            } else {
                                correct = "0";
                            }
                        }
                    }

                } else {
                    // For other types, every option flagged as the key sets correct from whether
                    // the user chose it. With one key option this is a direct hit check; with
                    // several, the last key option decides.
                    for (int j = 0; j < testBean.get(i).getAnswers().size(); j++) {
                        if (testBean.get(i).getAnswers().get(j).isAnswerSign()) {

                            if (testBean.get(i).getAnswers().get(j).isStaffAnswers()) {
                                correct = "1";
                            } else {
                                correct = "0";
                            }
                        }

                    }
                }
                datas.put("answers", builder.toString());
                datas.put("correct", correct);
                // The area id was copied onto each question from its section in onSuccess.
                datas.put("examinationAreaId", testBean.get(i).getExaminationAreaId_1());
                datas.put("score", testBean.get(i).getScore());
                datas.put("subjectBankId", testBean.get(i).getSubjectBankId());
                datas.put("subjectId", testBean.get(i).getSubjectId());
                array.put(datas);
            }
            params.put("userSubjectInfo", array);
        } catch (JSONException e) {
            e.printStackTrace();

        }


        // Network I/O cannot run on the main thread, so the POST runs on a new thread and hands
        // its result to mHandler.
        Runnable mTask = new Runnable() {
            @Override
            public void run() {

                try {
                    // msg is a shared field, replaced for every submission.
                    msg = new Message();
                    String url = "https://app.api.training-exam.example/v1/exam/v1/saveExamRecord"; // 请求路径
                    // The body is the JSON text of params; getBytes uses the platform default
                    // charset.
                    byte[] data = String.valueOf(params).getBytes(); // 构造数据
                    // 创建链接对象
                    HttpURLConnection connection = (HttpURLConnection) new URL(url)
                            .openConnection();
                    // Five-second connect timeout; a timeout throws, and the catch block reports
                    // it as what 2.
                    connection.setConnectTimeout(5000);
                    // 设置需要对外输出
                    connection.setDoOutput(true);
                    // 设置请求方法为 POST 方法
                    connection.setRequestMethod("POST");
                    // 设置 Header 信息
                    connection.setRequestProperty("token", loginResultBean.getToken());
                    // The server reads the token header set just above, so loginResultBean must
                    // have been read in initData.
                    connection.setRequestProperty("Content-Type", "application/json");
                    // 发送请求参数
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(data);
                    outputStream.close();
                    // 获取服务端返回的信息
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // The success body is read as a string and passed as msg.obj; mHandler
                        // parses it on the main thread.
                        msg.obj = NetUtils.readString(connection.getInputStream());
                        msg.what = 1;
                        // 将数据通过在主线程更新
                        mHandler.sendMessage(msg);

                    } else {
                        // Any HTTP status other than 200 is reported as what 2.
                        mHandler.sendEmptyMessage(2);
                    }
                    disMissDialog();

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(2);
                    disMissDialog();
                }


            }
        };
        new Thread(mTask).start();


    }

    /**
     * Receives submission results from the worker thread: what 1 carries the response text and
     * what 2 signals failure. It is created while the activity is constructed on the main thread,
     * so its messages run there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 将数据通过在主线程更新
            if (msg.what == 1) {
                try {
                    JSONObject objects = new JSONObject((String) msg.obj);
                    Log.i("handleMessage", objects.toString() + "8888");
                    // An HTTP 200 can still carry an application error; only code 200 in the body
                    // counts as accepted and closes the screen.
                    int code = objects.optInt("code");
                    String msg1 = objects.optString("msg");
                    if (code == 200) {
                        disMissDialog();

                        showShortToast("提交成功");
                        finish();

                    } else {
                        disMissDialog();
                        // Other codes keep the screen open and show the server's msg text.
                        showShortToast(msg1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 2) {
                // 提交失败时留在本页,可再次交卷
                showShortToast("提交失败,请重试");
            }

        }
    };

    private void initPop() {

        // Builds the full-screen answer-sheet popup, which shows progress and a list of questions.
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.pop_jin_1_car, null);
        popupWindow = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // 获取控件
        LinearLayout ll_diss = view.findViewById(R.id.ll_diss);

        TextView tv_title = view.findViewById(R.id.tv_title);
        ListViewForScrollView xListView = view.findViewById(R.id.xListView);

        popupWindow.setOutsideTouchable(true);
        // A background drawable is set alongside setOutsideTouchable so that a touch outside
        // dismisses the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //背景半透明
        backgroundAlpha(0.5f);
        popupWindow.setAnimationStyle(R.style.PopupAnimaFade);
        popupWindow.showAtLocation(findViewById(R.id.ideaScrollView), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity whenever the popup closes.
                backgroundAlpha(1);
            }
        });

        ll_diss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });

        // rightNum starts at 1 and grows by one per answered question, so the title subtracts 1.
        // With 10 questions and 3 answered, rightNum ends at 4 and the title reads "3/10".
        rightNum = 1;
        for (int i = 0; i < testBean.size(); i++) {
            if (!TextUtils.isEmpty(testBean.get(i).getStaffAnswers())) {
                rightNum++;

            }

        }

        tv_title.setText((rightNum - 1) + "/" + (testBean.size()));

        // The adapter gets the current question as a one-based number, plus the sections.
        xListView.setAdapter(new MyExamAnswerList_1adapter(mContext, curPosition + 1, lianxiBean));
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window: 0.5 while the popup is shown, 1 after it
        // closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Zeroing leftTime and removing update_thread stops the countdown from ticking or
        // auto-submitting once the screen is gone.
        leftTime = 0;
        handler.removeCallbacks(update_thread);
        EventBus.getDefault().unregister(this);
    }

    private class SwitchPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only page selection matters; the other callbacks are empty.
            curPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private PopupWindow popupWindow;
    private String totalScore;
    private String totalSubjectNum;
    private JSONObject datas;
    private long leftTime;
    private int rightNum;
    private TextView tv_shengyu;
    private Message msg;

    /**
     * One listener serves both GET requests, told apart by the what tag: 0 for the exam details
     * and 2 for saveExamPic, whose success only closes the progress dialog.
     */
    private BaseRequestListener listener = new JsonRequestListener() {
        @Override
        public void onStart(int what) {
            showDialog();
        }

        @Override
        public void onError(int what, int error, String message) {
            disMissDialog();
            showShortToast(message);
        }

        @Override
        public void onSuccess(int what, String json, JSONObject jsonObject) {
            disMissDialog();

            if (what == 0) {
                JSONArray data = jsonObject.optJSONArray("data");
                // hasLimitTime decides whether a countdown runs; limitTime is given in minutes.
                boolean hasLimitTime = jsonObject.optBoolean("hasLimitTime");
                practiceRecordId = jsonObject.optString("practiceRecordId");
                totalScore = jsonObject.optString("totalScore");
                totalSubjectNum = jsonObject.optString("totalSubjectNum");
                if (hasLimitTime) {
                    // Converted to seconds, so 30 minutes gives 1800. The first tick is posted
                    // after 1 ms so the clock appears at once.
                    leftTime = jsonObject.optInt("limitTime") * 60;
                    handler.postDelayed(update_thread, 1);
                }

                String practiceName = jsonObject.optString("practiceName");
                text_common_title.setText(practiceName);
                // Expects a data array in the response; the parsed list replaces lianxiBean.
                lianxiBean = gson.fromJson(data.toString(), new TypeToken<List<LianxiBean.DataBean>>() {
                }.getType());
                if (!lianxiBean.isEmpty()) {
                    Log.i("onSuccess", lianxiBean.get(0).getSubject().size() + "8888");
                    Log.i("onSuccess", lianxiBean.get(0).getSubjectTypeName() + "777");
                }

                // Each question inherits its section's type name and area id, which getPutList
                // needs for marking and for examinationAreaId. The section's questions are then
                // appended in order to testBean.
                for (int i = 0; i < lianxiBean.size(); i++) {

                    for (int j = 0; j < lianxiBean.get(i).getSubject().size(); j++) {
                        lianxiBean.get(i).getSubject().get(j).setSubjectTypeName(lianxiBean.get(i).getSubjectTypeName());
                        lianxiBean.get(i).getSubject().get(j).setExaminationAreaId_1(lianxiBean.get(i).getExaminationAreaId());
                    }
                    testBean.addAll(lianxiBean.get(i).getSubject());

                }
                // The listener is added before the adapter so curPosition follows every page
                // selection.
                vp_list.addOnPageChangeListener(new SwitchPageChangeListener());
                for (int i = 0; i < testBean.size(); i++) {
                    // Each fragment gets its own index and the same testBean list.
                    fragmentList.add(MyExamFragment.newInstance(i, testBean, 1));
                }

                mViewPagerAdapter = new MyExamViewPagerAdapter(getSupportFragmentManager(), fragmentList);
                vp_list.setAdapter(mViewPagerAdapter);

                // 验证
                String saveExamPic = "https://app.api.training-exam.example/v1/exam/v1/saveExamPic?" + NetParams.saveExamPic(baseSignUpId, practiceRecordId, picId,simmark);
                // Sent after the details because it needs practiceRecordId from this response. It
                // is tagged 2, which onSuccess does not branch on.
                netRequest.startBaseRequest(saveExamPic, 1, "", 2, listener);


            }

            if (what == 1) {
                // A response tagged 1 is treated as a completed submission and closes the screen.
                showShortToast("提交成功");
                finish();
            }

        }
    };

    @Subscribe
    public void onEventMainThread(TabUIEvent tabUIEvent) {
        // Only the "answerChoose1" message is handled; it jumps from the answer sheet to a
        // question and then closes the popup.
        if ("answerChoose1".equals(tabUIEvent.getMsg())) {
            int position = tabUIEvent.getPosition();
            int staffAnswer = tabUIEvent.getStaffAnswers();
            // The target page is the section's beginIndex plus the one-based question number,
            // minus one. For example, beginIndex 5 and staffAnswers 2 select page 6.
            vp_list.setCurrentItem(lianxiBean.get(position).getBeginIndex() + staffAnswer - 1);
            popupWindow.dismiss();
        }
    }

    /**
     * Stops the countdown once time runs out by resetting leftTime and removing any pending tick.
     */
    final Handler handlerStop = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                leftTime = 0;

                handler.removeCallbacks(update_thread);
            }
            super.handleMessage(msg);
        }
    };


    Handler handler = new Handler();
    /**
     * Ticks once per second: decrements leftTime, shows the remaining time as
     * hours:minutes:seconds and reschedules itself until none is left.
     */
    Runnable update_thread = new Runnable() {
        @Override
        public void run() {
            leftTime--;
            if (leftTime > 0) {
                // For example, leftTime 3725 gives day 0, hour 1, minute 2 and second 5, shown as
                // "01:02:05".
                long day = leftTime / (24 * 60 * 60);
                long hour = (leftTime / (60 * 60) - day * 24);
                long minute = (leftTime / 60) - day * 24 * 60 - hour * 60;
                long second = leftTime - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60;
                Log.i("run", minute + "8888" + second);

                // Minutes and seconds below 10 get a leading zero; the hour always gets one.
                if (minute < 10) {
                    if (second < 10) {
                        tv_time.setText("0" + hour + ":" + "0" + minute + ":" + "0" + second);
                    } else {
                        tv_time.setText("0" + hour + ":" + "0" + minute + ":" + second);
                    }


                } else {
                    if (second < 10) {
                        tv_time.setText("0" + hour + ":" + minute + ":" + "0" + second);
                    } else {
                        tv_time.setText("0" + hour + ":" + minute + ":" + second);
                    }
                }
                handler.postDelayed(this, 1000);

            } else {

                // At zero the paper is submitted automatically, and the stop message clears any
                // pending tick.
                getJiao();
                Message message = new Message();
                message.what = 1;
                handlerStop.sendMessage(message);

            }

        }
    };

    private void getJiao() {
        // Submits without the confirm dialog, then tells the user time is up; the result arrives
        // later through mHandler.
        getPutList();


        AgainLoginDialog.Builder builder = new AgainLoginDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("考试时间已到,已经交卷");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.creates().show();
    }
}
