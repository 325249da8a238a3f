/*
 * Fills each practice or exam row with the practice name, the package name, and a line with the
 * question count and total score.
 */
package com.ralnevel.craftsman.modules.Home.adapter;

import android.content.Context;
import android.view.View;

import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.bean.Home.ExerciseBean;

import java.util.List;

/**
 * Rows of the practice and exam lists.
 */
public class ExerciseListAdapter extends BeanListAdapter<ExerciseBean> {

    public ExerciseListAdapter(Context context, List<ExerciseBean> list) {
        super(context, list, R.layout.item_exercise);
    }

    @Override
    protected void bind(View row, ExerciseBean item) {
        setText(row, R.id.tv_item_name, item.getPracticeName());
        setText(row, R.id.tv_item_course, item.getPackageName());
        // For example, 20 questions and a total of 100 give "共20题  总分100".
        setText(row, R.id.tv_item_score, "共" + item.getTotalSubjectNum() + "题  总分" + item.getTotalScore());
    }
}
