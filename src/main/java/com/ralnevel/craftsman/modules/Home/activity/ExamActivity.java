/*
 * Runs a practice exam. It loads the practice's question groups from the server, flattens them
 * into one list shown one question per page in a ViewPager, counts elapsed time on screen, shows
 * an answer sheet popup with right and wrong counts, and posts the graded answers back. initData
 * must run first, because it reads the login token and the intent ids and starts the load.
 * onSuccess then fills lianxiBean, TestBean and fragmentList, which the navigation buttons, the
 * popup and the submission all read. The staff answer flags on the shared TestBean objects are
 * read both when grading for the popup and when building the upload, and an EventBus event named
 * answerChoose jumps the pager to a chosen question.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.Home.adapter.MyExamAnswerListadapter;
import com.ralnevel.craftsman.modules.Home.adapter.MyExamViewPagerAdapter;
import com.ralnevel.craftsman.modules.bean.Home.LianxiBean;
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

public class ExamActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_back;
    MyExamViewPagerAdapter mViewPagerAdapter;
    private ViewPager vp_list;

    /**
     * Index of the page on screen, kept current by SwitchPageChangeListener; the previous and next
     * buttons and the answer sheet adapter read it.
     */
    private int curPosition = 0;

    private RelativeLayout rl_exam_previous;
    private RelativeLayout rl_exam_next;
    private RelativeLayout rl_dati;
    private TextView tv_time;
    private TextView text_common_title;
    private LinearLayout ll_jiaojuan;
    /**
     * Question groups as the server returned them; onEventMainThread uses each group's begin index
     * to turn an answer sheet pick into a page number.
     */
    private List<LianxiBean.DataBean> lianxiBean = new ArrayList<>();
    /**
     * Every subject of every group in one flat list, in group order, so page i of the pager shows
     * TestBean.get(i).
     */
    private List<LianxiBean.DataBean. SubjectBean> TestBean = new ArrayList<>();
    private List<MyExamFragment> fragmentList = new ArrayList<>();
    private String baseSignUpId;
    private String practiceId;
    private String practiceRecordId;
    private String totalScore;
    private String  totalSubjectNum;
    private LoginResultBean loginResultBean;
    /**
     * Both counters start at 1, and initPop subtracts 1 before showing them, so the displayed
     * counts start at zero.
     */
    private int RightNum=1;
    private int FalseNum=1;
    private PopupWindow popupWindow;
    private JSONObject datas;
    /**
     * Shared with the upload thread, which fills it with the response body before handing it to
     * mHandler.
     */
    private Message msg;
    private Gson gson;
    /**
     * Created on the main thread, so it receives the upload result there: what 1 carries the
     * response body, and what 2 means a non-200 reply or an exception.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        Log.i("handleMessage",jsonObject.toString()+"8888");
                        int code = jsonObject.optInt("code");
                        String msgs = jsonObject.optString("msg");

                        // Only a code of 200 closes the screen. Any other code leaves it open and
                        // shows the server's "msg" text as the message.
                        if (code == 200) {
                            disMissDialog();
                            showShortToast("提交成功");
                            finish();
                        }else {
                            disMissDialog();
                            showShortToast(msgs);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // 提交失败时留在本页,可再次交卷
                    showShortToast("提交失败,请重试");
                    break;
            }
        }
    };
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
    }

    @Override
    public void initData() {
        gson = new Gson();
        // Registration here pairs with the unregister in onDestroy, so answerChoose events reach
        // this screen only while it exists.
        EventBus.getDefault().register(this);
        // The token from this stored login is sent as the "token" header when the answers are
        // uploaded.
        loginResultBean = (LoginResultBean) FilesManager.readObject(mContext, "loginResult");
        baseSignUpId = getIntent().getStringExtra("baseSignUpId");
        practiceId = getIntent().getStringExtra("practiceId");
        getList();
    }

    /**
     * Sends the sign-up and practice ids as query parameters; the reply is parsed in
     * listener.onSuccess.
     */
    private void getList() {

        String url ="https://api.practice.example/v1/practice/v1/getPracticeDetails?" +
                NetParams.getPracticeDetails(baseSignUpId,practiceId);
        this.netRequest.startBaseRequest(url,
                1, "",
                0, listener);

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
    public void onBackPressed() {
        initExit();
    }
    private void  initExit() {
        final CreditReportDialog.Builder builder = new CreditReportDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("正在练习哦,确认退出吗?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        });
        builder.creates().show();
    }
    /**
     * Handles the practice detail reply; errors close the progress dialog and show the error text.
     */
    private BaseRequestListener listener = new JsonRequestListener() {

        public void onStart(int id) {
            showDialog();
        }

        @Override
        public void onError(int id, int type, String error) {
            disMissDialog();
            showShortToast(error);
        }

        @Override
        public void onSuccess(int id, String desc, JSONObject jsonObject) {
            disMissDialog();
            if (id == 0) {
                JSONArray dataList = jsonObject.optJSONArray("data");
                boolean hasLimitTime = jsonObject.optBoolean("hasLimitTime");
                // The record id, total score and subject count are kept only to be echoed back in
                // the upload payload.
                practiceRecordId = jsonObject.optString("practiceRecordId");
                totalScore =  jsonObject.optString("totalScore");
                totalSubjectNum =  jsonObject.optString("totalSubjectNum");
                // Only practices without a time limit start the clock here, and it counts elapsed
                // seconds upward from zero.
                if (!hasLimitTime) {
                    // 无限时的练习从零开始计时
                    leftTime = 0;
                    handler.postDelayed(update_thread, 1);
                }
                String practiceName = jsonObject.optString("practiceName");
                text_common_title.setText(practiceName);

                lianxiBean = gson.fromJson(dataList.toString(), new TypeToken< List<LianxiBean.DataBean>>() {
                }.getType());
                if (!lianxiBean.isEmpty()) {
                    Log.i("onSuccess",lianxiBean.get(0).getSubject().size()+"8888");
                    Log.i("onSuccess",lianxiBean.get(0).getSubjectTypeName()+"777");
                }
                // Each subject gets its group's type name and examination area id copied onto it,
                // because grading and the upload only see the flat TestBean list and need both
                // values per subject.
                for (int i = 0; i < lianxiBean.size(); i++) {
                    for (int j = 0; j < lianxiBean.get(i).getSubject().size(); j++){

                        lianxiBean.get(i).getSubject().get(j).setSubjectTypeName(lianxiBean.get(i).getSubjectTypeName());
                        lianxiBean.get(i).getSubject().get(j).setExaminationAreaId_1(lianxiBean.get(i).getExaminationAreaId());
                    }
                    // Appending group by group keeps TestBean in the same order as the groups,
                    // which the begin index lookup in onEventMainThread relies on.
                    TestBean.addAll(lianxiBean.get(i).getSubject());
                }


                // The page listener is attached before the adapter is set, so curPosition tracks
                // every selection.
                vp_list.addOnPageChangeListener(new SwitchPageChangeListener());
                for (int i=0;i<TestBean.size();i++){
                    // Each fragment gets its own index plus the whole shared TestBean list, one
                    // fragment per subject.
                    fragmentList.add(MyExamFragment.newInstance(i, TestBean,2));
                }
                mViewPagerAdapter = new MyExamViewPagerAdapter(getSupportFragmentManager(),fragmentList);
                vp_list.setAdapter(mViewPagerAdapter);
            }

            // Branch for replies with id 1, which closes the screen after a success toast.
            if (id == 1) {
                showShortToast("提交成功");
                finish();
            }
        }


    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                initExit();
                break;
            case R.id.rl_exam_previous:
                // Stays on the first page rather than asking for index -1.
                if (curPosition != 0) {
                vp_list.setCurrentItem(curPosition -1);
                }
                break;
            case R.id.rl_exam_next:
                if (curPosition < TestBean.size()) {
                vp_list.setCurrentItem(curPosition +1);
                }
                break;
            case R.id.rl_dati:
                initPop();
                break;
            case R.id.ll_jiaojuan:
                getPut();
                break;
        }

    }
    /**
     * Stops the clock: message 1 resets the elapsed time and removes any pending tick of
     * update_thread.
     */
    final Handler handlerStop = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 停止计时
                    leftTime=0;
                    handler.removeCallbacks(update_thread);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Elapsed seconds shown in tv_time, reset to 0 when the clock stops or the screen is
     * destroyed.
     */
    private long leftTime;
    Handler handler = new Handler();
    Runnable update_thread = new Runnable() {
        public void run() {
            leftTime+=1;
            //已用时间大于零时刷新显示并在一秒后再次运行
            if (leftTime > 0) {
                // 总天数
                // 总小时
                long Day = leftTime / 60 / 60 / 24;
                // For 3725 seconds: Day 0, Hour 1, Minute 62 - 60 = 2, Second 3725 - 120 - 3600 =
                // 5.
                long Hour = (leftTime  / 3600 - (24 * Day));
                long Minute = (leftTime  / 60 - (24 * 60 * Day) - (Hour * 60 ));
                long Second = (leftTime  - (Minute * 60) - (24 * Day * 3600) - (3600 * Hour));

                String Hour1 = Hour + "";
                String Minute1 = Minute + "";
                String Second1 = Second + "";

                // Hours always get a leading 0, while minutes and seconds get one only below 10,
                // so 3725 seconds shows as "01:02:05".
                if (Minute < 10) {
                    // 分钟
                    if (Second < 10) {
                        tv_time.setText("0" + Hour1 + ":" + "0"+ Minute1 + ":" + "0"+Second1);
                    }else {
                        tv_time.setText("0" + Hour1 + ":" + "0"+Minute1 + ":" + Second1);
                    }
                }else {
                    if (Second < 10) {
                        tv_time.setText("0" + Hour1 + ":" + Minute1 + ":" + "0"+ Second1);
                    }else {
                        tv_time.setText("0" + Hour1 + ":" + Minute1 + ":" + Second1);
                    }
                }

                // Schedules the next tick one second later, which keeps the clock running until
                // callbacks are removed.
                handler.postDelayed(this, 1000);
            } else {
                // 清楚线程
                Message message = new Message();
                message.what = 1;
                handlerStop.sendMessage(message);
            }
        }

    };

    /**
     * Asks for confirmation first, and only the confirm button goes on to build and upload the
     * answers.
     */
    private void  getPut() {
        CreditReportDialog.Builder builder = new CreditReportDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("点击确认交卷吗?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                getPutList();
                dialog.dismiss();
            }
        });
        builder.creates().show();
    }
    /**
     * Builds one JSON payload with the practice ids and one entry per subject, then posts it on a
     * worker thread.
     */
    private void getPutList() {
        JSONObject params = new JSONObject();
        JSONArray userSubjectInfo = new JSONArray();
        try {
            params.put("baseSignUpId", baseSignUpId);
            params.put("practiceId", practiceId);
            params.put("practiceRecordId", practiceRecordId);
            params.put("totalScore", totalScore);
            params.put("totalSubjectNum",totalSubjectNum);
            params.put("type","1");
            // The same JSONArray object is stored under "data" here and is filled in the loop
            // below, so "data" and "userSubjectInfo" carry the same entries.
            params.put("data", userSubjectInfo);
            for (int i = 0; i < TestBean.size(); i++) {
                StringBuilder a = new StringBuilder();
                datas = new JSONObject();
                String correct = "0";
                // Collects the ids of the options the user picked, each followed by a comma: picks
                // 12 and 15 give "12,15,".
                for (int j = 0; j < TestBean.get(i).getAnswers().size(); j++) {
                    if (TestBean.get(i).getAnswers().get(j).isStaffAnswers()) {
                        a.append(TestBean.get(i).getAnswers().get(j).getAnswerId() + ",");

                    }
                }
                StringBuilder b = new StringBuilder();
                StringBuilder c = new StringBuilder();
                // A multiple-choice subject counts as correct only when the correct flags and the
                // picked flags match option by option. For example, "truefalsetrue" against
                // "truefalsetrue" gives "1", and an unanswered subject gives "0".
                if ("多选题".equals(TestBean.get(i).getSubjectTypeName())) {
                    if (TextUtils.isEmpty(TestBean.get(i).getStaffAnswers())) {
                        correct = "0";
                    } else {
                        for (int j = 0; j < TestBean.get(i).getAnswers().size(); j++) {
                            b.append("" + TestBean.get(i).getAnswers().get(j).isAnswerSign());
                            c.append("" + TestBean.get(i).getAnswers().get(j).isStaffAnswers());
                            if (b.toString().equals(c.toString())) {
                                correct = "1";
                            } else {
                                correct = "0";
                            }
                        }
                    }
                } else {
                    // For other types, each option flagged correct sets the result from whether it
                    // was picked, so with one correct option the result is "1" exactly when that
                    // option was picked.
                    for (int j = 0; j < TestBean.get(i).getAnswers().size(); j++) {
                        if (TestBean.get(i).getAnswers().get(j).isAnswerSign()){
                            if (TestBean.get(i).getAnswers().get(j).isStaffAnswers()) {
                                correct = "1";

                            } else {
                                correct = "0";

                            }
                        }
                    }
                }

                datas.put("answers", a.toString());
                datas.put("correct", correct);
                datas.put("examinationAreaId", TestBean.get(i).getExaminationAreaId_1());
                datas.put("score", TestBean.get(i).getScore());
                datas.put("subjectBankId", TestBean.get(i).getSubjectBankId());
                datas.put("subjectId", TestBean.get(i).getSubjectId());
                userSubjectInfo.put(datas);
            }
            params.put("userSubjectInfo", userSubjectInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The POST runs on a worker thread because Android rejects network calls on the main
        // thread. A 200 reply is passed to mHandler as message 1, a failure as message 2.
        Runnable networkTask = new Runnable() {
            @Override
            public void run() {
                try {
                    msg = new Message();
                    URL url = new URL("https://api.practice.example/v1/practice/v1/savePracticeRecord");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("token", loginResultBean.getToken());
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    OutputStream os = urlConnection.getOutputStream();
                    os.write(String.valueOf(params).getBytes());
                    os.close();

                    // 获取服务器端的响应的内容
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 获取服务器端响应的输入流
                        msg.obj = NetUtils.readString(urlConnection.getInputStream());// 将字节转成字符串
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    } else {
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

        // 把开启线程写在一个线程中
        new Thread(networkTask).start();
    }
    /**
     * Shows a full-screen answer sheet over a dimmed window, with right and wrong counts and a
     * list of the groups; dismissing it restores full opacity.
     */
    private void initPop(){
        final View view = LayoutInflater.from(mContext).inflate(R.layout.pop_jin_car, null);
        popupWindow = new PopupWindow(view,
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        LinearLayout ll_diss = view.findViewById(R.id.ll_diss);
        TextView  tv_true_num  =  view.findViewById(R.id.tv_true_num);
        TextView  tv_jian  =  view.findViewById(R.id.tv_jian);
        TextView  tv_totle_num = view.findViewById(R.id.tv_totle_num);

        ListViewForScrollView  xListView = view.findViewById(R.id.xListView);
        popupWindow.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置软件盘弹出方式，弹出不遮挡界面
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置背景颜色变幻
        backgroundAlpha(0.5f);
        popupWindow.setAnimationStyle(R.style.PopupAnimaFade);
        // 设置好参数之后再show
        popupWindow.showAtLocation(findViewById(R.id.ideaScrollView),
                Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }

        });
        ll_diss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The counters are reset each time the sheet opens, because they are recomputed from the
        // current answer flags.
        RightNum=1;
        FalseNum=1;
        for (int i=0;i<TestBean.size();i++){
            // Subjects with no staff answer are skipped, so they count toward neither total.
            if (!TextUtils.isEmpty(TestBean.get(i).getStaffAnswers())){
                if ("多选题".equals(TestBean.get(i).getSubjectTypeName())){
                    StringBuilder a = new StringBuilder();
                    StringBuilder b = new StringBuilder();
                    for (int j = 0; j < TestBean.get(i).getAnswers().size(); j++) {
                        a.append("" + TestBean.get(i).getAnswers().get(j).isAnswerSign());
                        b.append("" + TestBean.get(i).getAnswers().get(j).isStaffAnswers());
                    }
                    if (a.toString().equals(b.toString())){
                        RightNum++;
                    }else {
                        FalseNum++;
                    }
                }else {
                    for (int j = 0; j < TestBean.get(i).getAnswers().size(); j++) {
                        if (!TextUtils.isEmpty(TestBean.get(i).getStaffAnswers())){
                            if (TestBean.get(i).getAnswers().get(j).isAnswerSign()){
                                if (TestBean.get(i).getAnswers().get(j).isStaffAnswers()) {

                                    RightNum++;
                                } else {
                                    FalseNum++;
                                }
                            }

                        }
                    }
                }
            }
        }

        // With 3 right and 2 wrong out of 10, RightNum is 4 and FalseNum is 3, so the sheet shows
        // 3, 2 and "5/10".
        tv_true_num.setText((RightNum-1)+"");
        tv_jian.setText((FalseNum-1)+"");
        tv_totle_num.setText((RightNum+FalseNum-2)+"/"+TestBean.size());
        // curPosition+1 gives the adapter the 1-based number of the current question.
        xListView.setAdapter(new MyExamAnswerListadapter(mContext,curPosition+1,lianxiBean));
    }
    /**
     * * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Setting the window alpha together with FLAG_DIM_BEHIND fades the activity behind the
        // popup; 0.5 is used while it is open and 1 after it is dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }
    @Override
    protected void onDestroy() {
        // Removing the pending tick stops update_thread from reposting itself after the screen is
        // gone, and the unregister matches the register in initData.
        super.onDestroy();
        leftTime=0;
        handler.removeCallbacks(update_thread);
        EventBus.getDefault().unregister(this);
    }

    private class SwitchPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
            // The page index is stored so the previous and next buttons and the answer sheet know
            // where the user is.
            curPosition = position;
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Finishing whenever state is saved means the exam is never restored from a saved state.
        finish();
    }

    /**
     * Expects the answer sheet to be open, since popupWindow is assigned only in initPop.
     */
    @Subscribe
    public  void onEventMainThread(TabUIEvent event){
        if("answerChoose".equals(event.getMsg())) {
            int position = event.getPosition();
            int Num = event.getStaffAnswers();
           // The group's begin index plus the 1-based question number minus 1 gives the page:
           // begin index 5 and number 3 go to page 7.
           vp_list.setCurrentItem(lianxiBean.get(position).getBeginIndex()+Num-1);
            popupWindow.dismiss();
        }
    }


}
