/*
 * Binds each course bean into the training row with only its package name and creation time;
 * unlike the course list, it loads no picture.
 */
package com.ralnevel.craftsman.modules.Home.adapter;

import android.content.Context;
import android.view.View;

import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.bean.Home.MyHomeClassBean;

import java.util.List;

/**
 * Rows of the training records; a row leads to the course's photos.
 */
public class TrainListAdapter extends BeanListAdapter<MyHomeClassBean> {

    public TrainListAdapter(Context context, List<MyHomeClassBean> list) {
        super(context, list, R.layout.item_train);
    }

    @Override
    protected void bind(View row, MyHomeClassBean item) {
        setText(row, R.id.tv_item_name, item.getPackageName());
        setText(row, R.id.tv_item_time, item.getCreateTime());
    }
}
