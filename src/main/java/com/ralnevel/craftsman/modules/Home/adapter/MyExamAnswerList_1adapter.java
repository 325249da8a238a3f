package com.ralnevel.craftsman.modules.Home.adapter;

import android.content.Context;

import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.bean.Home.LianxiBean;
import com.ralnevel.craftsman.modules.bean.Home.LianxiBean.DataBean.SubjectBean;

import java.util.List;

/**
 * The exam's answer sheet: as the practice's, but an answered number only shows as answered and a
 * tap posts "answerChoose1".
 */
public class MyExamAnswerList_1adapter extends MyExamAnswerListadapter {

    public MyExamAnswerList_1adapter(Context context, int current, List<LianxiBean.DataBean> list) {
        super(context, current, list, "answerChoose1");
    }

    @Override
    protected int answeredColor(SubjectBean subject) {
        return context.getResources().getColor(R.color.item_blue);
    }
}
