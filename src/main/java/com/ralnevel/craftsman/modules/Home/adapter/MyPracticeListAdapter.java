/*
 * Binds each practice record into the record row: its name, its score with 分 appended, and its
 * creation time. The wildcard list type lets lists of record subtypes be passed in, as the test
 * record list does.
 */
package com.ralnevel.craftsman.modules.Home.adapter;

import android.content.Context;
import android.view.View;

import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.bean.Home.PracticeRecordBean;

import java.util.List;

/**
 * Rows of the practice records: name, score and date.
 */
public class MyPracticeListAdapter extends BeanListAdapter<PracticeRecordBean> {

    public MyPracticeListAdapter(Context context, List<? extends PracticeRecordBean> list) {
        super(context, list, R.layout.item_record);
    }

    @Override
    protected void bind(View row, PracticeRecordBean item) {
        setText(row, R.id.tv_item_name, item.getPracticeName());
        // For example, a score of 85 shows as 85分.
        setText(row, R.id.tv_item_score, item.getScore() + "分");
        setText(row, R.id.tv_item_time, item.getCreateTime());
    }
}
