package com.ralnevel.craftsman.modules.Home.adapter;

import android.content.Context;

import com.ralnevel.craftsman.modules.bean.Home.TestPracticeBean;

import java.util.List;

/**
 * Rows of the test records, shown as the practice records are.
 */
public class MyTestListAdapter extends MyPracticeListAdapter {

    public MyTestListAdapter(Context context, List<TestPracticeBean> list) {
        super(context, list);
    }
}
