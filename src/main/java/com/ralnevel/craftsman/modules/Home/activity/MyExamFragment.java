/*
 * Shows one practice or exam question, picked by index from a question list in its arguments, and
 * lets the user choose options and toggle an answer panel. newInstance packs the index, examType
 * and the list; initData reads them back, draws the numbered title and restores the panel from the
 * question's look flag. initListener binds MyExamListAdapter to the question's options. Each
 * option tap goes through taskListener, which updates selection flags and staffAnswers on the
 * question, refreshes the adapter and posts a TabUIEvent with the question index and option
 * position.
 */
package com.ralnevel.craftsman.modules.Home.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.Home.adapter.MyExamListAdapter;
import com.ralnevel.craftsman.modules.bean.Home.LianxiBean;
import com.ralnevel.craftsman.modules.receiver.TabUIEvent;
import com.ralnevel.tools.LazyLoadFragment;
import com.ralnevel.tools.widgets.ListViewForScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyExamFragment extends LazyLoadFragment implements View.OnClickListener {

    /**
     * Zero-based index into dataBean; posi holds the one-based number shown in the title.
     */
    private int pos; //页数
    private int examType;
    private TextView tv_name;
    private ListViewForScrollView xListView;
    private MyExamListAdapter myExamListAdapter;
    private LinearLayout ll_distase;
    private ImageView iv_daan;// 是否显示答案
    private LinearLayout ll_daan_1;
    private TextView ll_daan_2;//答案解析
    /**
     * Mirrors whether the answer panel is open; onClick flips it through showAnswer.
     */
    private boolean isAnswer;//点击事件判断
    private List<LianxiBean.DataBean.SubjectBean> dataBean = new ArrayList<>();//题目及答案
    private TextView tv_answer_1, tv_answer_2;//原答案及填写的答案
    private int posi;
    private RelativeLayout rl_bg;

    @Override
    public void initView() {
        tv_name = bindId(R.id.tv_name);
        xListView = bindId(R.id.xListView);
        ll_distase = bindId(R.id.ll_distase);
        iv_daan = bindId(R.id.iv_daan);
        ll_daan_1 = bindId(R.id.ll_daan_1);
        ll_daan_2 = bindId(R.id.ll_daan_2);
        tv_answer_1 = bindId(R.id.tv_answer_1);
        tv_answer_2 = bindId(R.id.tv_answer_2);
        rl_bg = bindId(R.id.rl_bg);

    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        pos = bundle.getInt("index");
        examType = bundle.getInt("x");
        ll_distase.setOnClickListener(this);
        // Only examType 1 (an exam, not a practice) hides rl_bg; every other value shows it.
        if (examType == 1) {
            rl_bg.setVisibility(View.GONE);
        } else {
            rl_bg.setVisibility(View.VISIBLE);
        }
        // Replaces the empty field list with the one from the arguments; pos must be a valid index
        // into it.
        dataBean = (List<LianxiBean.DataBean.SubjectBean>) bundle.getSerializable("fragemetData");
        // Index 0 is titled "1、", followed by the red type name in brackets and the question text.
        posi = pos + 1;
        tv_name.setText(Html.fromHtml("<html><body>" + posi + "、" + "(<font color=\"#E74828\">" +
                dataBean.get(pos).getSubjectTypeName() + "</font>) " + dataBean.get(pos).getMainContent() + "</body></html>"));

        // Reopens the answer panel if it was open before, since showAnswer stores that state on
        // the question itself.
        if (dataBean.get(pos).isLook()) { //是否点击答案
            showAnswer(1);
        } else {
            showAnswer(2);
        }
    }

    @Override
    public void initListener() {
        myExamListAdapter = new MyExamListAdapter(parentActivity, dataBean.get(pos).getAnswers(), dataBean.get(pos).getStaffAnswers(), dataBean.get(pos).getSubjectTypeName());//初始化自定义adapter
        xListView.setAdapter(myExamListAdapter);
        myExamListAdapter.setDataChangedListener(taskListener);

    }

    /**
     * getData runs first and uses the old state; staffAnswers is then overwritten with the tapped
     * position, so for multiple choice it holds the last tapped index.
     */
    MyExamListAdapter.addTaskListener taskListener = new MyExamListAdapter.addTaskListener() {
        @Override
        public void onListChanged(int position) {
            getData(position);
            dataBean.get(pos).setStaffAnswers(String.valueOf(position));//设置自己的答案
            myExamListAdapter.notifying(String.valueOf(position));//刷新
            EventBus.getDefault().post(new TabUIEvent("answer", pos, position));
        }
    };

    /**
     * Multiple-choice questions toggle the tapped option; all other types clear every option and
     * mark only the tapped one.
     */
    private void getData(int position) {
        if ("多选题".equals(dataBean.get(pos).getSubjectTypeName())) {
            dataBean.get(pos).getAnswers().get(position).setStaffAnswers(
                    !dataBean.get(pos).getAnswers().get(position).isStaffAnswers());
            StringBuilder stringBuffer2 = new StringBuilder();
            StringBuilder stringBuffer = new StringBuilder();
            for (int i = 0; i < dataBean.get(pos).getAnswers().size(); i++) {
                if (dataBean.get(pos).getAnswers().get(i).isStaffAnswers()) {
                    // Numbers are joined without separators, so options numbered X and Z both
                    // picked show as "XZ".
                    stringBuffer2.append("" + dataBean.get(pos).getAnswers().get(i).getAnswerNo());
                }
            }
            tv_answer_2.setText(stringBuffer2.toString());//设置自己的答案

            for (int i = 0; i < dataBean.get(pos).getAnswers().size(); i++) {
                if (dataBean.get(pos).getAnswers().get(i).isAnswerSign()) {
                    stringBuffer.append("" + dataBean.get(pos).getAnswers().get(i).getAnswerNo());
                }
            }
            tv_answer_1.setText(stringBuffer.toString());//设置原答案
        } else {
            for (int i = 0; i < dataBean.get(pos).getAnswers().size(); i++) {
                dataBean.get(pos).getAnswers().get(i).setStaffAnswers(false);
            }
            dataBean.get(pos).getAnswers().get(position).setStaffAnswers(true);
            dataBean.get(pos).setStaffAnswers(String.valueOf(position));
            tv_answer_2.setText(getChoose(Integer.parseInt(dataBean.get(pos).getStaffAnswers())));//设置自己的答案
            // When more than one option is flagged correct, the last one's letter is what stays
            // shown.
            for (int i = 0; i < dataBean.get(pos).getAnswers().size(); i++) {
                if (dataBean.get(pos).getAnswers().get(i).isAnswerSign()) {
                    tv_answer_1.setText(getChoose(i));//设置原答案
                }
            }
        }

    }

    @Override
    public int initLayoutId() {
        return R.layout.fragment_my_exam;
    }

    public static MyExamFragment newInstance(int position, List<LianxiBean.DataBean.SubjectBean> dataBean, int examType) {
        Bundle args = new Bundle();
        args.putInt("index", position);
        args.putInt("x", examType);

        // The cast needs a Serializable list such as ArrayList; any other List type throws
        // ClassCastException here.
        args.putSerializable("fragemetData", (Serializable) dataBean);
        MyExamFragment fragment = new MyExamFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_distase) {
            if (!isAnswer) {
                showAnswer(1);
            } else {
                showAnswer(2);
            }
        }

    }

    /**
     * Mode 1 opens the panel and shows the explanation, and any other value closes it; both record
     * the state on the question and redraw the answer texts.
     */
    private void showAnswer(int mode) {
        if (mode == 1) {
            isAnswer = true;
            dataBean.get(pos).setLook(true);
            iv_daan.setBackgroundResource(R.drawable.up_icon);
            ll_daan_2.setVisibility(View.VISIBLE);
            ll_daan_1.setVisibility(View.VISIBLE);
            ll_daan_2.setText(dataBean.get(pos).getAnswerExplain());
            getXian();
        } else {
            isAnswer = false;
            dataBean.get(pos).setLook(false);
            iv_daan.setBackgroundResource(R.drawable.down_icon);
            ll_daan_2.setVisibility(View.GONE);
            ll_daan_1.setVisibility(View.GONE);
            getXian();
        }

    }

    /**
     * Redraws both answer texts from the stored flags without changing the selection; nothing is
     * drawn until the user has answered.
     */
    private void getXian() {
        if (!TextUtils.isEmpty(dataBean.get(pos).getStaffAnswers())) {
            if ("多选题".equals(dataBean.get(pos).getSubjectTypeName())) {
                StringBuilder stringBuffer2 = new StringBuilder();
                StringBuilder stringBuffer = new StringBuilder();
                for (int i = 0; i < dataBean.get(pos).getAnswers().size(); i++) {
                    if (dataBean.get(pos).getAnswers().get(i).isStaffAnswers()) {
                        stringBuffer2.append("" + dataBean.get(pos).getAnswers().get(i).getAnswerNo());
                    }
                }
                tv_answer_2.setText(stringBuffer2.toString());//设置自己的答案

                for (int i = 0; i < dataBean.get(pos).getAnswers().size(); i++) {
                    if (dataBean.get(pos).getAnswers().get(i).isAnswerSign()) {
                        stringBuffer.append("" + dataBean.get(pos).getAnswers().get(i).getAnswerNo());
                    }
                }
                tv_answer_1.setText(stringBuffer.toString());//设置原答案
            } else {
                // staffAnswers holds an option position as a string, such as "2", which getChoose
                // turns into "C".
                tv_answer_2.setText(getChoose(Integer.parseInt(dataBean.get(pos).getStaffAnswers())));//设置自己的答案

                for (int i = 0; i < dataBean.get(pos).getAnswers().size(); i++) {
                    if (dataBean.get(pos).getAnswers().get(i).isAnswerSign()) {
                        tv_answer_1.setText(getChoose(i));//设置原答案
                    }
                }
            }
        }
    }

    /**
     * Maps option positions 0–3 to the letters A–D and returns null for any other position.
     */
    private String getChoose(int i) {
        if (i == 0) {
            return "A";
        } else if (i == 1) {
            return "B";
        } else if (i == 2) {
            return "C";
        } else if (i == 3) {
            return "D";
        } else {
            return null;
        }
    }
}
